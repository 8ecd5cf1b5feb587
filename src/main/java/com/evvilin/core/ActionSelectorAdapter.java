/*
 * Renders ActionItem entries as list rows by inflating the menu_item layout, whose root must be a
 * TextView, and setting each item's label as text, its action as the view tag and its icon as a
 * left drawable.
 */
package com.evvilin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;

public class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {

	private final LayoutInflater mInflater;
	private Context mContext;
	
	 
	public ActionSelectorAdapter(Context context)
	{
		// Resource id 0 is passed because getView inflates menu_item itself, so ArrayAdapter's own
		// inflation is never used; items must be added through the inherited add methods.
		super(context, 0);
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final TextView text;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.menu_item, parent, false);
			text = (TextView) view;
		} else {
			view = convertView;
			text = (TextView) view;
		}

		final ActionItem item = getItem(position);
		// Click handlers can read the chosen action back from the clicked view with getTag.
		text.setTag(item.Action);
		text.setText(item.Name);
		if (item.icon != -1) {
			Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),item.icon);
			Drawable drawable = new BitmapDrawable(mContext.getResources(),bm);
			text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		} else {
			// Clearing the drawables is needed because a recycled convertView may still carry the
			// previous item's icon.
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		return text;

	}
}
