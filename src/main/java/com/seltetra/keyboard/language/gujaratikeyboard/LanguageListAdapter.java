/*
 * Backs the keyboard's language-picker popup. Each row shows a language name in the asset font,
 * plus a radio mark that is checked when the row's position equals KeyboardSettings.layoutIndex.
 * Touching a row does several things in turn: it writes the selection into KeyboardSettings, saves
 * it to shared preferences and starts a WordLoadTask for the new id. It then refreshes the
 * keyboard and its preview and closes the popup. Rows are recycled through a ViewHolder stored as
 * the view tag.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The list position is the language id stored in layoutIndex. List order must therefore match
 * the ids tested elsewhere, such as in LayoutKeyboard and WordLoadTask.
 */
public class LanguageListAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> languages;
    CustomKeyboardView keyboardView;
    Typeface typeface;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private LayoutInflater inflater;

    public LanguageListAdapter(Context context, ArrayList<String> languages,
                               CustomKeyboardView keyboardView) {

        this.context = context;
        this.languages = languages;
        this.keyboardView = keyboardView;
        // The font is read from assets once per adapter; createFromAsset throws if book.otf is
        // missing.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "book.otf");
        prefs = this.context.getSharedPreferences(KeyboardSettings.prefsName,
                Context.MODE_PRIVATE);
        // One editor is kept and reused for every selection.
        prefsEditor = prefs.edit();

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        return languages.get(position);
    }

    @Override
    public int getCount() {

        return languages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder v;

        if (convertView == null) {

            // Inflated with a null parent, so the layout_* attributes on the item's root are not
            // applied.
            convertView = inflater.inflate(R.layout.keyboard_lang_item,
                    null);

            v = new ViewHolder();

            v.langName = (TextView) convertView
                    .findViewById(R.id.LangName);

            v.radioButton = (RadioButton) convertView
                    .findViewById(R.id.rdo_lang);
            v.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.popup_item_lay);

            // The holder is stored on the row so that a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }

        v.langName.setText(languages.get(position));
        v.langName.setTypeface(typeface);


        // Both branches set the color and the drawable, so a recycled row never keeps the previous
        // row's highlight.
        if (KeyboardSettings.layoutIndex == position) {
            v.langName.setTextColor(Color.parseColor("#2095f2"));
            v.radioButton.setBackgroundResource(R.drawable.lang_check);
        } else {
            v.langName.setTextColor(Color.BLACK);
            v.radioButton.setBackgroundResource(R.drawable.lang_uncheck);
        }


        // A new listener is set on every bind, so the captured position and holder always match
        // the row now shown.
        v.itemLayout.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            public boolean onTouch(View touchedView,
                                   MotionEvent event) {
                switch (event.getAction()) {
                    // Only tints the text; nothing is saved until ACTION_UP.
                    case MotionEvent.ACTION_DOWN:
                        v.langName.setTextColor(Color.parseColor("#2095f2"));
                        break;
                    case MotionEvent.ACTION_UP:
                        // layoutIndex and languageMode both take the position, and the flag
                        // and the language name are then persisted.
                        KeyboardSettings.layoutIndex = KeyboardSettings.languageMode = position;
                        prefsEditor.putInt("flg_lang_change",
                                KeyboardSettings.languageMode);
                        prefsEditor.putString("SelectLangName",
                                languages.get(position));
                        // useApply chooses an asynchronous apply or a blocking commit; the same
                        // flag also chooses the thread-pool executor for the task below.
                        if (KeyboardSettings.useApply) {
                            prefsEditor.apply();
                        } else {
                            prefsEditor.commit();
                        }
                        try {
                            WordLoadTask wordLoadTask = new WordLoadTask(
                                    context, KeyboardSettings.layoutIndex);
                            if (KeyboardSettings.useApply)
                                wordLoadTask.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[0]);
                            else
                                wordLoadTask.execute(new String[0]);
                            // wordsLoaded is set as soon as the task starts, before it finishes;
                            // onPostExecute sets it again.
                            KeyboardSettings.wordsLoaded = true;

                        } catch (Exception loadTaskException) {
                        }

                        KeyboardService.refreshKeyboard();
                        keyboardView.updatePreviewWindow();
                        keyboardView.dismissLangPopup();
                        break;

                }
                // Every event is consumed, so the row gets no click handling. ACTION_MOVE and
                // ACTION_CANCEL do nothing, so a tint set on DOWN stays until the row is bound
                // again.
                return true;
            }
        });
        return convertView;
    }

    static class ViewHolder {


        protected LinearLayout itemLayout;
        protected TextView langName;
        protected RadioButton radioButton;

    }
}
