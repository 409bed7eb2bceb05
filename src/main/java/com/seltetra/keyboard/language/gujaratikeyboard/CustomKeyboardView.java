package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard view of the input method (R.id.keyboard). Once the service hands it the theme's
 * drawables it draws every key itself: a background by the key's kind, and the label in the
 * theme's text colour and the chosen font. It shows its own key preview, opens the language list
 * on a long press of the space bar, and records the keys a finger slides over, which the service
 * reads on release as a swipe.
 */
public class CustomKeyboardView extends KeyboardView {
    /** Languages of the long-press list, by the language index the list stores. */
    private static final ArrayList<String> LANGUAGES = new ArrayList<>(Arrays.asList("Gujarati", "English"));

    /** True while the current touch has slid from one key onto another. */
    public boolean swiping;
    /** Fingers on the view in the latest touch event. */
    public int pointerCount;

    private NinePatchDrawable pressedKey, normalKey, shiftKey, spaceKey, smallKey, backKey, enterKey;
    private NinePatchDrawable leftArrow, middleArrow, rightArrow, wideArrow;
    private Drawable previewBackground;
    private int textColor;
    private final Paint paint = new Paint();
    private PopupWindow previewPopup;
    private PopupWindow langPopup;
    private Key traceKey;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Takes the theme: the pressed and the normal key, the key text colour, the shift, space,
     * small (other function keys), delete and enter keys, the preview background and the four
     * preview arrows.
     */
    public void setKeyDrawables(NinePatchDrawable pressedKey, NinePatchDrawable normalKey, int textColor,
                                NinePatchDrawable shiftKey, NinePatchDrawable spaceKey, NinePatchDrawable smallKey,
                                NinePatchDrawable backKey, NinePatchDrawable enterKey, Drawable previewBackground,
                                NinePatchDrawable middleArrow, NinePatchDrawable leftArrow,
                                NinePatchDrawable wideArrow, NinePatchDrawable rightArrow) {
        this.pressedKey = pressedKey;
        this.normalKey = normalKey;
        this.textColor = textColor;
        this.shiftKey = shiftKey;
        this.spaceKey = spaceKey;
        this.smallKey = smallKey;
        this.backKey = backKey;
        this.enterKey = enterKey;
        this.previewBackground = previewBackground;
        this.middleArrow = middleArrow;
        this.leftArrow = leftArrow;
        this.wideArrow = wideArrow;
        this.rightArrow = rightArrow;
        refreshKeyPaints();
    }

    /**
     * Takes the chosen font and the text colour again and redraws every key. A key text colour
     * chosen in the theme editor (isColorCodeChange) replaces the theme's own.
     */
    public void refreshKeyPaints() {
        Typeface typeface = Typeface.DEFAULT;
        if (KeyboardSettings.currentFontStyle > 0) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        KeyboardSettings.fontPaths[KeyboardSettings.currentFontStyle]);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        paint.setTypeface(typeface);
        paint.setColor(KeyboardSettings.customColorEnabled ? KeyboardSettings.textColorCode : textColor);
        invalidateAllKeys();
    }

    private Drawable backgroundOf(Key key) {
        if (key.pressed) {
            return pressedKey;
        }
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_SHIFT:
            case -978903:
                return shiftKey;
            case 32:
                return spaceKey;
            case Keyboard.KEYCODE_DELETE:
            case -2264:
                return backKey;
            case Keyboard.KEYCODE_DONE:
                return enterKey;
            default:
                return key.codes[0] < 0 ? smallKey : normalKey;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Keyboard keyboard = getKeyboard();
        if (normalKey == null || keyboard == null) {
            super.onDraw(canvas);
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (Key key : keyboard.getKeys()) {
            Drawable background = backgroundOf(key);
            background.setBounds(left + key.x, top + key.y, left + key.x + key.width, top + key.y + key.height);
            background.draw(canvas);
            if (key.label != null) {
                String label = labelOf(key);
                paint.setTextSize(key.height * (label.length() > 1 ? 0.3f : 0.45f));
                float baseline = top + key.y + (key.height - paint.ascent() - paint.descent()) / 2;
                canvas.drawText(label, left + key.x + key.width / 2f, baseline, paint);
            } else if (key.icon != null) {
                int x = left + key.x + (key.width - key.icon.getIntrinsicWidth()) / 2;
                int y = top + key.y + (key.height - key.icon.getIntrinsicHeight()) / 2;
                key.icon.setBounds(x, y, x + key.icon.getIntrinsicWidth(), y + key.icon.getIntrinsicHeight());
                key.icon.draw(canvas);
            }
        }
    }

    private String labelOf(Key key) {
        String label = key.label.toString();
        if (isShifted() && label.length() == 1) {
            return label.toUpperCase();
        }
        return label;
    }

    /** True when the keys show capitals: the view is shifted or the layout's letters are upper case. */
    public boolean isCapsLayout() {
        if (isShifted()) {
            return true;
        }
        for (Key key : getKeyboard().getKeys()) {
            if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))
                    && Character.toLowerCase(key.label.charAt(0)) != Character.toUpperCase(key.label.charAt(0))) {
                return Character.isUpperCase(key.label.charAt(0));
            }
        }
        return false;
    }

    private Key keyOf(int primaryCode) {
        for (Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == primaryCode) {
                return key;
            }
        }
        return null;
    }

    /** Shows the preview of the pressed key above it; function keys and space get none. */
    public void showKeyPreview(int primaryCode) {
        Key key = keyOf(primaryCode);
        if (key == null || key.label == null || primaryCode <= 32 || getWindowToken() == null) {
            dismissKeyPreview();
            return;
        }
        if (previewPopup == null) {
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            content.addView(text);
            content.addView(new ImageView(getContext()));
            previewPopup = new PopupWindow(content);
            previewPopup.setTouchable(false);
            previewPopup.setClippingEnabled(false);
        }
        LinearLayout content = (LinearLayout) previewPopup.getContentView();
        TextView text = (TextView) content.getChildAt(0);
        text.setBackground(previewBackground);
        text.setTextColor(paint.getColor());
        text.setTypeface(paint.getTypeface());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, key.height * 0.6f);
        text.setText(labelOf(key));
        text.setLayoutParams(new LinearLayout.LayoutParams(key.width * 3 / 2, key.height));
        ((ImageView) content.getChildAt(1)).setImageDrawable(arrowOf(key));
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] origin = new int[2];
        getLocationInWindow(origin);
        int x = origin[0] + getPaddingLeft() + key.x + (key.width - width) / 2;
        int y = origin[1] + getPaddingTop() + key.y - height;
        if (previewPopup.isShowing()) {
            previewPopup.update(x, y, width, height);
        } else {
            previewPopup.setWidth(width);
            previewPopup.setHeight(height);
            previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    /** The arrow under the preview points at the key: edge keys and wide keys get their own. */
    private Drawable arrowOf(Key key) {
        if (key.width > getWidth() / 4) {
            return wideArrow;
        }
        if (key.x < key.width) {
            return leftArrow;
        }
        if (key.x + 2 * key.width > getKeyboard().getMinWidth()) {
            return rightArrow;
        }
        return middleArrow;
    }

    public void dismissKeyPreview() {
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    /** After the keys change (a new language), the preview is rebuilt for them on the next press. */
    public void updatePreviewWindow() {
        dismissKeyPreview();
        previewPopup = null;
        invalidateAllKeys();
    }

    /** A long press on the space bar opens the language list; other keys behave as usual. */
    @Override
    protected boolean onLongPress(Key key) {
        if (key.codes[0] != 32 || getWindowToken() == null) {
            return super.onLongPress(key);
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new LanguageListAdapter(getContext(), LANGUAGES, this));
        list.setBackground(previewBackground);
        dismissLangPopup();
        langPopup = new PopupWindow(list, getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        langPopup.setOutsideTouchable(true);
        langPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
        return true;
    }

    public void dismissLangPopup() {
        if (langPopup != null && langPopup.isShowing()) {
            langPopup.dismiss();
        }
        langPopup = null;
    }

    /**
     * Records the character keys the finger passes over. Sliding onto a second key makes the touch
     * a swipe: the trace, its last key and the pending flag are left for the service's onRelease,
     * and the key the finger lifts on is not typed on its own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pointerCount = event.getPointerCount();
        Key key = keyAt((int) event.getX() - getPaddingLeft(), (int) event.getY() - getPaddingTop());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                KeyboardSettings.commitBlocked = false;
                KeyboardSettings.swipeTrace = new StringBuilder();
                traceKey = null;
                trace(key);
                break;
            case MotionEvent.ACTION_MOVE:
                if (key != traceKey && trace(key) && KeyboardSettings.swipeTrace.length() > 1) {
                    swiping = true;
                    KeyboardSettings.swipeSuggestionPending = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                KeyboardSettings.commitBlocked = swiping && pointerCount == 1;
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean trace(Key key) {
        if (key == null || key.codes[0] <= 32) {
            return false;
        }
        traceKey = key;
        KeyboardSettings.swipeTrace.append((char) key.codes[0]);
        KeyboardSettings.lastTracedKeyCode = key.codes[0];
        return true;
    }

    private Key keyAt(int x, int y) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return null;
        }
        for (Key key : keyboard.getKeys()) {
            if (key.isInside(x, y)) {
                return key;
            }
        }
        return null;
    }
}
