package com.gc.materialdesign.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stands in for com.gc.materialdesign.utils.OnOperItemClickL (not served here): hears a tap on an
 * item of a NormalListDialog.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
