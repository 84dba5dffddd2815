/*
 * Shows the web dictionary sites from Realm in a RecyclerView and lets the user check, reorder and
 * filter them. The adapter works on a list copied from RealmManager. Each change (check, drag
 * step, move to top) edits that list, then writes the whole list back with copyToRealmOrUpdate in
 * one transaction. Order is carried by each item's _id, so moves shift _id values along with
 * positions. Filtering hides rows rather than removing them, so positions always cover the full
 * list.
 */
package com.belvatix.webdict.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.webdict.R;
import com.belvatix.webdict.ResTool;
import com.belvatix.webdict.WebDict;
import com.belvatix.webdict.controls.RealmManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;

public class WebDictAdapter extends RecyclerView.Adapter<WebDictAdapter.WebDictViewHolder> implements ItemTouchHelperCallback.OnItemMoveListener {
    /**
     * Display order is list order, and _id values must be brought into line with it before each
     * write-back.
     */
    private List<WebDict> items;
    /**
     * The value "checked" shows checked sites only and "all" shows every site; any other value is
     * matched against the site's type text.
     */
    private String langType = "all";

    private final OnStartDragListener mStartDragListener;
    private final Context mContext;
    private Realm mRealm;

    public WebDictAdapter(Context context, OnStartDragListener startDragListener) {
        mStartDragListener = startDragListener;
        mContext = context;
        // The Realm instance used for every write-back.
        mRealm = RealmManager.getInstance().getWebDict();
        items = RealmManager.getInstance().getCopyList("all");
    }


    @Override
    public WebDictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_webdict_check, parent, false);
        return new WebDictViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final WebDictViewHolder holder,  final int position) {
        Log.i("test", "============ onBindViewHolder " + position);
        if (items == null) return;

        WebDict item = items.get(position);

        holder.code = item.getCode();
        // Title and domain are looked up from the item's code.
        holder.mTitle.setText(ResTool.convertPostion(R.array.website_title, item.getCode()));
        holder.mUrlText.setText(ResTool.getDomain(item, ""));

        holder.mCheck.setChecked(item.getChecked());

        holder.mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, which is why moves rebind the rows they
                // shift.
                WebDict clickItem = WebDictAdapter.this.items.get(position);

                if (clickItem != null) {
                    clickItem.setChecked(holder.mCheck.isChecked());
                }

                // The whole list is written because the tap only changed the in-memory copy.
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(items);
                mRealm.commitTransaction();

            }
        });

        // Tapping the handle moves the item to the top of the list
        holder.mDragHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("test", "setOnClickListener position = " + position);
                moveTopItem(position);
            }
        });

        // Hidden rows keep their adapter position but are GONE with a 0x0 layout so they take no
        // space. Shown rows get full width and a 10px top margin back, since a recycled row may
        // have been hidden.
        if(langType.equals("checked")) {
            Log.i("test", "item = " + item.getCode() + " , " + item.getChecked());
            if (item.getChecked()) {
                holder.itemView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, 10, 0, 0);
                holder.itemView.setLayoutParams(param);
            } else {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } else {

            String type = ResTool.convertPostion(R.array.website_type, item.getCode());
            // A site shows when the filter is "all", when its type text contains the filter as a
            // substring, or when its type is "all".
            if (langType.equals("all") || type.indexOf(langType) > -1 || type.equals("all")) {
                holder.itemView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, 10, 0, 0);
                holder.itemView.setLayoutParams(param);
            } else {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i("test", "check " + isChecked);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two items, then swaps their _id values, so each position keeps its _id. For
        // example, if the items at 2 and 3 have _ids 2 and 3, after the move the item now at 3 has
        // _id 3.
        Collections.swap(items, fromPosition, toPosition);
        long idto = items.get(toPosition).get_id();
        items.get(toPosition).set_id(items.get(fromPosition).get_id());
        items.get(fromPosition).set_id(idto);
        notifyItemMoved(fromPosition, toPosition);
        // Both rows are rebound so their click listeners capture their new positions.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(items);
        mRealm.commitTransaction();
        return true;
    }

    /**
     * Gives the same result as moveTopItem, in separate passes: bubble the item to index 0, pass
     * the _ids down, then notify.
     */
    public boolean moveTopItem2(final int fromPosition) {
        Log.i("test", "moveTopItem position = " + fromPosition);
        if (fromPosition < 1) {
            return false;
        }

        long idto = items.get(fromPosition).get_id();
        for( int i = fromPosition; i > 0; i--) {
            Collections.swap(items, i, i -1);
        }

        for( int i = fromPosition; i > 0; i--) {
            long idx = items.get(i).get_id();
            items.get(i).set_id(idto);
            idto = idx;
        }
        items.get(0).set_id(idto);


        for( int i = fromPosition; i > 0; i--)
            notifyItemMoved(i, i-1);

        for( int i = fromPosition; i >= 0; i--)
            notifyItemChanged(i);

        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(items);
        mRealm.commitTransaction();
        return true;
    }

    public boolean moveTopItem(final int fromPosition) {
        Log.i("test", "moveTopItem position = " + fromPosition);
        // Position 0 or a negative position does nothing and returns false.
        if (fromPosition < 1) {
            return false;
        }

        int i = 0;
        long idto = this.items.get(fromPosition).get_id();
        // Each swap pushes the displaced item down one place and hands it the _id of its new slot.
        // For example, [A0, B1, C2] with fromPosition 2 ends as [C0, A1, B2].
        for( i = fromPosition; i > 0; i--) {
            Collections.swap(this.items, i, i - 1);

            long idx = this.items.get(i).get_id();
            this.items.get(i).set_id(idto);
            notifyItemMoved(i, i - 1);
            idto = idx;
        }
        this.items.get(0).set_id(idto);

        // Rows 0 to fromPosition are rebound so their listeners capture their new positions.
        for( i = fromPosition; i >= 0; i--)
            notifyItemChanged(i);

        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(this.items);
        mRealm.commitTransaction();

        // Logs the checked state of every item in list order.
        String ch = "";
        for (i = 0; i < this.items.size(); i++) {
            ch += (this.items.get(i).getChecked() ? 1 : 0) + ", ";
        }
        Log.i("test", "chk : " + ch);

        return true;
    }

    public void
    moveItem(WebDict movedItem, final int fromPosition, final int endPosition) {
        final long index = movedItem.get_id();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                WebDict movedItem = realm.where(WebDict.class).equalTo("_id", index).findFirst();

                if (fromPosition < endPosition ) {
                    final RealmResults<WebDict> realmResults = realm.where(WebDict.class).greaterThan("_id", fromPosition).lessThanOrEqualTo("_id", endPosition).findAll();
                    for (int i=0; i < realmResults.size(); i++){
                        realmResults.get(i).set_id(realmResults.get(i).get_id() - 1);
                    }
                } else {
                    final RealmResults<WebDict> realmResults = realm.where(WebDict.class).greaterThanOrEqualTo("_id", endPosition).lessThan("_id", fromPosition).findAll();
                    for (int i=0; i < realmResults.size(); i++){
                        realmResults.get(i).set_id(realmResults.get(i).get_id() + 1);
                    }
                }
                movedItem.set_id(endPosition);
            }
        });
        // Brings mRealm up to date with the committed transaction.
        mRealm.refresh();
    }

    /**
     * Finds its row views once so binding only sets values; code holds the bound item's code.
     */
    public class WebDictViewHolder extends RecyclerView.ViewHolder {

        public int code = 0;
        public RelativeLayout rlContatiner;
        public TextView mTitle;
        public TextView mUrlText;
        public TextView mNumber;
        public ImageView mDragHandler;
        public CheckBox mCheck;
        public View itemView;

        public WebDictViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            rlContatiner = (RelativeLayout) itemView.findViewById(R.id.rlContainer);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mUrlText = (TextView)itemView.findViewById(R.id.tvUrlText);
            mNumber = (TextView)itemView.findViewById(R.id.tvNumber);
            mDragHandler = (ImageView)itemView.findViewById(R.id.ivDragHandle);
            mCheck = (CheckBox)itemView.findViewById(R.id.tvCheck);
        }
    }

    /**
     * Rebinds every row, since visibility is decided in onBindViewHolder.
     */
    public void changeLangeType(String type) {
        langType = type;
        notifyDataSetChanged();
        Log.i("test", "================= listType " + type);
    }

    public interface OnStartDragListener {
        /* Called when a view is requesting a start of a drag. */
        void onStartDrag(WebDictViewHolder viewHolder);
    }
}
