/*
 * Holds two Realm databases behind one lazily created shared instance: a key/value store of
 * KeyData rows and a store of WebDict rows, one row per entry of the website_url resource array.
 * init must run first; it builds each configuration and opens each Realm once. The lookup and
 * write helpers return null or false while their handle is still null. On a fresh file the
 * initial-data transactions seed the rows. appVersionCheck then compares a stored version code
 * with the current one, and on a rise webDictUpgradeCheck appends rows for resource entries added
 * since.
 */
package com.belvatix.webdict.controls;

import android.content.Context;
import android.util.Log;

import com.belvatix.webdict.KeyData;
import com.belvatix.webdict.R;
import com.belvatix.webdict.ResTool;
import com.belvatix.webdict.WebDict;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.List;

public class RealmManager {

    /**
     * Shared instance, created on the first getInstance call and reused after that; both Realm
     * handles below live on it.
     */
    private static RealmManager _instance;

    public static RealmManager getInstance() {
        if (_instance == null)
            _instance = new RealmManager();
        return _instance;
    }

    /**
     * Handle and configuration for key.realm, which stores KeyData rows looked up by their key
     * field; the handle stays null if opening fails.
     */
    private Realm keyObj = null;
    private RealmConfiguration keyConf = null;

    /**
     * Handle and configuration for webdict.realm, which stores one WebDict row per website
     * resource entry.
     */
    private Realm dictObj = null;
    private RealmConfiguration dictConf = null;

    /**
     * Realm.init must run before any configuration is built. Each configuration is built once and
     * each Realm opened once, so repeated calls reuse the open handles. A
     * RealmMigrationNeededException is only printed, which leaves that handle null, and the
     * helpers below then return null or false for it.
     */
    public void init(Context context) {
        Realm.init(context);

        try {
            // key.realm is limited to the KeyData class by its module and gets its trans_from and
            // trans_to rows from KeyInit when the file is first created.
            if (keyConf == null)
                keyConf = new RealmConfiguration.Builder()
                        .name("key.realm")
                        .schemaVersion(1)
                        .initialData(new KeyInit())
                        .modules(new KeyDataModule())
                        .build();
            if ( keyConf != null && keyObj == null ) // null일 때만 한번 불러오면 됨.
                keyObj = Realm.getInstance(keyConf);
        } catch (RealmMigrationNeededException ex) {
            ex.printStackTrace();
        }

        try {
            // webdict.realm seeds every website row through WebDictInit on first creation;
            // WebDictMigration runs when an existing file has an older schema version.
            if (dictConf == null)
                dictConf = new RealmConfiguration.Builder()
                        .name("webdict.realm")
                        .schemaVersion(1)
                        .initialData(new WebDictInit())
                        .migration(new WebDictMigration())
                        .build();
            if (dictConf != null && dictObj == null) {  // null일 때만 한번 불러오면 됨.
                dictObj = Realm.getInstance(dictConf);
            }
            Log.i("upgrade", "init getVersion = " + dictObj.getVersion() );
        } catch (RealmMigrationNeededException ex) {
            ex.printStackTrace();
        }

        // Runs after both Realms are opened, because it reads and writes key.realm and may insert
        // into webdict.realm.
        appVersionCheck(1);
    }

    /**
     * Closes whichever handle is still open; both must have been opened by init first.
     */
    public void close() {
        if ( !keyObj.isClosed() )
            keyObj.close();
        if ( !dictObj.isClosed() )
            dictObj.close();
    }

    /**
     * Compares the caller's version code with the versionCode value stored in key.realm, treating
     * a missing value as 0. Only a higher caller code triggers webDictUpgradeCheck; lower or equal
     * codes just log. For example, stored 0 and current 1 runs the upgrade.
     */
    public void appVersionCheck(int versionCode) {
        String storedValue = this.getValue("versionCode");
        Log.i("upgrade", "versionCode = " + versionCode );
        Log.i("upgrade", "versionCode = " + storedValue );
        int storedCode = 0;
        if ( storedValue != null ) {
            storedCode = Integer.parseInt(storedValue);
        }
        if( versionCode > storedCode )  {
            Log.i("upgrade", "업그레이드 실시 ======================== ver = " + storedCode + " >>> " + versionCode);

            RealmManager.getInstance().webDictUpgradeCheck();
        }
        else if( versionCode < storedCode )  {
            Log.i("upgrade", "이전 버젼으로 되돌아 감. 어캐나 ========================");
        }
        else {
            Log.i("upgrade", "업그레이드 없음");
        }
        // The caller's code is written back in every branch; setValue only changes an existing row
        // and creates none.
        this.setValue("versionCode", String.valueOf(versionCode));
    }

    /**
     * Appends one WebDict row for each website_url entry beyond the rows already stored, all in
     * one transaction on dictObj. New rows take the current row count as their first code: with 10
     * rows and 12 entries, codes 10 and 11 are inserted. Nothing happens when the counts match or
     * the query returns null.
     */
    public void webDictUpgradeCheck() {
        Log.i("upgrade", "webDictUpgradeCheck ============= 1 " );
        RealmResults<WebDict> webDicts = this.getWebDictList("codeSort");
        Log.i("upgrade", "webDictUpgradeCheck ============= 2 " );
        int totalCount = ResTool.getResourcesLength(R.array.website_url);
        Log.i("upgrade", "webDictUpgradeCheck ============= 3 " );
        if( webDicts != null ) {
            int n = webDicts.size();
            if (n < totalCount) {
                Log.i("upgrade", "webDictUpgradeCheck ============= 4 " );
                // insertWebDict calls createObject, which Realm allows only inside a write
                // transaction, so one transaction wraps the whole loop.
                dictObj.beginTransaction();
                while(n < totalCount) {
                    Log.i("upgrade", "webDictUpgradeCheck n = " + n);
                    insertWebDict(n);
                    ++n;
                }
                dictObj.commitTransaction();
            }
        }
        Log.i("upgrade", "webDictUpgradeCheck ============= 9 " );
    }

    /**
     * Creates the WebDict row with code n. Returns false when n is past the resource array,
     * dictObj is null or creation throws. It must run inside a write transaction on dictObj, such
     * as the one webDictUpgradeCheck opens.
     */
    public Boolean insertWebDict(int n) {
        int totalCount = ResTool.getResourcesLength(R.array.website_url);
        if (n >= totalCount )
            return false;
        if (dictObj == null) {
            return false;
        }
        Log.i("upgrade", "upgrade n = " + n);

        // The primary key is the current maximum _id plus one, or 0 on an empty table; with ids 0
        // to 4 present the new row gets 5.
        Number currentIdNum = dictObj.where(WebDict.class).max("_id");
        long nextId;
        if ( currentIdNum != null )
            nextId = currentIdNum.intValue() + 1;
        else
            nextId = 0;
        Log.i("upgrade", "upgrade n2 = " + n + " ,  pk = " + nextId );
        try {

            WebDict m = dictObj.createObject(WebDict.class, nextId);
            Log.i("upgrade", "upgrade n3 = " + n );

            if (m != null) {
                m.setCode(n);
                String typeStr = ResTool.convertPostion(R.array.website_type, n);
                // A row starts checked when its website_type entry contains the app language code
                // or the text all, matched as a substring; an entry containing ja is checked when
                // the language is ja.
                if (typeStr.indexOf(ResTool.getLangage()) > -1 || typeStr.indexOf("all") > -1) {
                    m.setChecked(true);
                } else {
                    m.setChecked(false);
                }
                Log.i("upgrade", "insert webDict = " + n );
                dictObj.insert(m);
            }
        } catch (Exception e) {
            Log.i("upgrade", e.getMessage());
            return false;
        }
        Log.i("upgrade", "upgrade n4 = " + n );
        return true;
    }

    /**
     * Returns the stored string for key, or null when key.realm is not open, no row has that key,
     * or the query throws.
     */
    public String getValue(String key) {
        if (keyObj == null) {
            Log.i("test3", "RealmManager getValue : keyObj == null");
            return null;
        }
        try {
            KeyData kdata = keyObj.where(KeyData.class).equalTo("key", key).findFirst();
            if (kdata == null) {
                Log.i("test3", "RealmManager getValue : kdata == null");
                return null;
            }

            String value = kdata.getValue();
            Log.i("test3", "RealmManager getValue : " + key + " : " + value);
            return value;
        } catch (Exception e) {
            Log.i("test3", "Exception getValue : " + e.getMessage());
        }
        return null;
    }

    /**
     * Overwrites the value of an existing KeyData row in its own transaction and returns true. It
     * returns false without creating anything when the key is absent, the Realm is not open or the
     * write throws.
     */
    public boolean setValue(String key, String value) {
        if (keyObj == null) {
            return false;
        }
        Log.i("test", "RealmManager setValue : " + key + ", " + value);
        try {
            KeyData kdata = keyObj.where(KeyData.class).equalTo("key", key).findFirst();
            if (kdata == null) {
                Log.i("test3", "RealmManager setValue : kdata == null ");
                return false;
            }
            keyObj.beginTransaction();
            kdata.setValue(value);
            keyObj.insertOrUpdate(kdata);
            keyObj.commitTransaction();

            return true;
        } catch (Exception e) {
            Log.i("test", "Exception setValue : " + e.getMessage());
        }
        return false;
    }

    /**
     * Inside the caller's transaction the row is committed with it; otherwise this opens and
     * commits its own. A duplicate key throws, cancels its own transaction and returns false.
     */
    public Boolean insertValue(String key, String value) {
        if (keyObj == null) {
            Log.i("test3", "RealmManager insertValue : keyObj == null : " + key + ", " + value);
            return false;
        }
        Log.i("test3", "RealmManager insertValue : " + key + ", " + value);
        KeyData kdata = null;
        // Realm does not allow nested beginTransaction calls, so a transaction is only opened and
        // committed here when none is active.
        boolean ownTransaction = !keyObj.isInTransaction();

        try {
            if (ownTransaction) keyObj.beginTransaction();
            kdata = keyObj.createObject(KeyData.class, key);
            kdata.setValue(value);
            if (ownTransaction) {
                keyObj.insert(kdata);
                keyObj.commitTransaction();
            }
        } catch (Exception e) {
            Log.i("test3", "Exception insertValue : " + e.getMessage());
            if (ownTransaction && keyObj.isInTransaction()) keyObj.cancelTransaction();
            return false;
        }
        return true;
    }

    public Realm getWebDict() {
        return dictObj;
    }

    /**
     * sort selects the result: checked returns only rows with checked set, codeSort returns all
     * rows ordered by code, and any other value returns all rows unordered. The results are live
     * and tied to dictObj's thread and lifetime. Returns null when dictObj is null.
     */
    public RealmResults<WebDict> getWebDictList(String sort)  {
        if (dictObj == null) {
            return null;
        }

        try {
            RealmQuery<WebDict> queryList = dictObj.where(WebDict.class);
            if( queryList == null ) {
                return null;
            }
            if( "checked".equals(sort)) {
                return dictObj.where(WebDict.class).equalTo("checked", true).findAll();
            } else if( "codeSort".equals(sort)) {
                return dictObj.where(WebDict.class).findAllSorted("code");
            }
        } catch (Exception e) {
            Log.i("test", "getWebDictList = " + e.getMessage());
        }
        // Also reached when the filtered or sorted query throws, so callers still get the
        // unordered full list.
        return dictObj.where(WebDict.class).findAll();
    }

    /**
     * Same selection as getWebDictList, but copyFromRealm detaches the rows, so the list can
     * outlive the query and edits to it are not saved.
     */
    public List<WebDict> getCopyList(String sort) {
        if (dictObj == null)  {
            return null;
        }
        RealmResults<WebDict> rr = this.getWebDictList(sort);
        if( rr == null ) {
            return null;
        }
        return dictObj.copyFromRealm(rr);
    }

    /**
     * Runs inside the transaction Realm opens when webdict.realm is first created. It adds one row
     * per website_url entry, with code equal to its index and the same checked rule as
     * insertWebDict.
     */
    public static class WebDictInit implements Realm.Transaction {
        @Override
        public void execute(Realm realm) {
            Log.i("testdb", "MyInitDataRealmTransaction execute WebDictInit 초기화");

            String lang = ResTool.getLangage();
            int totalCount = ResTool.getResourcesLength(R.array.website_url);
            for( int n = 0; n < totalCount; n++ ) {
                // Re-reads the maximum _id on each pass, so on an empty table the ids run 0, 1, 2
                // in step with the codes.
                Number nextIdNum = realm.where(WebDict.class).max("_id");
                int nextId;
                if ( nextIdNum != null ) {
                    nextId = nextIdNum.intValue() + 1;
                } else {
                    nextId = 0;
                }
                WebDict m = realm.createObject(WebDict.class, nextId);

                m.setCode(n);
                String typeStr = ResTool.convertPostion(R.array.website_type,  n);
                if( typeStr.indexOf(lang) > -1 || typeStr.indexOf("all") > -1 ) {
                    m.setChecked(true);
                } else {
                    m.setChecked(false);
                }
                realm.insert(m);
            }
        }
    }

    /**
     * Seeds key.realm with two rows: trans_from set to en, and trans_to set to the app language,
     * or to ja when that language is en. With language ko, trans_to is ko.
     */
    public static class KeyInit implements Realm.Transaction {
        @Override
        public void execute(Realm realm) {
            Log.i("testdb", "MyInitDataRealmTransaction execute KeyInit 초기화");
            String lang = ResTool.getLangage();
            String transTo = lang;
            if ("en".equals(lang))
                transTo = "ja";

            KeyData m = realm.createObject(KeyData.class, "trans_from");
            m.setValue("en"); KeyData m2 = realm.createObject(KeyData.class, "trans_to"); m2.setValue(transTo);
            realm.insert(m); realm.insert(m2);
        }
    }

    /**
     * Realm calls migrate when webdict.realm holds an older schema version than the
     * configuration's; rows are read through the DynamicRealm by class name.
     */
    public static class WebDictMigration implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            // DynamicRealm exposes an editable schema
            realm.getSchema();

            Log.i("upgrade", "oldVersion = " + oldVersion );
            Log.i("upgrade", "newVersion = " + newVersion );

            Log.i("upgrade", "web = " + RealmManager.getInstance().getWebDict() );

            // Below schema version 20 this compares the stored WebDict row count with the
            // website_url count and logs each missing index; no rows are written here.
            if( oldVersion < 20 ) {
                // 최신 번전이 아닌 것임.
                Log.i("upgrade", "webDictUpgradeCheck ============= 1 " );
                RealmResults<DynamicRealmObject> webDicts = realm.where("WebDict").findAllSorted("code");
                Log.i("upgrade", "webDictUpgradeCheck ============= 2 " );
                int totalCount = ResTool.getResourcesLength(R.array.website_url);
                Log.i("upgrade", "webDictUpgradeCheck ============= 3 " );
                if (webDicts != null) {
                    int n = webDicts.size();
                    if (n < totalCount) {
                        Log.i("upgrade", "webDictUpgradeCheck ============= 4 " );
                        while (n < totalCount) {
                            Log.i("upgrade", "webDictUpgradeCheck n = " + n);
                            ++n;
                        }
                    }
                }
            }
        }
    }

    /**
     * Realm module that limits a configuration's schema to the WebDict class.
     */
    @RealmModule(classes = WebDict.class)
    public class WebDictDataModule {
    }

    /**
     * Module given to key.realm's configuration so that file holds only KeyData.
     */
    @RealmModule(classes= KeyData.class)
    public class KeyDataModule {
    }

    /**
     * Seeding transaction with the same rows, ids and checked rule as WebDictInit; afterwards it
     * looks up and logs the row with _id 1.
     */
    public static class initWebDict implements Realm.Transaction {
        @Override
        public void execute(Realm realm) {

            Log.i("testdb", "MyInitDataRealmTransaction execute 리스트 초기화");

            String countryCode = ResTool.getLangage();
            int totalNum = ResTool.getResourcesLength(R.array.website_url);

            for(int n = 0; n < totalNum; n++) {
                Number currentIdNum = realm.where(WebDict.class).max("_id");
                int nextId;
                if (currentIdNum != null) {
                    nextId = currentIdNum.intValue() + 1;
                } else {
                    nextId = 0;
                }

                WebDict m = realm.createObject(WebDict.class, nextId);
                String typeStr = ResTool.convertPostion(R.array.website_type,  n);
                m.setCode(n);
                if (typeStr.indexOf(countryCode) > -1 || typeStr.indexOf("all") > -1)
                    m.setChecked(true);
                else
                    m.setChecked(false);
                realm.insert(m);
                Log.i("testdb", "item n = " + n);
            }
            WebDict item = realm.where(WebDict.class).equalTo("_id", 1).findFirst();
            Log.i("testdb", "item = " + item);

        }
    }

}
