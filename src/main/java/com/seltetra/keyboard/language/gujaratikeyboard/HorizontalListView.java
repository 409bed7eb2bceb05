/*
 * Lays out every adapter item at once as a child, in one row, and scrolls by shifting those
 * children by a pixel offset rather than by View scrolling. A data change sets dataChanged, and
 * the next onLayout rebuilds all children from the adapter, places them at their row position
 * minus offset and derives maxOffset. scrollTo clamps the offset to 0..maxOffset and moves the
 * children by the difference. Touches reach the gesture detector through dispatchTouchEvent: drags
 * call scrollTo, flings run the Scroller that computeScroll follows, and taps find the child under
 * the finger.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's views out in one row, left to right, with an optional divider
 * between them. It scrolls sideways by drag or fling, and a tap on an item reaches the
 * OnItemClickListener. Its XML attributes are those of StyleAttrs: fadingEdgeLength, divider,
 * requiresFadingEdge and dividerWidth.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * The bit of the requiresFadingEdge attribute value that turns the horizontal fading edge on.
     */
    private static final int REQUIRES_HORIZONTAL_FADING_EDGE = 0x1000;

    private ListAdapter adapter;
    private Drawable divider;
    private int dividerWidth;
    /** How far the row is scrolled, in pixels from its left end. */
    private int offset;
    /**
     * Largest allowed offset, set by onLayout; 0 when the whole row fits.
     */
    private int maxOffset;
    /**
     * Starts true so the first layout builds the children.
     */
    private boolean dataChanged = true;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // A dropped data set also returns the row to its left end before the rebuild.
            offset = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch holds the row; returning true keeps the
                // detector reporting the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // shows items further right.
                scrollTo(offset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the offset grows opposite to the finger; the
                // fling stays within 0..maxOffset.
                scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Child i is adapter position i, since onLayout adds every item in order. A tap in
                // a divider gap hits no child and is not consumed.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.attrIds);
            // Without the attribute the view keeps its default fading edge length.
            if (a.hasValue(0)) {
                setFadingEdgeLength(a.getDimensionPixelSize(0, 0));
            }
            setDivider(a.getDrawable(1));
            setHorizontalFadingEdgeEnabled((a.getInt(2, 0) & REQUIRES_HORIZONTAL_FADING_EDGE) != 0);
            if (a.hasValue(3)) {
                setDividerWidth(a.getDimensionPixelSize(3, 0));
            }
            a.recycle();
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left end and is rebuilt on the next layout.
        offset = 0;
        observer.onChanged();
    }

    /** Sets the drawable between items; its own width is used until setDividerWidth says otherwise. */
    public void setDivider(Drawable divider) {
        this.divider = divider;
        if (divider != null && divider.getIntrinsicWidth() > 0) {
            dividerWidth = divider.getIntrinsicWidth();
        }
        requestLayout();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no exact height, the row is as tall as the first item plus padding: a 40 px item
        // with 4 px padding on each side asks for 48, which resolveSize can cut to an at-most
        // limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && !adapter.isEmpty()) {
            View first = adapter.getView(0, null, this);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(),
                    resolveSize(first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            removeAllViewsInLayout();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without their own params wrap their width and fill the height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A fixed width in the item's params is kept exactly; otherwise the item takes its
            // natural width.
            int widthSpec = child.getLayoutParams().width >= 0
                    ? MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Children are placed already shifted by the offset, so a layout keeps the current
            // scroll position.
            child.layout(x - offset, getPaddingTop(), x - offset + child.getMeasuredWidth(), getPaddingTop() + height);
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // Row end less the last divider, plus right padding, less the view width: three 100 px
        // items with 10 px dividers and no padding end at 320, so a 200 px view gives 120.
        maxOffset = Math.max(0, x - dividerWidth + getPaddingRight() - (right - left));
        // After the data shrinks, the offset is pulled back so the row does not end short of the
        // right edge.
        if (offset > maxOffset) {
            scrollTo(maxOffset);
        }
    }

    private void scrollTo(int newOffset) {
        newOffset = Math.max(0, Math.min(newOffset, maxOffset));
        // Children move opposite to the offset change: raising the offset by 30 moves each child
        // 30 px left.
        int dx = offset - newOffset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation frame moves the row to the Scroller's position and asks for another
            // frame until the fling ends.
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider != null && dividerWidth > 0) {
            // Dividers fill the gap right of each child but the last, at that child's height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + dividerWidth, child.getBottom());
                divider.draw(canvas);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see the event first; the detector still sees every event, so a drag that starts
        // on an item scrolls the row.
        boolean handled = super.dispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }
}
