/*
 * Shows FAQ entries in an expandable list. Each FaqData is a group row showing its Title, and each
 * string in its Answer list is a child row. Rows are inflated from two layouts only when the list
 * offers no recycled convertView. The group row swaps its arrow image to match the expanded state.
 */
package com.belvatix.webdict.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.webdict.FaqData;
import com.belvatix.webdict.R;

import java.util.ArrayList;

public class ExpandableAdapter extends BaseExpandableListAdapter {

    Context mContext = null;
    /**
     * Kept by reference; positions index straight into it, so a null list or an out-of-range
     * position throws.
     */
    ArrayList<FaqData> mFaqData = null;

    public ExpandableAdapter(Context context, ArrayList<FaqData> faqData){
        mContext = context;

        mFaqData = faqData;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Out-of-range indexes throw IndexOutOfBoundsException from the lists.
        return mFaqData.get(groupPosition).Answer.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        if( convertView == null ){
            // A recycled view already has the child layout, so inflating happens only when none is
            // offered.
            convertView = getChildGenericView();
        }

        // The child layout must contain a TextView with the platform id text1.
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(mFaqData.get(groupPosition).Answer.get(childPosition));
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return mFaqData.get(groupPosition).Answer.size();
    }

    public Object getGroup(int groupPosition) {
        return mFaqData.get(groupPosition);
    }

    public int getGroupCount() {
        return mFaqData.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ImageView imgView = null;

        if( convertView == null ){
            convertView = getParentGenericView();
        }

        // The group layout must hold an ImageView with id indicator and a TextView with id text.
        imgView = (ImageView) convertView.findViewById(R.id.indicator);

        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(mFaqData.get(groupPosition).Title);

        // The image is set on every bind because a recycled row may come from a group in the other
        // state.
        if( isExpanded )
            imgView.setImageResource(R.drawable.icon_list_arrow_up);
        else
            imgView.setImageResource(R.drawable.icon_list_arrow_dn);

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows report as not selectable.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Defers to the base class unchanged.
        return super.areAllItemsEnabled();
    }

    public View getChildGenericView(){
        LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout_ attributes on the layout's root are not applied
        // until the list assigns its own parameters.
        return inflater.inflate(R.layout.simple_expandable_list_child_item,null);
    }

    public View getParentGenericView(){
        LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.simple_expandable_list_item,null);
    }
}
