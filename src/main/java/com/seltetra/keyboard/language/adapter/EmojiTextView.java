/*
 * A TextView subclass with the attribute-set constructor used when it is inflated from layout XML;
 * it keeps the context.
 */
package com.seltetra.keyboard.language.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

	private Context context = null;

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; 
	}

}
