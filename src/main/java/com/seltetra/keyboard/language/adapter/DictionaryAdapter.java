/*
 * Lists dictionary words with an icon that shows whether each one is available. Available words
 * get the ic_available icon and black text; the others get a download icon and gray text. Tapping
 * a row's ripple area hands the item, the tapped view and its position to the open
 * DictionaryActivity for download. Row views are reused through a holder kept in the tag.
 */
package com.seltetra.keyboard.language.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.RippleView;
import com.seltetra.keyboard.language.gujaratikeyboard.DictionaryActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

public class DictionaryAdapter extends BaseAdapter {

	Activity activity = null;

	/**
	 * The constructor replaces this with the caller's list, which the adapter reads directly.
	 * Changes to that list show after notifyDataSetChanged.
	 */
	ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();

	public DictionaryAdapter(Activity activity, ArrayList<DictionaryItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		DictionaryItemHolder holder;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.dict_item_green, null);

			holder = new DictionaryItemHolder();
			holder.icon = (ImageView) row.findViewById(R.id.imageView1);
			holder.label = (TextView) row.findViewById(R.id.textView1);

			RelativeLayout rippleItem = (RelativeLayout) row.findViewById(R.id.rl_item);
			holder.ripple = (RippleView) row.findViewById(R.id.llm);
			row.setTag(holder);
		} else {
			holder = (DictionaryItemHolder) row.getTag();
		}

		// Both branches set the icon and the text color, so a reused row never keeps the look of
		// the item it showed before.
		final DictionaryItem item = (DictionaryItem) getItem(position);
		if (item.available) {
			holder.icon.setBackgroundResource(R.drawable.ic_available);
			holder.label.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.icon.setBackgroundResource(R.drawable.download_btn_xml);
			holder.label.setTextColor(Color.parseColor("#797979"));
		}
		holder.label.setText(item.word);

		// The listener is set on each bind so that it captures this row's item and position.
		// DictionaryActivity.instance must be set when the tap happens.
		holder.ripple.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				DictionaryActivity.instance.downloadDictionary(item, view,
						position);
			}
		});
		return row;
	}

	private class DictionaryItemHolder {
		TextView label;
		ImageView icon;
		RippleView ripple;
	}

}
