/*
 * A dictionary entry holding a spelling, meaning, phonetic text and list flags, which can be
 * passed between components as a Parcelable. Two comparators sort entries by spelling or by id
 * with the largest id first, and containsAlphabet checks a string for ASCII letters.
 */
package com.belvatix.webdict;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Word implements Parcelable {
	public long id;
	public long orgId;
	public String spell = "";
	public String mean = "";
	public String phonetic = "";
	public boolean checked;
	public boolean favor;
	public int index;
	
	public Word() {
	}
	
	public Word(Parcel in) {
		readFromParcel(in);
	}
	
	public Word(String spell) {
		this.spell = spell;
	}
	
	public Word(String spell, String mean) {
		this.spell = spell;
		this.mean = mean;
	}

	public Word(String spell, String mean, String phonetic) {
		this.spell = spell;
		this.mean = mean;
		this.phonetic = phonetic;
	}

	public Word(long id, String spell, String mean) {
		this(spell, mean);
		this.id = id; 
	}
	
	public static Comparator<Word> alphabetComparator = new Comparator<Word>() {
		@Override
		public int compare(Word w1, Word w2) {
			return w1.spell.compareTo(w2.spell);
		}
	};
	
	/**
	 * A larger id sorts first: ids 5 and 3 give a diff of 2, which returns -1, so 5 is placed
	 * before 3.
	 */
	public static Comparator<Word> dateComparator = new Comparator<Word>() {
		@Override
		public int compare(Word w1, Word w2) {
			long diff = w1.id - w2.id;
			if(diff==0) return 0;
			if(diff>0) return -1;
			return 1;
		}
	};
	
	/**
	 * Only ASCII a–z and A–Z count, so "a1" gives true and "123" gives false.
	 */
	public static boolean containsAlphabet(String kw) {
		for(int i=0;i<kw.length();i++) {
			char c = kw.charAt(i);
			if( ('a' <= c && c <= 'z') || 
				('A' <= c && c <= 'Z') ) return true;			
		}
		return false;
	}
	
	@Override
	public String toString() {		
		return "Word("+id+","+spell+","+mean+")";
	}
	
	
	public static final Creator<Word> CREATOR = 
			new Creator<Word>() {
				@Override
				public Word createFromParcel(Parcel source) {
					return new Word(source);
				}

				@Override
				public Word[] newArray(int size) {
					return new Word[size];
				}
	
	};
	
	 @Override
	 public int describeContents() {
		 return 0;
	 }
	 
	 /**
	  * The write order here must match readFromParcel field for field; booleans are written as the
	  * ints 1 or 0, and orgId goes last.
	  */
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 dest.writeLong(id);
		 dest.writeString(spell);
		 dest.writeString(mean);
		 dest.writeString(phonetic);
		 dest.writeInt(checked ? 1 : 0);
		 dest.writeInt(favor ? 1 : 0);
		 dest.writeInt(index);
		 dest.writeLong(orgId);
	 }
	 
	 private void readFromParcel(Parcel in) {
		 id = in.readLong();
		 spell = in.readString();
		 mean = in.readString();
		 phonetic = in.readString();
		 checked = (in.readInt()!=0);
		 favor = (in.readInt()!=0);
		 index = in.readInt();
		 orgId = in.readLong();
	 }
}
