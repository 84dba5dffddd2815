package com.belvatix.webdict;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One dictionary web site row: code indexes website_url, website_title and website_type, and the
 * rows in _id order are the order the site lists show.
 */
public class WebDict extends RealmObject {
    @PrimaryKey
    private long _id;
    private int code;
    private boolean checked;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
