/*
 * Drives the theme list and its local and online pages, which are fragments, through Robolectric
 * with native graphics. openPage rebuilds the activity, opens THEME_PREFS and waits for the page's
 * grid to get an adapter and be enabled. Taps lead to an apply screen, whose results are checked
 * in the preferences, in the static KeyboardSettings and in a freshly built keyboard view. The
 * online tests point ThemeWebService.serviceHost at a LocalServer.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.seltetra.keyboard.language.online.ListThemeActivity;
import com.seltetra.keyboard.language.online.ThemeWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels of the downloaded images
public class ListThemeActivityTest {
    private ListThemeActivity list;
    private SharedPreferences prefs;

    /** The settings as the app's start loads them. */
    @Before
    public void loadSettings() {
        // Reloads the static settings from the application's stored preferences before each test.
        KeyboardSettings.loadPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the theme list, taps the page's button (0 local, 1 online) and waits for its grid. */
    private GridView openPage(int page) throws InterruptedException {
        // Builds a new activity on each call, so a test that opens two pages gets two activities
        // and list refers to the last one.
        list = Robolectric.buildActivity(ListThemeActivity.class).setup().get();
        prefs = list.getSharedPreferences("THEME_PREFS", Context.MODE_PRIVATE);
        list.findViewById(page == 0 ? R.id.btnOffline : R.id.btnOnline).performClick();
        // Finds the page's fragment by its index in the fragment manager, so 0 and 1 rely on the
        // order in which the fragments were added.
        GridView grid = list.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.gridView1);
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
        // round so background results can post; on timeout the grid is returned as it is.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || !grid.isEnabled()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return grid;
    }

    private static void tap(GridView grid, int position) {
        // Passes the laid-out child at that position, then advances the main looper two seconds so
        // delayed work from the tap gets to run.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void tappingAnAlbumAppliesThatTheme() throws Exception {
        GridView grid = openPage(0);
        // The local page lists eight themes.
        assertEquals(8, grid.getAdapter().getCount());
        tap(grid, 2);
        // Waits up to 5000 ms for the next activity that the list starts.
        Intent next = AppStart.nextStarted(list, 5000);
        assertEquals(ApplySingleThemeActivity.class.getName(), next.getComponent().getClassName());
        // Builds and runs the apply screen from that intent; three idle seconds let it finish
        // before the preferences are read.
        Robolectric.buildActivity(ApplySingleThemeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(2, prefs.getInt("selectedThemeNo", -1));
        // Album 2 maps to folder "2rose" and its first image.
        assertEquals("2rose", prefs.getString("folderName", null));
        assertEquals("2rose/rose 1.png", prefs.getString("selectedTheme", null));
        assertFalse(prefs.getBoolean("onlineThemeSelected", true));
        // The text colour comes from themeColors at the same index, 2.
        assertEquals(KeyboardService.themeColors[2], prefs.getInt("textColorCode", 0));
        // A newly created service builds its view from the saved settings, so its top bar's
        // drawable shows that the theme took effect.
        View keyboard = Robolectric.buildService(KeyboardService.class).create().get().onCreateInputView();
        assertEquals(R.drawable.top_bg30, shadowOf(keyboard.findViewById(R.id.llTopBg).getBackground()).getCreatedFromResId());
    }

    /** With a portrait photo set, taps an album and gives the answer to the keep-photo question. */
    private void answerKeepPhoto(int button) throws Exception {
        // With a photo set, the tap must ask before replacing it.
        KeyboardSettings.isPhotoSet = true;
        tap(openPage(0), 3);
        // The latest dialog is the question that the tap raised.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        question.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either answer still records album 3 as selected.
        assertEquals(3, prefs.getInt("selectedThemeNo", -1));
    }

    @Test
    public void withAPhotoSetYesReplacesIt() throws Exception {
        answerKeepPhoto(DialogInterface.BUTTON_POSITIVE);
        assertFalse(KeyboardSettings.isPhotoSet);
        // Yes clears the flag both in memory and in the stored preferences.
        assertFalse(prefs.getBoolean("isPhotoSet", true));
    }

    @Test
    public void withAPhotoSetNoKeepsIt() throws Exception {
        answerKeepPhoto(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(KeyboardSettings.isPhotoSet);
        // No keeps the photo set in memory, and the stored landscape flag must read false.
        assertFalse(prefs.getBoolean("isLandScapePhotoSet", true));
    }

    /**
     * Uses integer division, so a 40 by 16 bitmap is sampled at (20, 8); equal centre pixels show
     * that the keyboard drew that file.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void downloadingAnOnlineThemeAndApplyingItMakesTheKeyboardUseIt() throws Exception {
        Intent apply;
        // The server closes once the apply screen has been started; the checks after this read
        // only files on disk.
        try (LocalServer server = LocalServer.start()) {
            ThemeWebService.serviceHost = server.url();
            GridView grid = openPage(1);
            // The local server offers two online themes.
            assertEquals(2, grid.getAdapter().getCount());
            tap(grid, 0);
            apply = AppStart.nextStarted(list, 10_000);
            assertEquals(ApplyDownloadedSingleThemeActivity.class.getName(), apply.getComponent().getClassName());
        }
        // The download is unpacked under themeDirectory into a folder named forest.
        File folder = new File(KeyboardSettings.themeDirectory, "forest");
        assertTrue(new File(folder, "theme0/xhdpi/key_unpresed.9.png").isFile());

        ApplyDownloadedSingleThemeActivity screen = Robolectric.buildActivity(ApplyDownloadedSingleThemeActivity.class, apply).setup().get();
        // A 40 by 16 photo, wider than high, is written as keyboard_image.png in the screen's
        // files folder.
        Bitmap photo = Bitmap.createBitmap(40, 16, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(screen.getFilesDir(), "keyboard_image.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KeyboardSettings.isPhotoSet = true; // the user's photo, which Yes replaces
        screen.findViewById(R.id.ApplyTheme).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Confirms the dialog that the apply button raised during the three idle seconds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View keyboard = Robolectric.buildService(KeyboardService.class).create().get().onCreateInputView();
        assertTrue(KeyboardSettings.onlineThemeSelected);
        assertEquals(folder.getAbsolutePath(), KeyboardSettings.themeFolderPath);
        // The text colour must equal the centre pixel of colorcode.png.
        assertEquals(centre(BitmapFactory.decodeFile(folder + "/theme0/colorcode.png")), KeyboardSettings.textColorCode);
        Bitmap topBar = ((BitmapDrawable) keyboard.findViewById(R.id.llTopBg).getBackground()).getBitmap();
        assertEquals(centre(BitmapFactory.decodeFile(folder + "/theme0/top_bg.png")), centre(topBar));
        Bitmap behind = ((BitmapDrawable) keyboard.findViewById(R.id.contents).getBackground()).getBitmap();
        // The background behind the keys must match the image whose path is stored as
        // selectedTheme.
        assertEquals(centre(BitmapFactory.decodeFile(prefs.getString("selectedTheme", ""))), centre(behind));
    }

    @Test
    public void withTheServerDownTheOnlinePageStaysEmptyAndTheLocalOneWorks() throws Exception {
        // Starting and then closing the server yields a URL with nothing listening, so the online
        // request fails.
        LocalServer server = LocalServer.start();
        server.close();
        ThemeWebService.serviceHost = server.url();
        // The online grid ends up empty, and a new activity's local page still lists all eight
        // themes.
        assertEquals(0, openPage(1).getAdapter().getCount());
        assertEquals(8, openPage(0).getAdapter().getCount());
    }

    @Test
    public void comingBackTwiceToTheLocalPageListsEachThemeOnce() throws Exception {
        GridView grid = openPage(0);
        Fragment page = list.getSupportFragmentManager().getFragments().get(0);
        for (int i = 0; i < 2; i++) {
            // Dropping the page to STARTED and back to RESUMED, twice, runs its resume code twice
            // more.
            list.getSupportFragmentManager().beginTransaction().setMaxLifecycle(page, Lifecycle.State.STARTED).commitNow();
            list.getSupportFragmentManager().beginTransaction().setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNow();
        }
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits up to 200 rounds of 50 ms until no AsyncTask is active and the grid is enabled.
        for (int i = 0; i < 200 && (loads.getActiveCount() > 0 || !grid.isEnabled()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle applies results posted by the final task before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Still eight, so the repeated resumes did not add the themes again.
        assertEquals(8, grid.getAdapter().getCount());
    }

    @Test
    public void leavingRightAfterTappingAnAlbumStartsNothing() throws Exception {
        GridView grid = openPage(0);
        // Clicks without tap's two idle seconds, so the fragment is removed before any delayed
        // work runs.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        list.getSupportFragmentManager().beginTransaction().remove(list.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // Three seconds pass after the removal, and no activity may be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aDownloadedThemeOpensTheFolderItsArchiveHolds() throws Exception {
        // The archive goes into cache/data/keyboardo/themes, and the server below is rooted two
        // levels up, at the cache folder.
        File themes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data/keyboardo/themes");
        themes.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(themes, "Lake.zip")))) {
            // The archive is named Lake.zip but holds a folder named lake, so the opened path must
            // follow the entry and not the file name.
            zip.putNextEntry(new ZipEntry("lake/lake.png"));
            zip.write(1);
        }
        try (LocalServer server = new LocalServer(themes.getParentFile().getParentFile())) {
            ThemeWebService.serviceHost = server.url();
            tap(openPage(1), 0);
            Intent apply = AppStart.nextStarted(list, 10_000);
            // packName must be the absolute path of the unpacked image under themeDirectory.
            assertEquals(new File(KeyboardSettings.themeDirectory).getAbsolutePath() + "/lake/lake.png", apply.getStringExtra("packName"));
        }
    }
}
