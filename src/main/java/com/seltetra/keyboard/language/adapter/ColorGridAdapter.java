/*
 * Builds a grid of color swatches. Position 0 shows a fixed custom picture and every other
 * position shows a rounded rectangle tinted with colors[pos]. Mode 0 marks the swatch that matches
 * KeyboardSettings.currentFontColor, mode 1 the one that matches bgColorPosition, and the marker
 * is drawn behind the swatch. A new frame with two image views is built on every call.
 */
package com.seltetra.keyboard.language.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

public class ColorGridAdapter extends BaseAdapter {
	Context context = null;
	int[] colors;
	int mode;
	int itemSize;

	public ColorGridAdapter(Context context, int[] colors, int mode) {
		this.context = context;
		this.colors = colors;
		this.mode = mode;
		// Swatch side in pixels for 32 dp, so on a screen where 1 dp is 2 px it is 64.
		itemSize = KeyboardSettings.dpToPx(context, 32);
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int pos) {
		return colors[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		RelativeLayout pictureFrame = new RelativeLayout(context);
		pictureFrame.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		pictureFrame.setPadding(10, 10, 10, 10);

		ImageView image = new ImageView(context);
		ImageView selectImage = new ImageView(context);

		if (pos == 0) {
			image.setBackgroundResource(R.drawable.custom);
		} else {
			// mutate gives this swatch its own drawable state, so setting its color does not tint
			// other views that share the roundrect1 resource.
			GradientDrawable drawable = (GradientDrawable) context
					.getResources().getDrawable(R.drawable.roundrect1).mutate();
			drawable.setColor((Integer) getItem(pos));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				image.setBackground(drawable);
			} else {
				image.setBackgroundDrawable(drawable);
			}
		}

		if (mode == 0) {
			// Position 0 is never marked, even when it is the stored choice.
			if (KeyboardSettings.currentFontColor == pos && pos != 0) {
				selectImage
						.setImageResource(R.drawable.font_box_presed);
			} else {
				selectImage.setImageResource(android.R.color.transparent);
			}
		} else if (mode == 1) {
			if (KeyboardSettings.bgColorPosition == pos && pos != 0) {
				selectImage
						.setImageResource(R.drawable.font_box_presed);
			} else {
				selectImage.setImageResource(android.R.color.transparent);
			}
		}

		// Worked size: with itemSize 64 the swatch spans 8 to 72 px inside the frame, while the
		// marker spans 0 to 79 px, so the marker shows as a border around the swatch.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				itemSize, itemSize);
		params.setMargins(8, 8, 0, 0);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setLayoutParams(params);

		selectImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		selectImage.setLayoutParams(new RelativeLayout.LayoutParams(
				itemSize + 15, itemSize + 15));

		// The marker is added first, so the swatch is drawn over it.
		pictureFrame.addView(selectImage);
		pictureFrame.addView(image);

		return pictureFrame;
	}

}
