/*
 * Shows one row per font option. Position 0 is drawn in the default typeface and every other
 * position in the asset font at KeyboardSettings.fontPaths[pos]. The row whose position equals
 * currentFontStyle gets the pressed box with white text; every other row gets the unpressed box
 * with black text. Rows are reused through a holder in the view tag.
 */
package com.seltetra.keyboard.language.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {
	ArrayList<String> fonts;
	Context context = null;
	private LayoutInflater inflater;
	Typeface typeface;

	public FontAdapter(Context context, ArrayList<String> fonts) {
		this.context = context;
		this.fonts = fonts;
		KeyboardSettings.dpToPx(context, 35);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return fonts.size();
	}

	@Override
	public Object getItem(int pos) {
		return fonts.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{         
		FontHolder holder = null;
		if (view == null)
		{      
			view = inflater.inflate(R.layout.font_list_item, null);
			holder = new FontHolder();

			holder.label = (TextView) view.findViewById(R.id.Text);
			final ImageView selectImage = (ImageView) view.findViewById(R.id.selected);
			holder.box = (FrameLayout) view.findViewById(R.id.box);

			view.setTag(holder);
		}

		// The holder is read back for both new and reused rows, so the bind below always has one.
		holder = (FontHolder) view.getTag();

		if (pos == 0)
		{
			holder.label.setTypeface(Typeface.DEFAULT);
		}
		else 
		{
			// A new Typeface is loaded from assets on every bind. fontPaths must have an entry for
			// each position up to getCount() - 1.
			typeface = Typeface.createFromAsset(context.getAssets(),KeyboardSettings.fontPaths[pos]);
			holder.label.setTypeface(typeface);
		}

		// Both branches set the box and the text color, so a reused row drops the previous
		// selection look.
		if (KeyboardSettings.currentFontStyle == pos) 
		{
			holder.box.setBackgroundResource(R.drawable.font_box_presed);
			holder.label.setTextColor(Color.parseColor("#FFFFFF"));
		} else 
		{
			holder.box.setBackgroundResource(R.drawable.font_box_unpresed);
			holder.label.setTextColor(Color.parseColor("#000000"));

		}
		return view;
	}

	private class FontHolder
	{
		TextView label;
		FrameLayout box;
	}

}
