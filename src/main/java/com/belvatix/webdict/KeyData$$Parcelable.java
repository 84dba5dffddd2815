/*
 * Lets a KeyData travel in an Android Parcel through the Parceler library's IdentityCollection.
 * write stores each object only once: a repeat writes just its earlier index, while a first write
 * writes a new index, then the value, then the key. read mirrors this by reading the index and
 * either returning the object already built for it or creating a KeyData and filling its value and
 * key in that same order.
 */
package com.belvatix.webdict;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class KeyData$$Parcelable
    implements Parcelable, ParcelWrapper<KeyData>
{

    private KeyData keyData$$0;
    public static final KeyData$$Parcelable.Creator$$0 CREATOR = new KeyData$$Parcelable.Creator$$0();

    public KeyData$$Parcelable(KeyData keyData$$2)
    {
        keyData$$0 = keyData$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int i)
    {
        KeyData$$Parcelable.write(keyData$$0, parcel$$0, i, new IdentityCollection());
    }

    public static void write(KeyData keyData$$2, Parcel parcel$$0, int i, IdentityCollection identitycollection$$0)
    {
        // A result of -1 means this object has not been written to the parcel yet.
        int i$$0 = identitycollection$$0.getKey(keyData$$2);
        if (i$$0 != -1)
        {
            parcel$$0.writeInt(i$$0);
            return;
        } else
        {
            i$$0 = identitycollection$$0.put(keyData$$2);
            parcel$$0.writeInt(i$$0);
            parcel$$0.writeString(keyData$$2.getValue());
            parcel$$0.writeString(keyData$$2.getKey());
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public KeyData getParcel()
    {
        return keyData$$0;
    }

    public static KeyData read(Parcel parcel$$0, IdentityCollection identitycollection$$0)
    {
        int i = parcel$$0.readInt();
        if (identitycollection$$0.containsKey(i))
        {
            // A slot that is reserved but not yet filled means the object is referring to itself
            // while it is being built.
            if (identitycollection$$0.isReserved(i))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (KeyData)identitycollection$$0.get(i);
            }
        } else
        {
            // The slot is reserved and then filled at once with the empty object, so any later
            // index pointing to it resolves to this instance.
            int reservation = identitycollection$$0.reserve();
            KeyData keyData$$3 = new KeyData();
            identitycollection$$0.put(reservation, keyData$$3);
            // The read order must match write: value first, then key.
            keyData$$3.setValue(parcel$$0.readString());
            keyData$$3.setKey(parcel$$0.readString());
            return keyData$$3;
        }
    }


    public static final class Creator$$0
        implements android.os.Parcelable.Creator<KeyData$$Parcelable>
    {

        public KeyData$$Parcelable createFromParcel(Parcel parcel$$0)
        {
            return new KeyData$$Parcelable(KeyData$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        public KeyData$$Parcelable[] newArray(int i)
        {
            return new KeyData$$Parcelable[i];
        }
    }

}
