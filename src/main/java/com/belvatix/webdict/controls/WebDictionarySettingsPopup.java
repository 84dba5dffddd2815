/*
 * Builds and shows its dialog straight from the constructor, working on clones of dictManager's
 * web dictionaries taken at that moment; Cancel just closes the dialog. The ListView's check marks
 * and each clone's active flag are kept in step: a tap copies the check into the flag, and after a
 * move the flags are written back to the checks by position. OK passes the edited list to the
 * listener.
 */
package com.belvatix.webdict.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvatix.webdict.R;
import com.belvatix.webdict.ResTool;
import com.belvatix.webdict.WebDictionary;
import com.belvatix.webdict.WordManager;

import java.util.ArrayList;

/**
 * Shows the web dictionaries in their order, on copies: a tap switches one on or off, a long
 * tap moves it to the top, and OK hands the new list to the listener.
 */
public class WebDictionarySettingsPopup {

    public interface OnChangeListener {
        void onChange(WebDictionarySettingsPopup popup, ArrayList<WebDictionary> orders);
    }

    private final ArrayList<WebDictionary> orders = new ArrayList<WebDictionary>();
    private final ListView listView;

    public WebDictionarySettingsPopup(Context context, final OnChangeListener listener) {
        // One clone per dictionary in dictManager's current order; ArrayAdapter shows each row
        // through its toString.
        for (WebDictionary dict : WordManager.instance().dictManager.getOrders())
            orders.add(dict.clone());

        final ArrayAdapter<WebDictionary> adapter = new ArrayAdapter<WebDictionary>(context,
                android.R.layout.simple_list_item_multiple_choice, orders);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        showChecks();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In CHOICE_MODE_MULTIPLE the row's check has already flipped when this runs, so
                // reading it gives the new state.
                orders.get(position).active = listView.isItemChecked(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Remove-then-insert shifts the rows above down by one: a long tap on index 3 of
                // A,B,C,D gives D,A,B,C.
                orders.add(0, orders.remove(position));
                adapter.notifyDataSetChanged();
                // ListView keeps checks by position, so without this the checks would stay on the
                // old rows instead of following their dictionaries.
                showChecks();
                // Returning true consumes the long tap, so no click follows to flip the moved
                // row's check.
                return true;
            }
        });

        new AlertDialog.Builder(context)
                .setTitle(R.string.web_dictionary)
                .setView(listView)
                .setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The popup's own list is handed over, not a copy.
                        listener.onChange(WebDictionarySettingsPopup.this, orders);
                    }
                })
                .setNegativeButton(ResTool.cancelString(), null)
                .show();
    }

    private void showChecks() {
        for (int i = 0; i < orders.size(); i++)
            listView.setItemChecked(i, orders.get(i).active);
    }
}
