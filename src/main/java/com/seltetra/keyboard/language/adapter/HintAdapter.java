/*
 * Shows a list of hint strings as rows styled from KeyboardSettings. Font, text color and text
 * size are applied only when a row view is first inflated. Layout params, padding, text and a
 * transparent background are reset every time a row is bound. Whether the custom typeface is used
 * depends on KeyboardSettings.layoutIndex, both when the adapter is built and when a row is
 * inflated.
 */
package com.seltetra.keyboard.language.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

public class HintAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	ArrayList<String> hints;
	Typeface typeface;

	public HintAdapter(Context context, ArrayList<String> hints, int padding,
			int screenwidth) {
		this.hints = hints;
		int candidateMaxWidth = screenwidth / 3;
		// A custom font is loaded only when layoutIndex is 0 (Gujarati). Every other language uses the
		// default typeface in getView.
		if (KeyboardSettings.layoutIndex == 0)
			typeface = Typeface.createFromAsset(context.getAssets(),
					KeyboardSettings.fontPaths[KeyboardSettings.currentFontStyle]);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds the row's text view so that a recycled row can reuse it through the view tag.
	 */
	static class HintViewHolder {
		protected EmojiTextView text;
	}

	@Override
	public String getItem(int position) {
		return hints.get(position);
	}

	@Override
	public int getCount() {
		return hints.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HintViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hint_sugg_item,
					null);
			holder = new HintViewHolder();
			holder.text = (EmojiTextView) convertView
					.findViewById(R.id.hint_item);
			// Typeface, color and size are set only at inflation, so a recycled row keeps them
			// even if KeyboardSettings changes later.
			if (KeyboardSettings.layoutIndex == 0) {
				holder.text.setTypeface(typeface);
			} else {
				holder.text.setTypeface(Typeface.DEFAULT);
			}
			holder.text.setTextColor(KeyboardSettings.hintColor);
			holder.text.setTextSize(KeyboardSettings.suggestionTextSize);
			convertView.setTag(holder);
		} else {
			holder = (HintViewHolder) convertView.getTag();
		}

		// Width wraps the hint text and height fills the row. The 18-pixel horizontal padding is
		// applied again on each bind.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		holder.text.setLayoutParams(params);
		holder.text.setPadding(18, 0, 18, 0);
		holder.text.setText(hints.get(position));
		convertView.setBackgroundColor(Color.TRANSPARENT);

		return convertView;
	}

}
