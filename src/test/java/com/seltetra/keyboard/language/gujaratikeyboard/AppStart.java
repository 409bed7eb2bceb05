package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalServer;
import com.seltetra.keyboard.language.online.ThemeWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric as Android does. It resolves the
 * launcher activity from the manifest, follows each activity that the current one starts, and
 * writes a PNG of every screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As on a device, some keyboard is the default one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The hosts the app names are pointed at the local stand-in server (stubs/server).
        try (LocalServer server = LocalServer.start()) {
            ThemeWebService.serviceHost = server.url();
            DictionaryActivity.fileHost = server.url();
            KeyboardService.inputToolsHost = server.url();
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                screenshot(activity.getWindow().getDecorView(), screen + "-" + type.getSimpleName());
                intent = nextStarted(activity, 10_000);
            }
        }
    }

    /**
     * The keyboard's start: binds the input method that the manifest declares as Android does for
     * a focused text field, types "ગુજરાતી" on it and writes a PNG of the field above the keyboard.
     */
    @Test
    public void keyboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo ime = context.getPackageManager()
                .queryIntentServices(new Intent(InputMethod.SERVICE_INTERFACE), 0).get(0);
        Class<? extends InputMethodService> type =
                Class.forName(ime.serviceInfo.name).asSubclass(InputMethodService.class);
        InputMethodService service = Robolectric.buildService(type).create().get();
        service.onCreateInputView();
        EditText field = new EditText(context);
        startInput(service, field);
        for (char c : "ગુજરાતી".toCharArray()) {
            ((KeyboardView.OnKeyboardActionListener) service).onKey(c, new int[]{c});
        }
        shadowOf(Looper.getMainLooper()).idle();
        View keyboard = (View) service.getWindow().getWindow().getDecorView().findViewById(R.id.llTopBg).getParent();
        ((ViewGroup) keyboard.getParent()).removeView(keyboard);
        LinearLayout screen = new LinearLayout(context);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(field);
        screen.addView(keyboard);
        screenshot(screen, "keyboard");
    }

    /** Starts the input method on the field as Android does when the field takes the focus. */
    static void startInput(InputMethodService service, EditText field) {
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(connection, editorInfo);
        service.onStartInputView(editorInfo, false);
    }

    /** Runs the main looper while the background tasks (word lists, suggestions, replies) report. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Types the letters through the keyboard's key handler, as its keys send them. */
    static void type(KeyboardService service, String letters) throws InterruptedException {
        for (char c : letters.toCharArray()) {
            service.onKey(c, new int[]{c});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        settle();
    }

    /** Waits for the activity's hand-over, running the main looper meanwhile. */
    static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Lays the view out at the screen's size and writes it as target/screens/NAME.png. */
    static File screenshot(View root, String name) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, width, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
        return file;
    }
}
