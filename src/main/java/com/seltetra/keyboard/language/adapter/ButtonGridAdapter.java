/*
 * Fills a grid with one button per list entry and sends a tap on any button to the running
 * keyboard service as a mode change for that position. The list's strings are only counted and
 * returned by getItem; each button's look and action depend on its position alone. Views are
 * reused through a holder stored in the view tag.
 */
package com.seltetra.keyboard.language.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardService;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

public class ButtonGridAdapter extends BaseAdapter {
	ArrayList<String> items = null;
	Context context = null;
	private LayoutInflater inflater;

	public ButtonGridAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.items = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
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
		ButtonHolder holder = null;
		if (view == null)
		{
			view = inflater.inflate(R.layout.cutom_grid_item_green, null);
			holder = new ButtonHolder();
			holder.button = (Button) view.findViewById(R.id.GridItemButton);

			view.setTag(holder);
		}

		holder = (ButtonHolder) view.getTag();

		// Positions 0 to 4 map to lay1 to lay5. Any later position keeps whatever background the
		// inflated or reused button already has.
		switch (position)
		{
		case 0:
			holder.button.setBackgroundResource(R.drawable.lay1);
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.lay2);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.lay3);
			break;
		case 3:
			holder.button.setBackgroundResource(R.drawable.lay4);
			break;
		case 4:
			holder.button.setBackgroundResource(R.drawable.lay5);
			
			break;

		default:
			break;
		}

		// The listener is replaced on every bind, so a reused button reports its current position.
		// The service is reached through the static inputService, which must hold a
		// KeyboardService when the tap happens.
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((KeyboardService) KeyboardService.inputService)
						.applyModeTransition(position);

			}
		});

		return view;

	}

	static class ButtonHolder
	{
		protected Button button;
	}

}
