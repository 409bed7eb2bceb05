/*
 * Loads either the theme list or one category's URL list in the background and reports to the
 * activity that started it. Connectivity is sampled once, in the constructor, and the boolean
 * passed from doInBackground to onPostExecute picks the callback: true means themes, false means
 * URLs.
 */
package com.seltetra.keyboard.language.online;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;

public class ThemeLoadTask extends AsyncTask<Void, Void, Boolean> {

    Activity activity;
    boolean connected;
    ThemeLoadCallback listener;
    ArrayList<OnlineDictionary> themes;
    String[] urls;
    String category = null;
    String subcategory = null;

    public ThemeLoadTask(Activity activity, String category, String subcategory) {
        this.activity = activity;
        connected = isNetworkConnected();
        // The cast throws ClassCastException unless the activity implements ThemeLoadCallback.
        listener = (ThemeLoadCallback) activity;
        this.category = category;
        this.subcategory = subcategory;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A Looper is prepared only when the worker thread has none, because calling
        // Looper.prepare twice on one thread throws.
        if (Looper.myLooper() == null)
            Looper.prepare();
        if (connected) {
            if (category != null && subcategory != null) {
                urls = new ThemeWebService().fetchThemeUrls(category, subcategory);
                // With both category and subcategory the URLs are fetched; with only a category,
                // false is returned while urls is still null, so onAlbumsLoaded receives null.
                return false;
            } else if (category != null) {
                return false;
            }
            themes = new ThemeWebService().fetchOnlineThemes(activity);
            return true;
        }
        return false;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (connected) {
            if (!result) {
                listener.onAlbumsLoaded(urls);
            } else {
                listener.onThemesLoaded(themes);
            }

        } else {
            // When offline, only setLoading(false) is called.
            listener.setLoading(connected);
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }
}
