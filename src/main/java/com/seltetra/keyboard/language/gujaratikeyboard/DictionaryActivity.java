/*
 * Lists keyboard dictionaries and downloads a chosen one over HTTP into the app's dictionaries
 * folder. onCreate lists the files already there as available items, hands the list to a
 * DictionaryAdapter, and starts a ThemeLoadTask with this activity as callback. onAlbumsLoaded
 * then appends each online name that has no .txt file on disk. A tap, through onItemClick or
 * downloadDictionary, runs an AsyncTask that streams the file behind a blocking progress dialog.
 * On success, the task marks the item at the passed index available. The dictionaries list is
 * shared by the adapter and these tasks, so its indexes must match adapter positions.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.keyboard.language.adapter.DictionaryAdapter;
import com.seltetra.keyboard.language.adapter.DictionaryItem;
import com.seltetra.keyboard.language.online.OnlineDictionary;
import com.seltetra.keyboard.language.online.ThemeLoadCallback;
import com.seltetra.keyboard.language.online.ThemeLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class DictionaryActivity extends Activity implements ThemeLoadCallback, AdapterView.OnItemClickListener {
    /**
     * Static reference assigned in onCreate to the most recently created instance of this
     * activity.
     */
    public static DictionaryActivity instance;
    /** Where the word files are downloaded from: <fileHost>/keyboarddictionary/<word>.txt. */
    public static String fileHost = "http://keyboard-files.example";
    /**
     * Built in onCreate over the dictionaries list; calling notifyDataSetChanged on it is how
     * download results and online names reach the screen.
     */
    DictionaryAdapter adapter;
    /**
     * File names in the dictionaries folder as returned by File.list(), extension included, e.g.
     * "words.txt"; onAlbumsLoaded compares each online name plus ".txt" against them.
     */
    String[] downloadedFiles;
    ListView dictionaryList;
    /**
     * Popup labels; their order must match the switch cases in showPopupMenu, where 0 shares the
     * app and 1 opens the store page.
     */
    String[] menuItems = new String[]{"Tell Your Friend", "Rate Us"};

    /**
     * Concatenating with an empty string turns a null text into the string "null" instead of
     * passing null to makeText.
     */
    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), "" + text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the target file for a dictionary name and refuses any name that would land outside
     * the dictionaries folder. Both paths are canonicalised, so a name like "../prefs" resolves to
     * filesDirPath/prefs.txt and throws. Appending the separator keeps a sibling folder such as
     * "dictionaries2" from passing the prefix test. The download tasks catch this IOException and
     * report failure.
     */
    private static File dictionaryFile(String word) throws IOException {
        File base = new File(KeyboardSettings.filesDirPath + "/dictionaries");
        File file = new File(base, word + ".txt");
        if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid dictionary name: " + word);
        }
        return file;
    }

    /**
     * Ignores its argument: every call, true or false, shows the same long toast asking for an
     * internet connection.
     */
    @Override
    public void setLoading(boolean isloading) {
        Toast.makeText(this, "Connect Internet to get more dictionaries Online", Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing but toast when the item is already available. index is the item's position in
     * dictionaries and is what the task marks available on success, so it must refer to this same
     * item.
     */
    public void downloadDictionary(final DictionaryItem item, View view, int index) {
        if (item.available) {
            showToast(item.word + " Dictionary was already downloaded");
            return;
        }
        // The input is the list index, progress is a percent from 0 to 100, and the result says
        // whether a complete file was saved.
        AsyncTask<Integer, Integer, Boolean> download = new AsyncTask<Integer, Integer, Boolean>() {
            Dialog dialog;
            ProgressBar progressBar;
            // Copied from the execute argument in doInBackground and read later in onPostExecute
            // on the UI thread.
            int position = 0;

            @Override
            protected Boolean doInBackground(Integer... integers) {
                this.position = integers[0];
                FileOutputStream output = null;
                InputStream input = null;
                HttpURLConnection connection = null;
                File file = null;
                try {
                    // new URL throws MalformedURLException before any local file is opened, so
                    // that catch has no partial file to remove.
                    connection = (HttpURLConnection) new URL(fileHost + "/keyboarddictionary/" + item.word + ".txt").openConnection();
                    // Asks for an uncompressed body so getContentLength describes the bytes
                    // actually read, keeping the percent below meaningful.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    // Any status other than 200 returns false before the local file is opened, so
                    // nothing on disk is written or truncated.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Boolean failure = Boolean.valueOf(false);
                        if (connection != null) {
                            connection.disconnect();
                        }
                        return failure;
                    }
                    // This is -1 when the server sends no length; progress is then never published
                    // and the bar keeps its starting value.
                    int fileLength = connection.getContentLength();
                    input = connection.getInputStream();
                    // Opened in overwrite mode. file is assigned inside the expression so the
                    // catch blocks can tell whether a partial file exists.
                    output = new FileOutputStream(file = dictionaryFile(item.word), false);
                    byte[] data = new byte[4096];
                    long total = 0;
                    // a cancelled download still releases its streams, drops its file, then reports failure
                    boolean cancelled = false;
                    while (true) {
                        // read blocks until it gets data, end of stream (-1) or an error.
                        // Cancellation is checked only after a read returns data, so the chunk
                        // read at that moment is not written.
                        int count = input.read(data);
                        if (count == -1) {
                            break;
                        } else if (isCancelled()) {
                            Log.i("DownloadTask", "Cancelled");
                            input.close();
                            cancelled = true;
                            break;
                        } else {
                            total += count;
                            if (fileLength > 0) {
                                // The multiplication is done in long, so large files do not
                                // overflow int. For example, total 2048 of fileLength 8192 gives
                                // 100*2048/8192 = 25 percent.
                                publishProgress(new Integer[]{Integer.valueOf((int) ((100 * total) / fileLength))});
                            }
                            output.write(data, 0, count);
                        }
                    }
                    // If closing the output fails, the saved file cannot be counted as complete,
                    // so it is deleted and false is returned.
                    try {
                        output.close();
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        file.delete();
                        return Boolean.valueOf(false);
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (cancelled) {
                        file.delete();
                    }
                    return Boolean.valueOf(!cancelled);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Boolean failure = Boolean.valueOf(false);
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    return failure;
                } catch (IOException e) {
                    e.printStackTrace();
                    Boolean failure = Boolean.valueOf(false);
                    if (file != null) {
                        file.delete();
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    return failure;
                } catch (Throwable error) {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    throw error;
                }
            }

            @Override
            protected void onPreExecute() {
                // Full-screen translucent dialog. setCancelable(false) keeps back presses from
                // closing it, so it stays up until onPostExecute.
                this.dialog = new Dialog(DictionaryActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                this.dialog.setCancelable(false);
                View loaderView = DictionaryActivity.this.getLayoutInflater().inflate(R.layout.dict_loading_dialog, null);
                this.progressBar = loaderView.findViewById(R.id.circle_progress);
                this.dialog.setContentView(loaderView);
                this.dialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Runs on the UI thread with the percent computed in doInBackground.
                this.progressBar.setProgress(values[0].intValue());
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Skips dismissing once the activity is destroyed; the list update below still
                // runs.
                if (!DictionaryActivity.this.isDestroyed()) {
                    this.dialog.dismiss();
                }
                if (result.booleanValue()) {
                    // Marks the entry by its stored index, not by item, so the entry at that
                    // position in dictionaries must still be the one that was downloaded.
                    DictionaryActivity.this.dictionaries.get(this.position).available = true;
                    DictionaryActivity.this.adapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        };
        // With useApply, the task runs on the shared thread pool, so several downloads can run at
        // once. Plain execute queues tasks one after another on the default executor.
        if (KeyboardSettings.useApply) {
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(index)});
        } else {
            download.execute(new Integer[]{Integer.valueOf(index)});
        }
    }

    /**
     * Backing list for the adapter: files found on disk come first, then online names appended by
     * onAlbumsLoaded; the download tasks index into it.
     */
    ArrayList<DictionaryItem> dictionaries = new ArrayList();

    @SuppressLint("NewApi")
    public void showPopupMenu(final Context context, ImageButton view){
        LayoutInflater layoutInflater
                = (LayoutInflater)getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popupdialog, null);
        final ListView list = popupView.findViewById(R.id.listView1);
        ArrayAdapter menuAdapter = new ArrayAdapter(getApplicationContext(),R.layout.menu_list_items_green,R.id.textdata,menuItems);
        list.setAdapter(menuAdapter);
        // A focusable popup sized to its content, so the list can take taps. It is anchored below
        // view with x and y offsets from dimension resources.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT,true);

        // A background is set because older platform versions dismiss a PopupWindow on an outside
        // touch only when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
        popupWindow.showAsDropDown(view, (int) getResources().getDimension(R.dimen.popup_x), (int) getResources().getDimension(R.dimen.popup_y));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                switch (position){

                    case 0:
                        // Any failure to show the share chooser is swallowed, and the popup is
                        // still dismissed afterwards.
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n");
                            startActivity(Intent.createChooser(shareIntent, "Choose one"));
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        // Tries the store app first; if no activity handles market: URIs, the web
                        // listing opens instead.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                        break;
                    // A position outside the two menu items returns without dismissing the popup.
                    default:
                        return;

                }
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onThemesLoaded(ArrayList<OnlineDictionary> themes) {

    }

    @Override
    public void onAlbumsLoaded(String[] albums) {
        // Copied into a list for contains lookups; the names come from the files found in
        // onCreate.
        ArrayList<String> downloaded = new ArrayList<String>(Arrays.asList(this.downloadedFiles));
        // Each online name without a matching .txt on disk is appended as not available. Names
        // already downloaded are skipped because onCreate listed them, while a name repeated in
        // albums is appended once per occurrence.
        for (String s : albums) {
            if (!downloaded.contains(s + ".txt")) {
                this.dictionaries.add(new DictionaryItem(s, false));
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_load_dictionary_green);

        // Loaded from the app's assets and applied to both header texts.
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "heavy.otf");
        TextView text = (TextView) findViewById(R.id.textHeader);
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        text.setTypeface(typeface);
        textView1.setTypeface(typeface);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictionaryActivity.this.onBackPressed();
            }
        });
        final ImageButton info=(ImageButton)findViewById(R.id.btnkeyboardSetting);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupMenu(getApplicationContext(),info);
            }
        });
        this.dictionaryList = (ListView) findViewById(R.id.listView1);
        // Each name found in the dictionaries folder becomes an available item, with ".txt"
        // removed.
        this.downloadedFiles = new File(KeyboardSettings.filesDirPath + "/dictionaries").list();
        instance = this;
        for (String withExtension : this.downloadedFiles) {
            this.dictionaries.add(new DictionaryItem(withExtension.replace(".txt", ""), true));
        }
        this.adapter = new DictionaryAdapter(this, this.dictionaries);
        this.dictionaryList.setAdapter(this.adapter);
        // Passes this activity as the ThemeLoadCallback for the online lookup; as with the
        // downloads, useApply picks the executor.
        if (KeyboardSettings.useApply) {
            new ThemeLoadTask(this, "com.mykeyboard.seltetra", "dictionary").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new ThemeLoadTask(this, "com.mykeyboard.seltetra", "dictionary").execute(new Void[0]);
        }
    }

    @Override
    protected void onDestroy() {
        // Only a request for a collection; the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fetched through the adapter. position is then passed to the task as the dictionaries
        // index to mark available.
        DictionaryItem dictionary = (DictionaryItem) parent.getItemAtPosition(position);
        if (dictionary.available) {
            showToast(dictionary.word + " Dictionary was already downloaded");
            return;
        }
        // Same download steps as downloadDictionary, reading the word from dictionary instead of
        // item.
        AsyncTask<Integer, Integer, Boolean> download = new AsyncTask<Integer, Integer, Boolean>() {
            Dialog dialog;
            ProgressBar progressBar;
            int position = 0;

            @Override
            protected Boolean doInBackground(Integer... integers) {
                this.position = integers[0];
                FileOutputStream output = null;
                InputStream input = null;
                HttpURLConnection connection = null;
                File file = null;
                try {
                    // dictionary is effectively final, which lets the anonymous task read it from
                    // the background thread.
                    connection = (HttpURLConnection) new URL(fileHost + "/keyboarddictionary/" + dictionary.word + ".txt").openConnection();
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Boolean failure = Boolean.valueOf(false);
                        if (connection != null) {
                            connection.disconnect();
                        }
                        return failure;
                    }
                    int fileLength = connection.getContentLength();
                    input = connection.getInputStream();
                    // Overwrite mode; dictionaryFile checks the name before any bytes are written.
                    output = new FileOutputStream(file = dictionaryFile(dictionary.word), false);
                    byte[] data = new byte[4096];
                    long total = 0;
                    // a cancelled download still releases its streams, drops its file, then reports failure
                    boolean cancelled = false;
                    while (true) {
                        int count = input.read(data);
                        if (count == -1) {
                            break;
                        } else if (isCancelled()) {
                            Log.i("DownloadTask", "Cancelled");
                            input.close();
                            cancelled = true;
                            break;
                        } else {
                            total += count;
                            if (fileLength > 0) {
                                // Long arithmetic again, e.g. total 250 of a 1000-byte file gives
                                // 25 percent.
                                publishProgress(new Integer[]{Integer.valueOf((int) ((100 * total) / fileLength))});
                            }
                            output.write(data, 0, count);
                        }
                    }
                    try {
                        output.close();
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        file.delete();
                        return Boolean.valueOf(false);
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (cancelled) {
                        file.delete();
                    }
                    return Boolean.valueOf(!cancelled);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Boolean failure = Boolean.valueOf(false);
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    return failure;
                } catch (IOException e) {
                    e.printStackTrace();
                    Boolean failure = Boolean.valueOf(false);
                    if (file != null) {
                        file.delete();
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    return failure;
                } catch (Throwable error) {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException closeError) {
                            return Boolean.valueOf(false);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    throw error;
                }
            }

            @Override
            protected void onPreExecute() {
                this.dialog = new Dialog(DictionaryActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                this.dialog.setCancelable(false);
                View loaderView = DictionaryActivity.this.getLayoutInflater().inflate(R.layout.dict_loading_dialog, null);
                this.progressBar = loaderView.findViewById(R.id.circle_progress);
                this.dialog.setContentView(loaderView);
                this.dialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                this.progressBar.setProgress(values[0].intValue());
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The dialog dismiss is skipped after destruction, but a successful result still
                // updates the list.
                if (!DictionaryActivity.this.isDestroyed()) {
                    this.dialog.dismiss();
                }
                if (result.booleanValue()) {
                    DictionaryActivity.this.dictionaries.get(this.position).available = true;
                    DictionaryActivity.this.adapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        };
        // Executor choice follows useApply, as in downloadDictionary.
        if (KeyboardSettings.useApply) {
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(position)});
        } else {
            download.execute(new Integer[]{Integer.valueOf(position)});
        }
    }
}
