/*
 * Builds an alert dialog for picking a color in HSV, with optional alpha, and reports the result
 * through ColorPickerListener. The current color is kept in the shared hsv array and the alpha
 * field. Touch listeners on the hue strip, the saturation/brightness square and the alpha strip
 * turn touch coordinates into these values, move the matching cursor and repaint the new-color
 * preview. Cursor placement needs measured view sizes, so the first placement waits for a global
 * layout pass. OK delivers getColor(), while both Cancel and dismissing the dialog call onCancel.
 */
package com.seltetra.keyboard.language.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltetra.keyboard.language.gujaratikeyboard.R;

/**
 * 
 * This class contains the logic for the color picker dialog. The UI can
 * be accessed via {@link #dialog}.
 * 
 */
public class ColorPickerDialog {

	/**
	 * The dialog's callback interface to notify the activity.
	 */
	public interface ColorPickerListener {

		/**
		 * Called when the user clicks Ok.
		 * @param color
		 *            The selected color.
		 */
		void onColorSelected(ColorPickerDialog dialog, int color);

		/**
		 * Called when the user cancels the dialog.
		 */
		void onCancel(ColorPickerDialog dialog);
	}

	final AlertDialog dialog;

	/**
	 * When false, the alpha controls are hidden and the starting color is made fully opaque.
	 */
	private final boolean hasAlpha;
	final ColorPickerListener listener;
	final View viewHue;
	final ColorPickerSquare viewSatBri;
	final ImageView cursor;
	final View newColorView;
	final View oldColorView;
	final ImageView target;
	final ViewGroup viewContainer;
	final View overlay;
	final ImageView alphaCursor;
	final ImageView alphaCheckered;

	/**
	 * Current hue (0 up to but not including 360), saturation and value (each 0 to 1). getColor
	 * and the cursor updaters read from it.
	 */
	final float[] hsv = new float[3];
	int alpha;

	private float getAlpha() {
		return alpha;
	}

	private int getColor() {
		// Combines the RGB from hsv with the separately held alpha. For example, hsv {0,1,1} with
		// alpha 128 gives 0x80FF0000.
		return (Color.HSVToColor(hsv) & 0x00FFFFFF) | (alpha << 24);
	}

	private float getHue() {
		return hsv[0];
	}

	private float getSaturation() {
		return hsv[1];
	}

	private float getValue() {
		return hsv[2];
	}

	/**
	 * Creates the dialog with an initial color and a listener that
	 * receives the result.
	 * 
	 * @param context
	 * @param color
	 * @param hasAlpha
	 * @param listener
	 */
	public ColorPickerDialog(Context context, int color, boolean hasAlpha,
			ColorPickerListener listener) {

		this.hasAlpha = hasAlpha;
		this.listener = listener;

		if (!hasAlpha) {
			// Setting the top byte to 0xff makes the starting alpha 255, so later getColor results
			// stay opaque.
			color = color | 0xff000000;
		}

		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);

		final View view = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog,
				null);

		viewHue = view.findViewById(R.id.ambilwarna_viewHue);
		viewSatBri = (ColorPickerSquare) view
				.findViewById(R.id.ambilwarna_viewSatBri);

		cursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
		oldColorView = view.findViewById(R.id.ambilwarna_oldColor);
		newColorView = view.findViewById(R.id.ambilwarna_newColor);

		target = (ImageView) view.findViewById(R.id.ambilwarna_target);
		viewContainer = (ViewGroup) view
				.findViewById(R.id.ambilwarna_viewContainer);

		overlay = view.findViewById(R.id.ambilwarna_overlay);
		alphaCursor = (ImageView) view.findViewById(R.id.ambilwarna_alphaCursor);
		alphaCheckered = (ImageView) view
				.findViewById(R.id.ambilwarna_alphaCheckered);

		overlay.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
		alphaCursor.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
		alphaCheckered.setVisibility(!hasAlpha ? View.GONE : View.VISIBLE);

		viewSatBri.setHue(getHue());
		// Both previews start with the initial color, and only newColorView changes as the user
		// drags.
		oldColorView.setBackgroundColor(color);
		newColorView.setBackgroundColor(color);

		viewHue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					float y = event.getY();
					if (y < 0.f)
						y = 0.f;
					if (y > viewHue.getMeasuredHeight()) {
						y = viewHue.getMeasuredHeight() - 0.001f; // to avoid
																	// looping
																	// from end
																	// to start.
					}
					// The top of the strip maps to 360 and the bottom toward 0. For example,
					// height 200 and y 50 give 360 - 1.8 * 50 = 270. Exactly 360 at the very top
					// is folded to 0 so that hue stays below 360.
					float hue = 360f - 360f / viewHue.getMeasuredHeight() * y;
					if (hue == 360f)
						hue = 0f;
					setHue(hue);

					// update view
					viewSatBri.setHue(getHue());
					updateHueCursor();
					newColorView.setBackgroundColor(getColor());
					// The overlay gradient is refreshed because its opaque end uses the current
					// HSV color.
					updateOverlayGradient();

					return true;
				}
				return false;
			}
		});

		if (hasAlpha) {
			alphaCheckered.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE
							|| event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_UP) {
						float y = event.getY();
						if (y < 0.f)
							y = 0.f;
						if (y > alphaCheckered.getMeasuredHeight()) {
							y = alphaCheckered.getMeasuredHeight() - 0.001f;
						}
						// The top of the strip is opaque and the bottom transparent. For example,
						// height 255 and y 51 give round(255 - 51) = 204.
						int alpha = Math.round(255f - 255f / alphaCheckered
								.getMeasuredHeight() * y);
						setAlpha(alpha);

						// update view
						updateAlphaCursor();
						int color = (alpha << 24) | (getColor() & 0x00ffffff);
						newColorView.setBackgroundColor(color);

						return true;
					}
					return false;
				}
			});
		}

		viewSatBri.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					float y = event.getY();

					if (x < 0.f)
						x = 0.f;
					if (x > viewSatBri.getMeasuredWidth())
						x = viewSatBri.getMeasuredWidth();
					if (y < 0.f)
						y = 0.f;
					if (y > viewSatBri.getMeasuredHeight())
						y = viewSatBri.getMeasuredHeight();

					// Saturation grows from left to right and value falls from top to bottom. For
					// example, a 300x300 square touched at (150, 75) gives saturation 0.5 and
					// value 0.75.
					setSaturation(1f / viewSatBri.getMeasuredWidth() * x);
					setValue(1f - (1f / viewSatBri.getMeasuredHeight() * y));

					// update view
					updateSatBriCursor();
					newColorView.setBackgroundColor(getColor());

					return true;
				}
				return false;
			}
		});

		dialog = new AlertDialog.Builder(context)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The listener may be null, in which case the buttons just close
								// the dialog.
								if (listener != null) {
									listener.onColorSelected(
											ColorPickerDialog.this, getColor());
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (listener != null) {
									listener.onCancel(ColorPickerDialog.this);
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling the dialog, such as with the back button, reports the same
					// onCancel as the Cancel button.
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancel(ColorPickerDialog.this);
						}
					}
				}).create();
		// Zero spacing lets the inflated layout fill the dialog's content area with no extra
		// padding.
		dialog.setView(view, 0, 0, 0, 0);

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Color view might not yet have the right dimensions at
						// this point, so wait for the layout part of the UI-thread
						// to finish.
						updateHueCursor();
						if (hasAlpha)
							updateAlphaCursor();
						updateSatBriCursor();

						if (hasAlpha)
							updateOverlayGradient();

						// Removed after the first pass, so this placement runs only once. Later
						// cursor moves come from the touch handlers.
						view.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});

	}

	private void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	private void setHue(float hue) {
		hsv[0] = hue;
	}

	private void setSaturation(float saturation) {
		hsv[1] = saturation;
	}

	private void setValue(float value) {
		hsv[2] = value;
	}

	private void updateOverlayGradient() {
		// The gradient runs from the opaque current color at the top to fully transparent black at
		// the bottom, which matches the alpha strip, where the top means opaque.
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						Color.HSVToColor(hsv), 0x00000000 });
		overlay.setBackgroundDrawable(gd);
	}

	/**
	 * Updates the position of the alpha pointer in the color picker dialog.
	 */
	protected void updateAlphaCursor() {
		// Reverses the alpha touch mapping: alpha 255 puts the cursor at the top and 0 at the
		// bottom. For example, height 200 and alpha 51 give y = 200 - 40 = 160.
		float y = alphaCheckered.getMeasuredHeight() - (getAlpha()
				* alphaCheckered.getMeasuredHeight() / 255f);
		RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
		// Margins are measured from the container's content box, so the container's padding is
		// subtracted. Half the cursor size is also subtracted so the cursor is centered on the
		// point.
		cursorParams.leftMargin = (int) (alphaCheckered.getLeft()
				- Math.floor(alphaCursor.getMeasuredWidth() / 2) - viewContainer
				.getPaddingLeft());
		cursorParams.topMargin = (int) (alphaCheckered.getTop() + y
				- Math.floor(alphaCursor.getMeasuredHeight() / 2) - viewContainer
				.getPaddingTop());
		alphaCursor.setLayoutParams(cursorParams);
	}

	/**
	 * Updates the position of the hue pointer in the color picker dialog.
	 */
	protected void updateHueCursor() {
		// Reverses the hue touch mapping. Hue 0 would land on the bottom edge, so it is moved to
		// the top, where 360 also maps. For example, height 200 and hue 90 give y = 150.
		float y = viewHue.getMeasuredHeight() - (getHue()
				* viewHue.getMeasuredHeight() / 360f);
		if (y == viewHue.getMeasuredHeight())
			y = 0f;
		RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		cursorParams.leftMargin = (int) (viewHue.getLeft()
				- Math.floor(cursor.getMeasuredWidth() / 2) - viewContainer
				.getPaddingLeft());
		cursorParams.topMargin = (int) (viewHue.getTop() + y
				- Math.floor(cursor.getMeasuredHeight() / 2) - viewContainer
				.getPaddingTop());
		cursor.setLayoutParams(cursorParams);
	}

	/**
	 * Updates the position of the saturation/brightness pointer in the color
	 * picker dialog.
	 */
	protected void updateSatBriCursor() {
		// Saturation scales across the width and value scales down from the top, matching the
		// square's touch mapping.
		float x = getSaturation() * viewSatBri.getMeasuredWidth();
		float y = (1f - getValue()) * viewSatBri.getMeasuredHeight();
		RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
		cursorParams.leftMargin = (int) (viewSatBri.getLeft() + x
				- Math.floor(target.getMeasuredWidth() / 2) - viewContainer
				.getPaddingLeft());
		cursorParams.topMargin = (int) (viewSatBri.getTop() + y
				- Math.floor(target.getMeasuredHeight() / 2) - viewContainer
				.getPaddingTop());
		target.setLayoutParams(cursorParams);
	}

	/**
	 * Shows the dialog in user's UI.
	 */
	public void show() {
		dialog.show();
	}
}
