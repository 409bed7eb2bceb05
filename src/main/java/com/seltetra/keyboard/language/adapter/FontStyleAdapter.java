/*
 * Lists font styles, each with a check box and its name previewed in its own typeface, and lets a
 * row tap choose the style. A tap stores the position as CurrFontStyle in the shared preferences
 * and in KeyboardSettings.currentFontStyle. It then redraws the list so the check and the larger
 * text move to the new row. One preferences editor, made in the constructor, serves every tap.
 */
package com.seltetra.keyboard.language.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

public class FontStyleAdapter extends BaseAdapter {

	ArrayList<String> options;
	Context context = null;
	private LayoutInflater inflater;
	Typeface typeface;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public FontStyleAdapter(Context context, ArrayList<String> fontStyles) {
		this.context = context;
		this.options = fontStyles;
		// Opens the preference file named by KeyboardSettings.prefsName, private to the app.
		prefs = context.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public String getItem(int position) {
		return options.get(position);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		FontStyleHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.font_item, null);
			holder = new FontStyleHolder();
			holder.label = (TextView) view.findViewById(R.id.textlang);
			holder.row = (RelativeLayout) view.findViewById(R.id.rlLang);
			holder.check = (CheckBox) view.findViewById(R.id.langselection);
			view.setTag(holder);
		} else {
			// view already defined, retrieve view holder
			holder = (FontStyleHolder) view.getTag();
		}

		// Position 0 uses the system default typeface. Other positions load fontPaths[position]
		// from assets, so fontPaths needs an entry for each shown position.
		if (position == 0) {
			holder.label.setTypeface(Typeface.DEFAULT);
		} else {
			typeface = Typeface
					.createFromAsset(context.getAssets(), KeyboardSettings.fontPaths[position]);
			holder.label.setTypeface(typeface);
		}

		holder.label.setText(options.get(position));

		// The chosen row is drawn at 18 sp with a checked box, and the rest at 16 sp unchecked.
		if (KeyboardSettings.currentFontStyle == position) {
			holder.check.setChecked(true);
			holder.label.setTextSize(18);
		} else {
			holder.check.setChecked(false);
			holder.label.setTextSize(16);
			holder.label.setTextColor(Color.parseColor("#343434"));
		}

		holder.row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Resets selectedFontStyle to 0 on every tap, whichever row is tapped.
				KeyboardSettings.selectedFontStyle = 0;
				prefsEditor.putInt("CurrFontStyle",
						position);
				// useApply chooses between the asynchronous apply and the blocking commit.
				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
				// Set after the preference write and before notifyDataSetChanged, because the
				// redraw compares each position with this value.
				KeyboardSettings.currentFontStyle = position;
				notifyDataSetChanged();
			}
		});

		return view;
	}

	static class FontStyleHolder {
		protected TextView label;
		protected CheckBox check;
		RelativeLayout row;
	}
}
