/*
 * Commits the touched emoji through the keyboard service when a finger lifts off its cell, calling
 * the commit method picked by mode with the cell's position. items supplies drawable names and
 * sets the cell count. emojis supplies the text form, so it needs at least as many entries as
 * items.
 */
package com.seltetra.keyboard.language.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardService;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

/**
 * Emoji grid for one category chosen by mode. Each cell shows either text or a drawable, following
 * KeyboardSettings.isEmojiSupported.
 */
public class EmojiAdapter extends BaseAdapter {

	ArrayList<String> items = null;
	Context context = null;
	/**
	 * These two fields are overwritten on every bind and point at the views of the cell bound most
	 * recently. The holder keeps only the row layout.
	 */
	EmojiTextView emojiView;
	ImageView imageView;
	private LayoutInflater inflater;
	int mode = 0;
	String[] emojis ;

	public EmojiAdapter(Context context, ArrayList<String> list, String [] emojis, int mode) {
		this.context = context;
		this.items = list;
		this.mode = mode;
		this.emojis = emojis;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	/**
	 * Resolves a drawable resource by name within this package. getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	public int getDrawableId(String name, Class<?> c) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		EmojiHolder holder = null;
		if (view == null) 
		{     
			holder = new EmojiHolder();
			view = inflater.inflate(R.layout.emoji_item, null);
			view.setTag(holder);
		}
		else
		{
			holder = (EmojiHolder)view.getTag();
		}

		// Both views are looked up again on every bind instead of being kept in the holder.
		emojiView = (EmojiTextView)view.findViewById(R.id.imageView1);
		imageView = (ImageView)view.findViewById(R.id.imageView2);
		holder.rowLayout = (RelativeLayout)view.findViewById(R.id.lybg);
		
		// Exactly one of the two views is visible, so a reused cell never shows both forms.
		if(KeyboardSettings.isEmojiSupported){
			emojiView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
		else{
			emojiView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
		Log.d("position",position + "");
		if(KeyboardSettings.isEmojiSupported){
			emojiView.setText(emojis[position]);
		}
		else{
			// A name with no matching drawable resolves to 0, and setBackgroundResource(0) leaves
			// the cell with no background.
			imageView.setBackgroundResource(getDrawableId(items.get(position), Drawable.class));
		}

		// Returning true for every event keeps the whole gesture on this cell, so its ACTION_UP
		// arrives here. The commit happens only on that event.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					// Mode 0 to 4 picks people, flower, bell, car or symbol, the modes the
					// service builds each tab's grid with. Any other mode commits nothing.
					if (mode == 0) {
						((KeyboardService) KeyboardService.inputService).commitPeopleEmoji(position);
					} else if (mode == 1) {
						((KeyboardService) KeyboardService.inputService).commitFlowerEmoji(position);
					} else if (mode == 2) {
						((KeyboardService) KeyboardService.inputService).commitBellEmoji(position);
					} else if (mode == 3) {
						((KeyboardService) KeyboardService.inputService).commitCarEmoji(position);
					} else if (mode == 4) {
						((KeyboardService) KeyboardService.inputService).commitSymbolEmoji(position);
					}

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				}
				return true;
			}
		});
		return view;
	}

	class EmojiHolder
	{
		RelativeLayout rowLayout;
	}
}
