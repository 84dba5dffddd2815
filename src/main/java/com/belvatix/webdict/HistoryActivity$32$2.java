package com.belvatix.webdict;

import android.widget.RadioGroup;
import android.widget.TextView;

class HistoryActivity$32$2 implements RadioGroup.OnCheckedChangeListener {
	final HistoryActivity$32 this$1;
	final Word val$keWord;
	final TextView val$tvMean;
	final TextView val$tvPhonetic;
	final TextView val$tvSpell;

	HistoryActivity$32$2(HistoryActivity$32 outer, Word word, TextView textview, TextView textview1, TextView textview2) {
		this$1 = outer;
		val$keWord = word;
		val$tvMean = textview;
		val$tvSpell = textview1;
		val$tvPhonetic = textview2;
	}

	/**
	 * Picks the popup word for the selected tab, then refreshes spelling and phonetic. A null word
	 * leaves the views untouched, except under btn_embed_ek, where the meaning is cleared.
	 */
	public void onCheckedChanged(RadioGroup radiogroup, int checkId) {
		switch (checkId) {
		case R.id.btn_embed:
			// Falls back to val$keWord when the EK dictionary has no entry for mWord.
			this$1.this$0.popupWord = this$1.this$0.manager.getEKDictionary().getWordBySpell(this$1.mWord);
			if (this$1.this$0.popupWord == null)
				this$1.this$0.popupWord = val$keWord;
			break;

		case R.id.btn_embed_ek:
			this$1.this$0.popupWord = this$1.this$0.manager.getIdiomDictionary().getWordBySpell(this$1.mWord);
			break;

		case R.id.btn_embed_idiom:
			if (val$keWord != null)
				this$1.this$0.popupWord = val$keWord;
			else
				this$1.this$0.popupWord = this$1.this$0.manager.getEKDictionary().getWordBySpell(this$1.mWord);
			break;

		default:
			break;
		}
		Utils.replenishPhonetic(this$1.this$0.popupWord);
		if (this$1.this$0.popupWord != null) {
			val$tvSpell.setText(this$1.this$0.popupWord.spell);
			val$tvMean.setClickable(false);
			// The phonetic is wrapped in brackets, so "abc" shows as "[abc]". An empty phonetic
			// keeps the previous text.
			if (!this$1.this$0.popupWord.phonetic.isEmpty())
				val$tvPhonetic.setText((new StringBuilder()).append("[").append(this$1.this$0.popupWord.phonetic)
						.append("]").toString());
		} else if (checkId == R.id.btn_embed_ek) {
			val$tvMean.setText("");
		}
	}
}
