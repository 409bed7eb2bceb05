/*
 * Paints the saturation/brightness square for the current hue. A horizontal gradient from white to
 * the hue color is multiplied by a vertical gradient from white to black. setHue stores the new
 * hue and invalidates the view, so the next draw rebuilds the horizontal shader with it.
 */
package com.seltetra.keyboard.language.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerSquare extends View {

	Paint paint;
	Shader verticalShader;

	public ColorPickerSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the hue is ever changed. Saturation and value stay at 1, so rgb is the fully saturated,
	 * full-brightness hue color.
	 */
	final float[] hsv = new float[]{1f, 1f, 1f};

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The paint and vertical shader are created only once, on the first draw, using the height
		// measured at that time.
		if (paint == null) {
			paint = new Paint();
			verticalShader = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		}

		int rgb = Color.HSVToColor(hsv);

		Shader hueShader = new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE, rgb, Shader.TileMode.CLAMP);
		ComposeShader shader = new ComposeShader(verticalShader, hueShader, PorterDuff.Mode.MULTIPLY);
		paint.setShader(shader);
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

	}

	void setHue(float hue) {
		hsv[0] = hue;
		invalidate();
	}

}
