/*
 * Shows a grid of downloadable keyboard themes and installs the one the user taps. onCreateView
 * reads the screen size and preferences, then a plain thread fetches the theme list from
 * ThemeWebService and hands it to onThemesLoaded on the UI thread, which binds it to the grid. A
 * tap sets themeName and zipPath and starts ThemeDownloadTask, which saves the zip and, on
 * success, starts ThemeUnzipTask. That task extracts into the theme directory, records the name in
 * preferences and opens the apply screen. Both tasks read the fragment's zipPath, extractDir,
 * themeName and the single shared progressDialog field rather than task parameters.
 */
package com.seltetra.keyboard.language.online;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltetra.keyboard.language.gujaratikeyboard.ApplyDownloadedSingleThemeActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.NetworkChecker;
import com.seltetra.keyboard.language.gujaratikeyboard.R;
import com.seltetra.keyboard.language.gujaratikeyboard.ThemeNames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Acts as its own ThemeLoadCallback and grid click listener; setLoading and onAlbumsLoaded do
 * nothing here.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OnlineThemeFragment2 extends Fragment implements ThemeLoadCallback, AdapterView.OnItemClickListener {

    /**
     * Themes currently in the grid; onItemClick looks items up by grid position, so this must be
     * the same list the adapter shows, which onThemesLoaded ensures by building the adapter on it.
     */
    ArrayList<OnlineDictionary> onlineThemes = new ArrayList<OnlineDictionary>();
    ThemePreviewAdapter adapter;
    private ProgressDialog progressDialog;

    View rootView;
    /**
     * Shared with both tasks: zipPath ends up as the downloaded archive's file path, while
     * extractDir stays the folder the archive is extracted into.
     */
    String zipPath = KeyboardSettings.themeDirectory;
    String extractDir = KeyboardSettings.themeDirectory;
    String themeName = "";
    GridView gridView;
    /**
     * Screen size in pixels, set in onCreateView and used only to pick the grid spacing.
     */
    int screenWidth;
    int screenHeight;
    SharedPreferences prefs;
    /**
     * Editor created once in onCreateView and kept for the fragment's life; ThemeUnzipTask saves
     * the installed-theme set through it.
     */
    SharedPreferences.Editor prefsEditor;
    private String prefsName = "THEME_PREFS";

    /**
     * Reads the active network through the static ListThemeActivity.current, so that activity must
     * already be set; having no active network counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) ListThemeActivity.current.getSystemService(ListThemeActivity.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from the download task's onPostExecute on the UI thread, after the download dialog
     * was dismissed; the non-cancelable spinner stored in progressDialog is dismissed by
     * ThemeUnzipTask.onPostExecute.
     */
    public void startExtraction() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please Wait...Extracting zip file ... ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Both branches run the same task; the arguments in the else branch are not read, because
        // doInBackground takes zipPath and extractDir from the fragment fields.
        if (KeyboardSettings.useApply) {
            new ThemeUnzipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ThemeUnzipTask().execute(zipPath, extractDir);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onThemesLoaded(ArrayList<OnlineDictionary> themes) {
        onlineThemes = themes;
        gridView = (GridView) rootView.findViewById(R.id.gridView1);
        // Spacing changes only on large screens, and both tests are strict: 1080x2040 passes,
        // while a screen exactly 1000 pixels wide fails.
        if (screenWidth > 1000 && screenHeight > 1900) {
            gridView.setHorizontalSpacing(KeyboardSettings.dpToPx(getActivity().getApplicationContext(), -8));
            gridView.setVerticalSpacing(KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 18));
        }

        // The adapter gets the same list instance as onlineThemes, so grid positions line up with
        // the lookups in onItemClick.
        adapter = new ThemePreviewAdapter(ListThemeActivity.current, onlineThemes);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onAlbumsLoaded(String[] albums) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.online_freg_green, container, false);
        // Preferences come from the hosting list activity; prefsEditor is created here once and
        // reused after each install.
        prefs = ListThemeActivity.current.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        DisplayMetrics metrics = getActivity().getResources()
                .getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The fetch runs off the UI thread because the SOAP call blocks on the network; when
        // offline nothing is posted and the grid stays empty.
        new Thread(new Runnable()

                       {
                           @Override
                           public void run() {
                               if (isNetworkConnected()) {
                                   final ArrayList<OnlineDictionary> themes = new ThemeWebService()
                                           .fetchOnlineThemes(getActivity());

                                   // Grid and adapter changes must happen on the UI thread, so the
                                   // result is handed back through runOnUiThread.
                                   ListThemeActivity.current.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {

                                           onThemesLoaded(themes);
                                       }
                                   });
                               }
                           }
                       }

        ).

                start();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Both paths are reset first; otherwise zipPath would still end with the previous tap's
        // file name and the new suffix would be appended after it. Example: theme directory D and
        // theme Blue give zipPath D + "Blue.zip" and extractDir D.
        extractDir = zipPath = KeyboardSettings.themeDirectory;
        themeName = onlineThemes.get(position).name;
        String zipUrl = onlineThemes.get(position).zipUrl;
        zipPath += themeName + ".zip";
        // The task downloads from the URL given to its constructor, so neither branch passes
        // arguments; useApply only chooses the thread-pool executor.
        if (KeyboardSettings.useApply) {
            new ThemeDownloadTask(zipUrl)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ThemeDownloadTask(zipUrl).execute();
        }
    }

    /**
     * Downloads one theme zip to zipPath under a percentage dialog. doInBackground reports the
     * outcome by setting result to "true" or "false" and returning null, and onPostExecute reads
     * that field rather than its argument.
     */
    class ThemeDownloadTask extends AsyncTask<String, String, String> {
        String url;
        String result = "";

        public ThemeDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {
            int count;

            try {

                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(zipPath);

                byte data[] = new byte[1024];

                long total = 0;

                // The percentage uses long math, total*100/fileLength: 51200 of 102400 bytes gives
                // 50. An unknown length of -1 gives negative values, and a zero length throws
                // ArithmeticException, which the catch below turns into a failed download.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(String.valueOf((int) ((total * 100)
                            / fileLength)));
                    output.write(data, 0, count);

                    // Connectivity is checked again after every chunk of up to 1024 bytes. On loss
                    // the partial zip is removed and the thrown IOException lands in the catch,
                    // giving result "false".
                    NetworkChecker networkChecker = NetworkChecker.getInstance(ListThemeActivity.current);
                    if (!networkChecker.isOnline(ListThemeActivity.current)) {
                        progressDialog.dismiss();
                        // delete zip file from SD card
                        try {
                            File file = new File(zipPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                        }
                        throw new IOException("Network lost during the download");
                    }
                }

                output.close();
                input.close();
                // Reached only after the read loop hits end of stream and both streams close
                // without error.
                result = "true";
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a connection error or a storage error,
                // maps to "false".
                result = "false";
            }
            return null;

        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            // Success hands off to extraction; failure shows a toast and deletes whatever part of
            // the zip was written.
            if (result.equalsIgnoreCase("true")) {
                startExtraction();

            } else {
                Toast.makeText(ListThemeActivity.current, "Could not download " + themeName + " Theme.", Toast.LENGTH_LONG).show();
                // delete zip file from SD card
                try {
                    File file = new File(zipPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // Parses back the percentage string published by doInBackground and shows it on the
            // horizontal bar created in onPreExecute.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download and replaces the shared progressDialog
            // with a non-cancelable horizontal bar naming the current themeName.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Downloading " + themeName + " Theme...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Extracts the downloaded zip in two passes over the same archive. The first pass checks each
     * entry's path, records the top folder and creates directories and empty files; ZipExtractor
     * then writes the contents. Any exception, including an entry outside the target, makes the
     * result false.
     */
    private class ThemeUnzipTask extends AsyncTask<String, Void, Boolean> {
        // the archive's top folder, which the theme is extracted into
        String themeFolder = "";

        @Override
        protected Boolean doInBackground(String... params) {

            String zipFile = zipPath;
            String location = extractDir;
            try (ZipFile archive = new ZipFile(zipFile)) {

                // enumarate through the element in zipfile
                Enumeration<?> entries = archive.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    String name = zipEntry.getName();
                    // Each entry containing a slash overwrites themeFolder with the text before
                    // its first slash, so after the loop it holds the value from the last such
                    // entry; "blue/bg.png" gives "blue".
                    if (name.contains("/")) themeFolder = name.substring(0, name.indexOf('/'));

                    File file = new File(location, name);
                    // Canonical paths resolve ".." segments, so an entry such as "../x" that lands
                    // outside location fails here and aborts the whole extraction.
                    if (!isInsideDirectory(new File(location, ""), file)) {
                        throw new IOException("Entry is outside of the target dir: " + name);
                    }
                    if (zipEntry.isDirectory()) {
                        // if its a directory, create it
                        ensureDirectory(file);

                        continue;
                    } else {
                        // A file listed before its folder entry still gets its parent created.
                        if (!file.getParentFile().exists()) {
                            ensureDirectory(file.getParentFile());
                        }
                    }
                    InputStream is = new BufferedInputStream(
                            archive.getInputStream(zipEntry));

                    // only creates the file; its data is written by ZipExtractor below
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream dest = new BufferedOutputStream(fos);

                    dest.flush();
                    dest.close();
                    is.close();

                }

                // The second pass writes the actual bytes, and its boolean becomes the task
                // result.
                return new ZipExtractor(zipPath, extractDir).unzip();
            } catch (Exception e) {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {

            progressDialog.dismiss();

            if (result) {
                // delete zip file from SD card
                try {
                    File file = new File(zipPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                }
                // The name is added only if absent, so reinstalling a theme does not duplicate it
                // in the shared list.
                if (!ThemeNames.themeNameList.contains(themeName)) {
                    ThemeNames.themeNameList.add(themeName);
                }
                Toast.makeText(
                        getActivity(),
                        "Successfully Download " + themeName
                                + " Theme.", Toast.LENGTH_LONG).show();
                // The whole list is copied into a fresh set stored under "allthemeName", replacing
                // the earlier set; useApply picks the asynchronous apply over the blocking commit.
                Set<String> all = new HashSet<>();
                all.addAll(ThemeNames.themeNameList);
                prefsEditor.putStringSet("allthemeName", all);
                if (KeyboardSettings.useApply) prefsEditor.apply();
                else prefsEditor.commit();
                Intent applyIntent = new Intent(getActivity(),
                        ApplyDownloadedSingleThemeActivity.class);
                // The list holds at most one path, since folder names in one directory are unique
                // and only the one equal to themeFolder is added; the apply screen gets that
                // theme's PNG path and the list activity is then closed.
                ArrayList<String> themePaths = findExtractedThemePaths();
                applyIntent.putExtra("packName", themePaths.get(themePaths.size() - 1));
                applyIntent.putExtra("frmDownload", true);
                startActivity(applyIntent);
                ListThemeActivity.current.finish();

            } else {
                // File.delete returns false when the zip is already gone, so no existence check is
                // needed here.
                new File(zipPath).delete();
                Toast.makeText(ListThemeActivity.current, "Could not install " + themeName + " Theme.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Appending the separator stops a sibling from passing the prefix test: with base
         * "/a/themes/", the path "/a/themes2/x" fails.
         */
        private boolean isInsideDirectory(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        /**
         * A failed mkdirs throws RuntimeException, which doInBackground's catch turns into a false
         * result.
         */
        private void ensureDirectory(File f) {
            if (!f.exists()) {
                boolean success = f.mkdirs();
                if (!success) {
                    throw new RuntimeException("Can not create dir " + f);
                }
            }
        }

        /**
         * Looks in the theme directory for the folder named themeFolder and returns the expected
         * preview path inside it, so folder "blue" gives D/blue/blue.png. The PNG itself is not
         * checked, and a missing theme directory yields an empty list.
         */
        private ArrayList<String> findExtractedThemePaths() {
            ArrayList<String> themePaths = new ArrayList<>();
            File extractedThemeDir = new File(KeyboardSettings.themeDirectory);
            if (extractedThemeDir.exists() && extractedThemeDir.isDirectory()) {
                File files[] = extractedThemeDir.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (file.getName().equals(themeFolder)) {
                            themePaths.add(extractedThemeDir.getAbsolutePath() + "/" + file.getName() + "/" + file.getName() + ".png");
                        }
                    }
                }
            }
            return themePaths;
        }


    }
}
