/*
 * Lets the user choose which websites appear in the top list of the screen. A language spinner
 * filled from lang_type selects the language the RecyclerView adapter shows, and an
 * ItemTouchHelper lets rows be dragged to reorder them. onCreate builds the adapter first, then
 * the drag helper and the list, and then createDictType, which preselects the language matching
 * the current one and so reloads the list. The nested Realm transaction seeds one WebDict per
 * website_url entry and checks those whose website_type mentions the current language or "all".
 */
package com.belvatix.webdict;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belvatix.webdict.controls.RealmManager;
import com.belvatix.webdict.view.ItemTouchHelperCallback;
import com.belvatix.webdict.view.WebDictAdapter;

import io.realm.Realm;
import io.realm.annotations.RealmModule;

// 화면 상단 리스트에 사용할 웹사이트 변경 기능
public class WebDictEditActivity extends AppCompatActivity implements WebDictAdapter.OnStartDragListener{

    public RecyclerView mRecyclerView;
    WebDictAdapter mAdapter;
    /**
     * Kept as a field so onStartDrag can drive the same helper that onCreate attached to the list.
     */
    ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdict_edit);
        // The returned instance is not kept, and the call is made before the adapter is built.
        RealmManager.getInstance();
        Log.i("test2", "WebDictEditActivity onCreate");

        // The activity is passed both as context and as the OnStartDragListener, so drag requests
        // come back to onStartDrag.
        mAdapter = new WebDictAdapter(this, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_from);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The callback wraps the same adapter the list displays, so touch moves are reported to
        // that adapter.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);
        // Runs last because a selection calls reloadList, which needs mAdapter to be set already.
        createDictType();
    }

    protected void createDictType(){
        // lang_type supplies the visible labels, and reloadList maps positions through
        // lang_type_value, so both arrays must keep the same order.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.lang_type));
        adapter.setDropDownViewResource(R.layout.item_dropdown_website);

        Spinner langList = (Spinner)findViewById(R.id.combo_from);
        langList.setAdapter(adapter);
        langList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                Log.i("test", "position = " + position + ", id = " + id );
                // For an ArrayAdapter the row id equals the position, so picking the third label
                // passes 2.
                reloadList((int)id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView){
            }
        });

        // 현재 언어팩 자동 선택하기
        String currLang = ResTool.getLangage();
        // If no value matches, no selection is set here and the spinner keeps its default entry.
        for(int i = 0; i < ResTool.getResourcesLength(R.array.lang_type_value); i++){
            String lang = ResTool.convertPostion(R.array.lang_type_value, i);
            if(lang.equals(currLang)){
                // Setting the selection triggers onItemSelected, which reloads the list for this
                // language, and break keeps the first match.
                langList.setSelection(i);
                Log.i("test", i + ", lang = " + currLang);
                break;
            }
        }
    }

    protected void reloadList(int index){
        // Turns the spinner position into the language value that the adapter filters by.
        String lang = ResTool.convertPostion(R.array.lang_type_value, index);
        mAdapter.changeLangeType(lang);
        Log.i("test", "reloadList lang = " + lang);
    }

    @Override
    public void onStartDrag(WebDictAdapter.WebDictViewHolder viewHolder) {
        // Starts a manual drag of the row the adapter reports, on the helper attached in onCreate.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        Log.i("setup", "onUpgrade");
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing, whether the user leaves with the back key or through
        // onBack.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Takes a View so a layout click handler can use the same exit path as the back key.
     */
    public void onBack(View view){
        onBackPressed();
    }

    @RealmModule(classes = {WebDict.class})
    public static class WebDictModule {
    }

    /**
     * Seeds the WebDict table with one record per website_url entry, using the entry's index as
     * its code.
     */
    public static class MyInitDataRealmTransaction implements Realm.Transaction {
        @Override
        public void execute(Realm bgRealm) {
            Log.i("test2", "MyInitDataRealmTransaction execute 리스트 초기화");
            String lang = ResTool.getLangage();
            int count = ResTool.getResourcesLength(R.array.website_url);
            for(int i = 0; i < count; i++){
                // The max _id is read again on each pass, so every new object gets the next key.
                // On an empty table max is null and numbering starts at 0. For example, existing
                // ids 0 to 4 give 5, 6, and so on.
                Number currentId = bgRealm.where(WebDict.class).max("_id");
                int nextId;
                // 현재 _id가 존재하다면 1 증가시키고 아니라면 0으로 초기화
                if (currentId != null) {
                    nextId = currentId.intValue() + 1;
                } else {
                    nextId = 0;
                }
                WebDict webDict = bgRealm.createObject(WebDict.class, nextId);
                String types = ResTool.convertPostion(R.array.website_type, i);
                webDict.setCode(i);
                // indexOf matches substrings, so a site is checked when its type string contains
                // the language value or "all" anywhere.
                if(types.indexOf(lang) > -1 || types.indexOf("all") > -1)
                    webDict.setChecked(true);
                else
                    webDict.setChecked(false);
                bgRealm.insert(webDict);
            }
            // Reads back the record with _id 1, only to log it.
            WebDict webDictDb = bgRealm.where(WebDict.class).equalTo("_id", 1).findFirst();
            Log.i("testdb", "item = " + webDictDb);

        }
    }

}
