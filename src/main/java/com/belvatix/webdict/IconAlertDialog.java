/*
 * Shows a list dialog in which each row pairs a text from string resources with an icon on its
 * left. show turns the resource ids into strings, wraps them with the icon ids in an
 * ArrayAdapterWithIcon, and builds an AlertDialog with a title, an icon, a cancel button and the
 * list. Choosing a row passes its index to the callback.
 */
package com.belvatix.webdict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconAlertDialog {
	
	public IconAlertDialog() {
		super();
	}

	public void show(Context context, String title, int iconResource, int itemsId[], Integer[] icons, IconAlertDialogCallback callback)
	{

		String[] items = Utils.resourceArrayToStringArray(context, itemsId);

		ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(context, items, icons);
		AlertDialog.Builder builder;
		// The Holo light theme constructor is used only on API 14 and later; older devices get the
		// default theme.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}else
		{
			builder = new AlertDialog.Builder(context);
		}
			
		builder.setTitle(title)
		        .setIcon(iconResource)
		        .setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener(){
		            @Override
		            public void onClick(DialogInterface d, int whichButton){
		                d.cancel();
		            }
		        })
		        .setAdapter(adapter, new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface d, int which) {
		        		// The callback runs only when one was given; which is the row position, in
		        		// the same order as itemsId.
		        		if(callback !=  null) {
		        			d.dismiss();
		        			callback.onAlertDialogSelected(IconAlertDialog.this, which);
		        		}
		            };
		        })
		       .show();
		
	}

	public interface IconAlertDialogCallback
	{
		
		public void onAlertDialogSelected(IconAlertDialog dialog, int item);
	}
	
	/**
	 * images is indexed by row position, so it needs at least as many drawable resource ids as
	 * there are items. This is an inner class, so creating it needs an IconAlertDialog instance.
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	    private List<Integer> images;

	    public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
	        super(context, android.R.layout.select_dialog_item, items);
	        this.images = images;
	    }

	    public ArrayAdapterWithIcon(Context context, String[] items,  Integer[] images) {
	        super(context, android.R.layout.select_dialog_item, items);
	        // Arrays.asList gives a fixed-size list backed by the array passed in.
	        this.images = Arrays.asList(images);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v =  convertView;

	        // A recycled row is reused; otherwise item_textview is inflated, and it must contain a
	        // TextView with id android.R.id.text1.
	        if (v == null) {
	            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = li.inflate(R.layout.item_textview, null);
	        }
           
	        TextView tv = (TextView) v.findViewById(android.R.id.text1);
	        tv.setText(getItem(position));

	        // The icon goes on the left side; a 0 means no drawable for the top, right and bottom.
	        tv.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);

	        // 8 dp is converted to pixels; for example, a display density of 2 gives 16 px.
	        tv.setCompoundDrawablePadding(
	            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
	                getContext().getResources().getDisplayMetrics()
	            )
	        );
	        return v;
	    }
	}
}
