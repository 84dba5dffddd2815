/*
 * Lets the user pick the source and target languages for translation. Two spinners show lang_name,
 * and each selection stores the lang_code entry at the same position in RealmManager under
 * "trans_from" or "trans_to". onCreate builds both spinners before setComboBox, because
 * setComboBox needs the fields those builders assign. onResume runs setComboBox again, so the
 * selections are restored from the stored codes. lang_name and lang_code are read by position, so
 * the two arrays must list languages in the same order.
 */
package com.belvatix.webdict;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belvatix.webdict.controls.RealmManager;
import com.belvatix.webdict.view.WebDictAdapter;

// 번역 화면을 위한 리스트 보여주기
public class WebDictTransActivity extends Activity {

    public RecyclerView mRecyclerView;
    WebDictAdapter mAdapter;

    /**
     * Assigned by createFromList and createToList, and read by setComboBox.
     */
    public Spinner fromList;
    public Spinner toList;
    public ArrayAdapter fromAdapter;
    public ArrayAdapter toAdapter;

    ItemTouchHelper mItemTouchHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdict_trans);
        createFromList();
        createToList();
        // Must follow both create calls, or fromList and toList would still be null.
        setComboBox();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Re-reads the stored codes each time the screen returns to the foreground.
        setComboBox();
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK whichever way the screen is left.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public void onBack(View view){
        onBackPressed();
    }

    public void setComboBox(){
        // The null checks below leave a spinner unchanged when no code is stored under its key.
        String fromValue = RealmManager.getInstance().getValue("trans_from");
        String toValue = RealmManager.getInstance().getValue("trans_to");
        String[] langCode = getResources().getStringArray(R.array.lang_code);
        Log.i("test", "setComboBox trans_from : " + fromValue + ", trans_to : " + toValue);
        Log.i("test", fromValue + " : " + toValue);
        // One pass over lang_code matches both spinners. There is no break, so if a code occurs
        // twice the later index wins.
        for(int i = 0; i < langCode.length; i++){
            Log.i("test", langCode.length + " : " + langCode[i]);
            if(fromValue != null && fromValue.equals(langCode[i])) {
                // Changing the selection can fire the spinner listener, which stores the same code
                // again.
                fromList.setSelection(i);
                Log.i("test", "fromList : " + i );
            }
            if(toValue != null && toValue.equals(langCode[i])) {
                toList.setSelection(i);
                Log.i("test", "toList : " + i );
            }
        }
    }

    protected void createFromList(){
        // Shows the names while storage keeps the codes, which are linked only by position.
        fromAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.lang_name));
        fromAdapter.setDropDownViewResource(R.layout.item_dropdown_website);

        fromList = (Spinner)findViewById(R.id.combo_from);
        fromList.setAdapter(fromAdapter);
        fromList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // The array is read from resources on every selection, so position 3 stores
                // lang_code[3].
                String value = getResources().getStringArray(R.array.lang_code)[position];
                RealmManager.getInstance().setValue("trans_from", value);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView){
            }
        });
    }

    protected void createToList(){
        toAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.lang_name));
        toAdapter.setDropDownViewResource(R.layout.item_dropdown_website);

        toList = (Spinner)findViewById(R.id.combo_to);
        toList.setAdapter(toAdapter);
        toList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // Uses the same position mapping as the source spinner, but stores under
                // "trans_to".
                String value = getResources().getStringArray(R.array.lang_code)[position];
                RealmManager.getInstance().setValue("trans_to", value);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView){
            }
        });
    }
}
