/*
 * A key/value pair of strings stored in Realm with the key as primary key, and made parcelable by
 * Parceler as a bean, including its Realm proxy class. Both fields start as empty strings.
 */
package com.belvatix.webdict;

import io.realm.KeyDataRealmProxy;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN, analyze = {KeyData.class}, implementations = {KeyDataRealmProxy.class})
public class KeyData extends RealmObject {
	@PrimaryKey
    private String key;
    private String value;

    public KeyData() {
    	this.key = "";
    	this.value = "";
    }
    
    // It has a return type, so it is an ordinary method rather than a constructor; it overwrites
    // both fields.
    public void KeyData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
