/*
 * Exercises the theme editor end to end under native graphics, so saved and shown bitmaps carry
 * real pixels. Each test opens a fresh editor and acts on its buttons, colour strips and dialogs,
 * some through dispatched touch events. It then checks the THEME_PREFS values, the image files in
 * the app's files folder, and the background of a KeyboardService built afterwards from those
 * settings. settle runs the editor's delayed main-thread work, and until waits for work done in
 * the background. Photo tests go through the real CropImageActivity and hand its result code back
 * to the editor.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeEditorActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ThemeEditorActivity editor;

    @Before
    public void open() {
        // Loads the saved settings into the static KeyboardSettings before the editor opens.
        // clearRemovesThePhotoOfTheShownOrientation calls open again after changing the
        // preferences.
        KeyboardSettings.loadPreferences(app);
        Intent intent = new Intent(app, ThemeEditorActivity.class).putExtra("NotificationFlg", false);
        editor = Robolectric.buildActivity(ThemeEditorActivity.class, intent).setup().get();
        settle();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("THEME_PREFS", Context.MODE_PRIVATE);
    }

    /** Runs the main looper past the editor's redraw (2 s) and the closing of its wait dialog (3 s). */
    private static void settle() {
        // Three seconds covers both delays named above. Tests call it again after each action that
        // starts them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Runs the main looper until a background task has reported back. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of an idle plus a 50 ms sleep, five seconds in all. The last assert
        // reports a timeout as a failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap at the middle of the view, in the coordinates of the view that receives it. */
    private static void tap(View receiver, float x, float y) {
        long now = SystemClock.uptimeMillis();
        receiver.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        receiver.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of looper time runs whatever the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps entry {@code position} of one of the editor's horizontal lists. */
    private void tapEntry(int listId, int position) {
        HorizontalListView list = editor.findViewById(listId);
        View entry = list.getChildAt(position);
        // A child's left and top are relative to the list, so this centre is already in the
        // coordinates that the list's dispatchTouchEvent takes.
        tap(list, entry.getLeft() + entry.getWidth() / 2f, entry.getTop() + entry.getHeight() / 2f);
    }

    /** Whether the entry of a colour strip wears the selection ring. */
    private boolean ringed(int listId, int position) {
        ViewGroup entry = (ViewGroup) ((HorizontalListView) editor.findViewById(listId)).getChildAt(position);
        // The ring is detected by the entry's first child showing a GradientDrawable.
        return ((ImageView) entry.getChildAt(0)).getDrawable() instanceof GradientDrawable;
    }

    /** The colour a colour picker opened on, read from its "old colour" swatch. */
    private static int pickerStartColour() {
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // The picker keeps its starting colour as the ColorDrawable background of the
        // ambilwarna_oldColor swatch.
        int colour = ((ColorDrawable) picker.findViewById(R.id.ambilwarna_oldColor).getBackground()).getColor();
        picker.dismiss();
        return colour;
    }

    private static File photo(File file) throws Exception {
        // A solid magenta 400x300 image. It is wider than it is tall, and its width of 400 is
        // later used to tell it apart from the theme's own picture.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 shifts the colour slightly, and photoColour allows for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Saves the crop the editor opened and hands its result back to the editor. */
    private void crop(boolean landscape) throws Exception {
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so the assert fails if the crop
        // intent has no "flg" extra.
        assertEquals(landscape, started.intent.getBooleanExtra("flg", !landscape));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        cropper.findViewById(R.id.save_btn).performClick();
        // Saving finishes the cropper outside the click itself, so the test waits for isFinishing.
        until(cropper::isFinishing);
        // The cropper's own result code is handed back, with no data.
        shadowOf(editor).receiveResult(started.intent, shadowOf(cropper).getResultCode(), null);
        settle();
    }

    /** The keyboard as it next opens: the input method's view, made from the saved settings. */
    private static KeyboardService keyboard() {
        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        // The input view is built before the service is returned, so fields filled while building
        // it, such as rootView, can be read.
        service.onCreateInputView();
        return service;
    }

    private static Drawable keyboardBackground() {
        return keyboard().rootView.findViewById(R.id.contents).getBackground();
    }

    /** Whether a pixel is of the magenta test photo (JPEG shifts it a little). */
    private static boolean photoColour(int pixel) {
        // Pure magenta is red 255, green 0 and blue 255. The thresholds of 200 and 60 leave room
        // for the JPEG shift.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) > 200;
    }

    private Bitmap saved(String name) {
        // decodeFile gives null for a missing file, so an absent image makes the caller fail with
        // an exception.
        return BitmapFactory.decodeFile(new File(app.getFilesDir(), name).getPath());
    }

    @Test
    public void galleryPhotoBecomesThePortraitBackgroundAndCameraPhotoTheLandscapeOne() throws Exception {
        click(R.id.btngallery);
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = photo(new File(app.getFilesDir(), "picked.jpg"));
        // The picked file's uri comes back as if it had been chosen in the gallery.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // false means the gallery photo is cropped for portrait.
        crop(false);

        // Pixel (100, 50) lies inside the 400x300 photo, so it must be magenta both in the saved
        // portrait file and in the keyboard background.
        assertTrue(photoColour(saved("keyboard_image.png").getPixel(100, 50)));
        assertTrue(photoColour(((BitmapDrawable) keyboardBackground()).getBitmap().getPixel(100, 50)));
        assertTrue(prefs().getBoolean("isPhotoSet", false));
        assertFalse(prefs().getBoolean("ispotraitbgcolorchange", true));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.changephoto_lay).getVisibility());
        // the photo reminder is armed, daily
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent of the next scheduled alarm must target ShowPhotoNotification.
        assertEquals(ShowPhotoNotification.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(prefs().getLong("CurrentMiliSeconds", 0) > 0); // and the time it was armed is saved

        click(R.id.landscapeButton);
        settle();
        click(R.id.btncamera);
        IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through a content uri under this package's provider authority.
        assertEquals(app.getPackageName() + ".my.package.name.provider", output.getAuthority());
        // Writes the test photo into the temp file the capture intent points at, before the result
        // is delivered.
        photo(ThemeEditorActivity.tempPhotoFile);
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // true means the camera photo is cropped for landscape.
        crop(true);

        Bitmap landscape = saved("keyboard_image_land.png");
        assertTrue(landscape.getWidth() > landscape.getHeight());
        assertTrue(prefs().getBoolean("isLandScapePhotoSet", false));
        // Once the crop is done, the temp photo is gone.
        assertFalse(ThemeEditorActivity.tempPhotoFile.exists());
        // The qualifier switch builds the next keyboard in landscape. Its background must be the
        // landscape file, at that file's width.
        RuntimeEnvironment.setQualifiers("+land");
        Bitmap shown = ((BitmapDrawable) keyboardBackground()).getBitmap();
        assertEquals(landscape.getWidth(), shown.getWidth());
        assertTrue(photoColour(shown.getPixel(100, 50)));
    }

    @Test
    public void clearRemovesThePhotoOfTheShownOrientation() throws Exception {
        // A saved photo is set up through the preference and a file at the portrait image's path.
        // The editor is then reopened so it reads them.
        prefs().edit().putBoolean("isPhotoSet", true).commit();
        photo(new File(app.getFilesDir(), "keyboard_image.png"));
        open();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.changephoto_lay).getVisibility());

        click(R.id.btnclear);
        // Clearing finishes in the background. The test waits on the preference and then settles,
        // so the editor's layouts have changed over.
        until(() -> !prefs().getBoolean("isPhotoSet", true));
        settle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.selectphoto_lay).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.changephoto_lay).getVisibility());
        // the theme's own picture is back in place of the 400x300 photo
        assertNotEquals(400, saved("keyboard_image.png").getWidth());
        assertFalse(photoColour(((BitmapDrawable) keyboardBackground()).getBitmap().getPixel(100, 50)));
    }

    @Test
    public void paletteColourBecomesTheBackgroundAndEachPickerOpensOnItsOwnColour() {
        // The text colour is read before any change, so the font picker can be compared against it
        // later.
        int textColour = KeyboardSettings.textColorCode;
        tapEntry(R.id.BgColorList, 3);
        settle();
        // Entry 3 of the background strip maps to colorPalette[3], and the index itself is saved
        // as backgroundColorsetid.
        int colour = editor.colorPalette[3];
        assertEquals(colour, prefs().getInt("defaultBgColor", 0));
        // A single choice sets the colour for both orientations.
        assertTrue(prefs().getBoolean("ispotraitbgcolorchange", false));
        assertTrue(prefs().getBoolean("islandscapebgcolorchange", false));
        assertEquals(3, prefs().getInt("backgroundColorsetid", 0));
        assertEquals(colour, ((ColorDrawable) editor.findViewById(R.id.iv_image).getBackground()).getColor());
        assertTrue(ringed(R.id.BgColorList, 3));
        assertEquals(colour, ((ColorDrawable) keyboardBackground()).getColor());

        // Entry 0 opens a colour picker instead of applying a palette colour. Each picker must
        // start on its own strip's current colour: the background chosen above, then, after
        // buttonColor, the text colour saved before the test.
        tapEntry(R.id.BgColorList, 0);
        assertEquals(colour, pickerStartColour());
        click(R.id.buttonColor);
        tapEntry(R.id.FontColorList, 0);
        assertEquals(textColour, pickerStartColour());
    }

    @Test
    public void keyTextColourFontAndTransparencyAreSavedAndPreviewed() {
        click(R.id.buttonColor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.FontColorLayout).getVisibility());
        // Entry 5 applies colorPalette[5] to the key text and saves its index as CurrFontColor.
        tapEntry(R.id.FontColorList, 5);
        settle();
        assertEquals(editor.colorPalette[5], prefs().getInt("textColorCode", 0));
        assertEquals(5, prefs().getInt("CurrFontColor", 0));
        assertTrue(prefs().getBoolean("isColorCodeChange", false));
        TextView key = editor.findViewById(R.id.textViewq);
        assertEquals(editor.colorPalette[5], key.getCurrentTextColor());
        assertTrue(ringed(R.id.FontColorList, 5));

        // The preview key's typeface is kept so it can be checked to change once font 2 is chosen.
        Object before = key.getTypeface();
        tapEntry(R.id.FontList, 2);
        settle();
        assertEquals(2, prefs().getInt("CurrFontStyle", 0));
        assertNotEquals(before, key.getTypeface());

        click(R.id.opacityButton);
        // The Opacity tab hides the image background row.
        assertEquals(View.GONE, editor.findViewById(R.id.ImageBgLayout).getVisibility());
        SeekBar seekBar = editor.findViewById(R.id.setTranparentKeySeekBar);
        // A tap at 40% of the track width sets the progress, and the bounds of 40 to 127 accept
        // what such a tap gives.
        tap(seekBar, seekBar.getWidth() * 0.4f, seekBar.getHeight() / 2f);
        settle();
        int alpha = seekBar.getProgress();
        assertTrue(alpha > 40 && alpha <= 127);
        assertEquals(alpha, prefs().getInt("KeyTrans", 0));
        // One alpha value is saved under both keys.
        assertEquals(alpha, prefs().getInt("transparentTopbg", 0));
        // The label is the progress as a whole percent of 255, using integer division: a progress
        // of 102 shows "40%".
        assertEquals(alpha * 100 / 255 + "%", ((TextView) editor.findViewById(R.id.percentage)).getText().toString());
        // A new keyboard must use the same alpha for its pressed-key background.
        assertEquals(alpha, keyboard().keyPressedBackground.getAlpha());

        click(R.id.BgButton); // back from Opacity, the photo row is there again
        assertTrue(editor.findViewById(R.id.btngallery).isShown());
    }

    /** The list of the photo source dialog that the editor shows. */
    private static ListView sourceList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Searches the window's whole view tree, so the list is found however deeply the dialog
        // nests it.
        return listIn(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search. It returns the view itself if that is a ListView, else the first
     * ListView among its children in order, else null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void photoSourceListOpensTheGalleryOrGoesBack() {
        click(R.id.btnChooseBg);
        ListView items = sourceList();
        // Item 1 is the library entry. Clicking it starts a pick and closes the dialog.
        assertEquals("Choose from Library", items.getItemAtPosition(1));
        shadowOf(items).performItemClick(1);
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.btnChooseBg);
        // Item 2 only closes the dialog, and the change-photo row is left visible.
        shadowOf(sourceList()).performItemClick(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.changephoto_lay).getVisibility());
    }
}
