/*
 * Shows the theme grid and applies the theme the user taps. Each onResume re-reads the saved
 * selection from THEME_PREFS and starts a LocalThemeLoadTask. That task lists the asset albums and
 * the theme folders on disk in the background, binds a ThemeAdapter and becomes the grid's click
 * listener. A tapped asset theme is handled after a 2 s progress dialog: it opens
 * ApplySingleThemeActivity, or calls confirmThemeChange when an override flag is set. Every
 * preference write goes through the single prefsEditor made in onCreateView.
 */
package com.seltetra.keyboard.language.online;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.seltetra.keyboard.language.gujaratikeyboard.ApplyDownloadedSingleThemeActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.ApplySingleThemeActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardService;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid of the built-in asset themes followed by theme folders found under
 * KeyboardSettings.themeDirectory. Tapping an asset theme applies it, and asks for confirmation
 * first when a photo or background colour override is active.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OnlineThemeFragment extends Fragment
{
    View         rootView;
    GridView     gridView;
    ProgressDialog progressDialog;
    /**
     * Passed to ThemeAdapter as the current selection. It holds an asset URL built from
     * folderName, the saved packName for an online theme, or "Static Selected" when a static theme
     * is active.
     */
    String     selectedTheme;
    private String prefsName  = "THEME_PREFS";
    ThemeAdapter adapter;
    /**
     * One editor shared by every save in this class. Values put in one method are written by
     * whichever apply() or commit() runs next.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences            prefs;
    boolean                onlineSelected;
    /**
     * Asset folder names from the latest listing; onItemClick indexes it by grid position.
     */
    String[] albumNames;
    /**
     * Kept in a field because confirmThemeChange's dialog buttons read it after that method has
     * returned.
     */
    int      selectedPosition;
    /**
     * Display size in pixels, read in onCreateView to choose the grid spacing.
     */
    int screenWidth, screenHeight;
    /**
     * Filled by LocalThemeLoadTask on a worker thread, then read by the adapter and the click handler.
     * Asset entries are added first, so an asset item's grid position is also its index in
     * albumNames.
     */
    ArrayList<ThemeItem> themes = new ArrayList<>();

    /**
     * Reads the assets through the static ListThemeActivity.current, so that activity must be set
     * when a load runs.
     */
    private String[] listAssetFolder(String path) throws IOException
    {
        return ListThemeActivity.current.getAssets().list(path);
    }

    @Override
    public void onResume()
    {
        // A new list for each reload: a load still running or an adapter still bound keeps its own.
        if (themes != null)
        {
            themes = new ArrayList<>();
        }
        // prefs is created only in onCreateView; without it the previous selection is kept.
        if (prefs != null)
        {
            selectedTheme = prefs.getString("selectedTheme", "0diwali");
            onlineSelected = prefs.getBoolean("onlineThemeSelected", false);

            if (!onlineSelected)
            {
                selectedTheme = "file:///android_asset/albums/" + prefs.getString("folderName", "0diwali") + ".png";
            }
            else
            {
                selectedTheme = prefs.getString("packName", ListThemeActivity.current.getPackageName());
            }

            KeyboardSettings.isStaticTheme = prefs.getBoolean("staticTheme", false);
        }

        // With useApply the load runs on AsyncTask's parallel pool. Otherwise it runs on the
        // serial executor, where it waits behind any other task started with execute().
        if (KeyboardSettings.useApply)
        {
            new LocalThemeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        else
        {
            new LocalThemeLoadTask().execute(new String[0]);
        }

        super.onResume();
    }

    private void dismissProgress()
    {
        // Exceptions are swallowed so the delayed dismiss cannot crash once the window has gone.
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (final Exception e)
        {

        }
    }

    private void showProgress()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Applying theme...");
        // Not cancelable, so the dialog stays up for the whole delay set in onItemClick.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * One instance per onResume. It is also the grid's click listener, so taps resolve against the
     * list this load built and not against a newer one still loading.
     */
    private class LocalThemeLoadTask extends AsyncTask<String, Void, ArrayList<ThemeItem>> implements AdapterView.OnItemClickListener
    {
        // The list this load fills, binds and serves clicks from, taken when onResume starts it.
        final ArrayList<ThemeItem> themes = OnlineThemeFragment.this.themes;

        @Override
        protected ArrayList<ThemeItem> doInBackground(final String... params)
        {
            ListThemeActivity.current.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            ListThemeActivity.current.getPackageName();

            try
            {
                // Stored on the fragment rather than the task, so onItemClick reads the names from
                // the most recent listing.
                albumNames = listAssetFolder("albums");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            for (int i = 0; i < albumNames.length; i++)
            {
                themes.add(new ThemeItem("file:///android_asset/albums/" + albumNames[i], true));
            }

            // Both helpers scan themeDirectory; the count only decides whether the list is built.
            if (countCustomThemes() > 0)
            {
                ArrayList<String> customPaths = listCustomThemes();

                for (int i = 0; i < customPaths.size(); i++)
                {
                    themes.add(new ThemeItem(customPaths.get(i), false));
                }
            }

            return themes;
        }

        /**
         * Builds one path per subdirectory as <dir>/<name>/<name>.png, so a folder named blue
         * gives .../blue/blue.png. Plain files are skipped, and the png itself is not checked for
         * existence.
         */
        private ArrayList<String> listCustomThemes()
        {
            final ArrayList<String> themePaths = new ArrayList<>();
            final File dir           = new File(KeyboardSettings.themeDirectory);

            if (dir.exists() && dir.isDirectory())
            {
                final File[] childs = dir.listFiles();

                for (File child : childs)
                {
                    if (child.isDirectory())
                    {
                        themePaths.add(dir.getAbsolutePath() + "/" + child.getName() + "/" + child.getName() + ".png");
                        Log.e("theme path:", themePaths.toString());
                    }
                }
            }

            return themePaths;
        }

        /**
         * Counts subdirectories only, and returns 0 when themeDirectory is missing or is not a
         * directory.
         */
        public int countCustomThemes()
        {
            int   themeCount = 0;
            final File dir           = new File(KeyboardSettings.themeDirectory);

            if (dir.exists() && dir.isDirectory())
            {
                final File[] childs = dir.listFiles();

                for (File child : childs)
                {
                    if (child.isDirectory())
                    {
                        themeCount++;
                    }
                }
            }

            return themeCount;
        }

        @Override
        protected void onPostExecute(final ArrayList<ThemeItem> result)
        {
            // A static theme overrides the key read in onResume, and the marker stays in the field
            // until the next onResume or onCreateView.
            if(KeyboardSettings.isStaticTheme)
            {
                selectedTheme = "Static Selected";
            }

            // The adapter is given this load's themes list, which is the same instance as result.
            adapter = new ThemeAdapter(ListThemeActivity.current, themes, selectedTheme);
            gridView.setAdapter(adapter);
            // The grid accepts taps again only once the adapter for this load is bound.
            gridView.setEnabled(true);
            gridView.setOnItemClickListener(this);
            ListThemeActivity.current.dismissLoading();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            ListThemeActivity.current.showLoading();
            // Disabled so that no tap arrives while the new list is still being built.
            gridView.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            try
            {
                // The position indexes this load's list, the same instance the adapter displays.
                final ThemeItem item = themes.get(position);

                if(item.isAsset)
                {
                    // The apply step runs at 2000 ms and the dialog is dismissed at 3000 ms. The
                    // dialog therefore stays up about a second after the theme activity or the
                    // confirmation dialog appears.
                    showProgress();

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The user left within the 2 s: there is no screen to apply from.
                            if (getActivity() == null)
                            {
                                return;
                            }

                            // Any of the four override flags routes the tap to confirmThemeChange,
                            // which decides what happens to the photo; with none set, the theme is
                            // applied directly.
                            if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet || KeyboardSettings.isPortraitBgColorChanged || KeyboardSettings.isLandscapeBgColorChanged)
                            {
                                confirmThemeChange(position);
                            }
                            else
                            {
                                Intent intent = new Intent(OnlineThemeFragment.this.getActivity(), ApplySingleThemeActivity.class);
                                intent.putExtra("packName", item.path);
                                // folderName carries the bare asset entry name, while packName
                                // carries the full asset URL.
                                intent.putExtra("folderName", albumNames[position]);
                                intent.putExtra("folderPosition", position);
                                intent.putExtra("ByPass", true);
                                startActivity(intent);
                            }

                            // Runs on both paths. On the confirm path it comes after
                            // confirmThemeChange has already saved once, and before the user
                            // answers the dialog.
                            prefsEditor.putInt("selectedThemeNo", position);

                            // apply() writes to disk asynchronously and commit() blocks; useApply
                            // picks which one runs. The same choice is made at every save in this
                            // file.
                            if (KeyboardSettings.useApply)
                            {
                                prefsEditor.apply();
                            }
                            else
                            {
                                prefsEditor.commit();
                            }

                            KeyboardSettings.selectedThemeNo = position;
                            // Redraws the grid so the new selection shows.
                            adapter.notifyDataSetChanged();
                        }
                    }, 2000);

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProgress();
                        }
                    }, 3000);
                }
                else
                {
                    // Custom folders are handed on by their png path at once, with no delay and no
                    // progress dialog.
                    final Intent intent = new Intent(OnlineThemeFragment.this.getActivity(), ApplyDownloadedSingleThemeActivity.class);
                    intent.putExtra("packName", item.path);
                    startActivity(intent);
                }
            }
            catch (final Exception e)
            {

            }
        }
    }

    /**
     * Stages the reset of custom colours and transparencies, records the target position and shows
     * a two-button dialog. Both buttons apply the theme at selectedPosition; they differ in what
     * happens to the photo and background colour flags.
     */
    public void confirmThemeChange(final int position)
    {
        KeyboardSettings.customColorEnabled = false;

        prefsEditor.putBoolean("isColorCodeChange", false);
        prefsEditor.putBoolean("isSelectedAll", false);
        prefsEditor.putBoolean("onlineThemeSelected", false);
        prefsEditor.putInt("KeyTrans", 255);
        KeyboardSettings.keyTransparency = 255;
        prefsEditor.putInt("transparentTopbg", 255);
        KeyboardSettings.topBgTransparency = 255;
        KeyboardSettings.customThemeActive = false;

        selectedPosition = position;

        // Each case assigns the value it matches, and any other position keeps the value set
        // above, so selectedPosition always equals position here.
        switch (position)
        {
            case 0:
                selectedPosition = 0;
                break;

            case 1:
                selectedPosition = 1;
                break;

            case 2:
                selectedPosition = 2;
                break;

            case 3:
                selectedPosition = 3;
                break;
        }

        // Text and hint colour follow themeColors only when the array has this index. With four
        // colours, position 5 leaves both unchanged.
        if (KeyboardService.themeColors!=null && KeyboardService.themeColors.length > selectedPosition)
        {
            KeyboardSettings.textColorCode = KeyboardSettings.hintColor = KeyboardService.themeColors[selectedPosition];
            prefsEditor.putInt("textColorCode", KeyboardService.themeColors[selectedPosition]);
            prefsEditor.putInt("hintColorCode", KeyboardService.themeColors[selectedPosition]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false)
                .setMessage(R.string.Alert_string)
                .setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                // Yes applies the theme, then discards both photos and both
                                // background colour overrides.
                                KeyboardSettings.applyKeyboardTheme(getActivity(),
                                        selectedPosition);

                                KeyboardSettings.isPhotoSet = false;
                                KeyboardSettings.isLandscapePhotoSet = false;

                                prefsEditor.putBoolean("isPhotoSet", false);
                                prefsEditor.putBoolean("isLandScapePhotoSet", false);

                                KeyboardSettings.isPortraitBgColorChanged = false;
                                prefsEditor.putBoolean("ispotraitbgcolorchange", false);
                                KeyboardSettings.isLandscapeBgColorChanged = false;
                                prefsEditor.putBoolean("islandscapebgcolorchange", false);

                                if (KeyboardSettings.useApply)
                                {
                                    prefsEditor.apply();
                                }
                                else
                                {
                                    prefsEditor.commit();
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                // No keeps one photo. If both are set the landscape one wins:
                                // isPhotoSet and isLandscapePhotoSet both true ends with only
                                // isLandscapePhotoSet true. The background colour flags are left
                                // as they were.
                                if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet)
                                {
                                    if (KeyboardSettings.isLandscapePhotoSet)
                                    {
                                        KeyboardSettings.isPhotoSet = false;
                                        prefsEditor.putBoolean("isPhotoSet", false);
                                        KeyboardSettings.applyThemeKeepingLandscapePhoto(getActivity(), selectedPosition);
                                    }
                                    else
                                    {
                                        KeyboardSettings.isLandscapePhotoSet = false;
                                        prefsEditor.putBoolean("isLandScapePhotoSet", false);
                                        KeyboardSettings.applyThemeKeepingPortraitPhoto(getActivity(), selectedPosition);
                                    }
                                }
                                else
                                {
                                    // Without a photo, No applies the theme as Yes does but leaves
                                    // the background colour flags set.
                                    KeyboardSettings.applyKeyboardTheme(getActivity(),
                                            selectedPosition);
                                    KeyboardSettings.isPhotoSet = false;
                                    KeyboardSettings.isLandscapePhotoSet = false;
                                    prefsEditor.putBoolean("isPhotoSet", false);
                                    prefsEditor.putBoolean("isLandScapePhotoSet", false);
                                }

                                if (KeyboardSettings.useApply)
                                {
                                    prefsEditor.apply();
                                }
                                else
                                {
                                    prefsEditor.commit();
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }).show();

        // show() doesn't block, so this runs before the user answers. tmpPos and
        // selectedThemeNo therefore always record the tapped item.
        prefsEditor.putInt("tmpPos", selectedPosition);
        KeyboardSettings.selectedThemeNo = selectedPosition;

        // This save also writes the resets staged at the top of the method, before either button
        // runs.
        if (KeyboardSettings.useApply)
        {
            prefsEditor.apply();
        }
        else
        {
            prefsEditor.commit();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.offlline_freg_green, container, false);
        // prefs and its single editor are created here, so onResume and every save depend on
        // onCreateView having run first.
        prefs = ListThemeActivity.current.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        screenWidth=displayMetrics.widthPixels;
        screenHeight=displayMetrics.heightPixels;
        selectedTheme = prefs.getString("selectedTheme", "0diwali");
        onlineSelected = prefs.getBoolean("onlineThemeSelected", false);

        if (!onlineSelected)
        {
            selectedTheme = "file:///android_asset/albums/" + prefs.getString("folderName", "0diwali") + ".png";
        }
        else
        {
            selectedTheme = prefs.getString("packName", ListThemeActivity.current.getPackageName());
        }

        gridView = (GridView) rootView.findViewById(R.id.gridView1);

        // Screens wider than 1000 px and taller than 1900 px get horizontal spacing of -8 dp and
        // vertical spacing of 18 dp; other screens keep the layout's spacing.
        if(screenWidth>1000 && screenHeight>1900)
        {
            gridView.setHorizontalSpacing(KeyboardSettings.dpToPx(getActivity().getApplicationContext(), -8));
            gridView.setVerticalSpacing(KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 18));
        }

        return rootView;
    }
}
