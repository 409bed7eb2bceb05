/*
 * A ViewPager whose swiping can be switched off. When paging is disabled, both touch hooks return
 * false, so swipes never change the page.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled=true;
	
	public CustomViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.pagingEnabled){
			return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.pagingEnabled){
			return super.onTouchEvent(ev);
		}else{
			return false;
		}
	}

		/**
		 * Takes effect from the next touch event, and setCurrentItem still changes pages.
		 */
		public void setPagingEnabled(boolean enabled){
			pagingEnabled = enabled;
		}
	
}
