/*
 * Shows the theme picker screen: a two-page ViewPager of theme fragments switched by a pair of
 * image buttons. It also offers a header menu with share and rate actions and a full-screen
 * loading dialog with show and dismiss methods. onCreate wires the views, makes sure the theme
 * directory exists, configures the global Universal Image Loader and attaches the pager.
 * onPageSelected and onClick keep the buttons' pressed images in step with the page. The static
 * fromKeyboard flag, read from the launching intent, decides whether back first returns to the
 * home activity.
 */
package com.seltetra.keyboard.language.online;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.NetworkChecker;
import com.seltetra.keyboard.language.gujaratikeyboard.R;
import com.seltetra.keyboard.language.gujaratikeyboard.StartHomeActivity;

import java.io.File;

public class ListThemeActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set to the newest instance in onCreate; onDestroy leaves it as it is.
     */
    public static ListThemeActivity current;
    public static boolean fromKeyboard = false;
    DisplayImageOptions displayOptions;
    ImageButton onlineButton;
    ImageButton offlineButton;
    /**
     * Rows of the header popup; onItemClick chooses the action by row position, so this order must
     * match its cases.
     */
    String[] menuItems = {"Tell Your Friend", "Rate Us"};
    ProgressDialog loadingDialog;
    LayoutInflater inflater;
    View loadingView;
    ViewPager pager;
    ThemePagerAdapter pagerAdapter;

    /**
     * Builds display defaults that cache on disk and in memory, scale to the exact target size and
     * decode as RGB_565, two bytes per pixel. It then installs them, with a weak-reference memory
     * cache, into the library's process-wide ImageLoader.
     */
    private void initImageLoader() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        displayOptions = builder.build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.defaultDisplayImageOptions(displayOptions);
        config.memoryCache(new WeakMemoryCache());

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    /**
     * Any exception is swallowed, including the NullPointerException when showLoading never
     * created a dialog.
     */
    public void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a focusable popup listing menuItems, placed at the top right of the anchor's window
     * and moved down by the checkbox_popup_y dimension.
     */
    @SuppressLint("NewApi")
    public void showPopupMenu(final Context context, final ImageButton anchorView) {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupLayout = inflater.inflate(R.layout.popupdialog, null);
        ListView listView = (ListView) popupLayout.findViewById(R.id.listView1);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.menu_list_items_green, R.id.textdata, menuItems);
        listView.setAdapter(adapter);
        final PopupWindow popup = new PopupWindow(popupLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.PauseDialogAnimation);
        popup.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, (int) getResources().getDimension(R.dimen.checkbox_popup_y));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 sends a text message with the app's store link through a chooser. Row 1
                // opens the store listing. Both close the popup afterwards, and any other row
                // returns without closing it.
                switch (position) {
                    case 0: {

                        // Any failure while sharing is swallowed, and the popup still closes.
                        try {
                            Intent sendIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                    getResources()
                                            .getString(R.string.app_name));
                            String text = "\nLet me recommend you this application\n\n";
                            String link = "https://play.google.com/store/apps/details?id="
                                    + context.getPackageName();
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    text + link + " \n\n");
                            startActivity(Intent.createChooser(sendIntent,
                                    "Choose one"));
                        } catch (Exception e) {
                        }

                    }

                    break;
                    case 1: {
                        Uri uri = Uri
                                .parse("market://details?id="
                                        + context.getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW,
                                uri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            // Reached only when no activity handles the market link; this opens
                            // the same listing as a web page instead.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + context.getPackageName())

                            ));
                        }

                    }

                    break;
                    default:
                        return;
                }
                popup.dismiss();
            }
        });

    }

    /**
     * Creates a new dialog on each call and replaces the stored reference, so dismissLoading
     * closes only the latest one.
     */
    public void showLoading() {

        // Any exception is swallowed, so a failure here never reaches the caller.
        try {
            loadingDialog = new ProgressDialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // A window feature has to be requested before the dialog's content is added, so this
            // comes before show and setContentView.
            loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCanceledOnTouchOutside(false);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingView = inflater.inflate(R.layout.keypadtheme_load_dialog_green, null);
            ImageView logo = (ImageView) loadingView.findViewById(R.id.imageDialog);
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
            logo.startAnimation(rotateAnimation);
            loadingDialog.show();
            // The content is set after show, once the dialog's window has been created.
            loadingDialog.setContentView(loadingView);

        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 shows the offline button pressed and page 1 the online button, with a long toast
        // when NetworkChecker reports no connection; other positions change nothing.
        switch (position) {
            case 0:
                offlineButton.setBackgroundResource(R.drawable.localbtn_press);
                onlineButton.setBackgroundResource(R.drawable.onlinebtn_unpress);
                break;
            case 1:
                offlineButton.setBackgroundResource(R.drawable.localbtn_unpress);
                onlineButton.setBackgroundResource(R.drawable.onlinebtn_press);
                if (!NetworkChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext()))
                    Toast.makeText(getApplicationContext(), "Please Connect To internet!", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // When the screen was opened from the keyboard, the home activity is started with
        // CLEAR_TOP before the default back handling finishes this one.
        if (fromKeyboard) {
            Intent homeIntent = new Intent(getApplicationContext(), StartHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Sets the button images and then moves the pager; a real page change also triggers
        // onPageSelected, which sets the same images again.
        switch (view.getId()) {
            case R.id.btnOnline:
                offlineButton.setBackgroundResource(R.drawable.localbtn_unpress);
                onlineButton.setBackgroundResource(R.drawable.onlinebtn_press);
                pager.setCurrentItem(1);
                break;
            case R.id.btnOffline:
                offlineButton.setBackgroundResource(R.drawable.localbtn_press);
                onlineButton.setBackgroundResource(R.drawable.onlinebtn_unpress);
                pager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.list_keypad_theme_activity_green);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "heavy.otf");
        TextView textHeader = (TextView) findViewById(R.id.textHeader);
        textHeader.setTypeface(typeface);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header back button takes the same path as the system back key, including the
                // fromKeyboard branch.
                onBackPressed();
            }
        });
        current = this;

        final ImageButton btnkeyboardSettings = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        btnkeyboardSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(getApplicationContext(), btnkeyboardSettings);
            }
        });

        // Creates the theme directory, with any missing parents, when it is absent.
        File file = new File(KeyboardSettings.themeDirectory);
        if (!file.exists()) file.mkdirs();

        initImageLoader();

        // The buttons are looked up before the page-change listener is attached, because
        // onPageSelected uses them.
        offlineButton = (ImageButton) findViewById(R.id.btnOffline);
        onlineButton = (ImageButton) findViewById(R.id.btnOnline);

        offlineButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);

        // Read again on each create; a missing fromKbd extra gives false.
        fromKeyboard = getIntent().getBooleanExtra("fromKbd", false);

        pager = (ViewPager) findViewById(R.id.offlineonlinePager);
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only asks the runtime for a collection; the runtime is free to ignore it.
        System.gc();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reports two pages: position 0 builds OnlineThemeFragment and position 1 builds
     * OnlineThemeFragment2, matching the offline and online buttons in onPageSelected. The default
     * branch runs only if the pager asks for another position.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {
        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            switch (position) {
                case 0:
                    frag = new OnlineThemeFragment();
                    break;
                case 1:
                    frag = new OnlineThemeFragment2();
                    break;
                default:
                    frag = new OnlineThemeFragment();
                    break;
            }
            return frag;
        }
    }
}
