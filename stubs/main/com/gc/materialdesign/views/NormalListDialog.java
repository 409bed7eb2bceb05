package com.gc.materialdesign.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.utils.OnOperItemClickL;

/**
 * Stands in for com.gc.materialdesign.views.NormalListDialog (not served here): a dialog with a
 * coloured title bar over a list of items; a tap on an item reaches the OnOperItemClickL. The
 * dialog does not close itself on a tap: the listener dismisses it.
 */
public class NormalListDialog extends Dialog {
    private final TextView titleView;
    private OnOperItemClickL itemClickListener;

    public NormalListDialog(Context context, String[] items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.DKGRAY);
        titleView.setTextSize(18);
        titleView.setVisibility(View.GONE);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onOperItemClick(parent, view, position, id);
                }
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(titleView);
        content.addView(list);
        setContentView(content);
    }

    public NormalListDialog title(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public NormalListDialog titleBgColor(int color) {
        titleView.setBackgroundColor(color);
        return this;
    }

    /**
     * The callers name their animations with plain strings that select nothing more specific, so
     * any name turns on the platform's dialog window animation (fade in and out).
     */
    public NormalListDialog showAnim(String animation) {
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        return this;
    }

    /** As showAnim: the platform's dialog window animation plays on dismiss. */
    public NormalListDialog dismissAnim(String animation) {
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        this.itemClickListener = listener;
    }
}
