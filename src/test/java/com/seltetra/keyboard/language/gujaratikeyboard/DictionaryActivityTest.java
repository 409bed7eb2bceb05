/*
 * Drives the word-list screen against a local HTTP server. The list joins the lists already in the
 * app's dictionaries folder with those the service offers. Tapping an offered row downloads its
 * file into that folder, and the keyboard then loads it. A hand-run socket breaks one download
 * midway to show that a partial file does not count as downloaded. An unreachable service or a
 * missing network leaves only the local rows. Each test seeds English.txt first and waits on the
 * AsyncTask pool before it reads the list.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.seltetra.keyboard.language.adapter.DictionaryItem;
import com.seltetra.keyboard.language.online.ThemeWebService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The tests seed this folder and read downloads from it, so the screen must use the same
     * place.
     */
    private final File folder = new File(app.getFilesDir(), "dictionaries");

    @Before
    public void oneListDownloaded() throws Exception {
        KeyboardSettings.loadPreferences(app);
        folder.mkdirs();
        // One list already downloaded, English, so every test starts with exactly one local row.
        Files.write(new File(folder, "English.txt").toPath(), "hello\n".getBytes());
    }

    /** Opens the screen and waits for its background work (the service's answer, a download). */
    private static ListView open() throws Exception {
        DictionaryActivity screen = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        settle();
        return screen.findViewById(R.id.listView1);
    }

    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Sleeps and drains the main looper until the AsyncTask pool has nothing running or
        // queued. A result posted to the looper can start another task, hence the loop. The
        // do-while idles at least once, and the last idle delivers whatever the final task posted.
        do {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DictionaryItem item(ListView list, int position) {
        return (DictionaryItem) list.getItemAtPosition(position);
    }

    /** Taps the row of the list as it is on the screen. */
    private static void tap(ListView list, int position) throws Exception {
        // The ListView has no child rows until they are populated. The click then goes to the
        // row's own llm view, not to an item click on the list.
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(R.id.llm).performClick();
        settle();
    }

    @Test
    public void listsDownloadedAndOfferedWordListsAndDownloadsOne() throws Exception {
        try (LocalServer server = LocalServer.start()) {
            ThemeWebService.serviceHost = server.url();
            DictionaryActivity.fileHost = server.url();
            ListView list = open();
            // Besides the seeded English, the server offers Gujarati, so there are two rows. The
            // local one comes first and is available; the offered one is not yet downloaded.
            assertEquals(2, list.getCount());
            assertEquals("English", item(list, 0).word);
            assertTrue(item(list, 0).available);
            assertEquals("Gujarati", item(list, 1).word);
            assertFalse(item(list, 1).available);

            tap(list, 1);
            assertTrue(item(list, 1).available);
            // The saved file must match, byte for byte, the file the server serves from its data
            // folder.
            assertArrayEquals(Files.readAllBytes(new File(LocalServer.DATA, "keyboarddictionary/Gujarati.txt").toPath()),
                    Files.readAllBytes(new File(folder, "Gujarati.txt").toPath()));

            // the keyboard, in its default language Gujarati, loads the downloaded list as it opens
            KeyboardSettings.wordList.clear();
            // Creating the input view starts the keyboard's word-list load, and settle waits for
            // it to finish.
            Robolectric.buildService(KeyboardService.class).create().get().onCreateInputView();
            settle();
            assertTrue(KeyboardSettings.wordList.contains("ગુજરાત"));
        }
    }

    @Test
    public void aDownloadBrokenOffMidwayIsOfferedAgain() throws Exception {
        try (LocalServer server = LocalServer.start();
                ServerSocket files = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            ThemeWebService.serviceHost = server.url();
            DictionaryActivity.fileHost = "http://localhost:" + files.getLocalPort();
            ListView list = open();
            shadowOf(list).populateItems();
            list.getChildAt(1).findViewById(R.id.llm).performClick();
            try (Socket connection = files.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Reads the request headers up to the blank line before it answers.
                while (!request.readLine().isEmpty()) {
                }
                // The header promises 1000 bytes but only nine follow, so the client keeps waiting
                // for the rest.
                connection.getOutputStream().write(
                        "HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\ngujarati\n".getBytes(StandardCharsets.UTF_8));
                // Waits up to 5 seconds (100 × 50 ms) for the file to appear. That way the break
                // hits a download that is already writing to disk.
                for (int i = 0; i < 100 && !new File(folder, "Gujarati.txt").exists(); i++) {
                    Thread.sleep(50);
                }
                connection.setSoLinger(true, 0); // the connection breaks off
            }
            settle();
            // Reopening the screen reads the folder again, and the partial Gujarati file must not
            // mark its row available.
            assertFalse(item(open(), 1).available);
        }
    }

    @Test
    public void withoutTheServiceTheDownloadedListsStay() throws Exception {
        // With the service unreachable, only the seeded English row shows.
        ThemeWebService.serviceHost = "http://127.0.0.1:9";
        ListView list = open();
        assertEquals(1, list.getCount());
        // Tapping a list that is already on disk downloads nothing and says so.
        tap(list, 0);
        assertEquals("English Dictionary was already downloaded", ShadowToast.getTextOfLatestToast());

        // With no active network, the screen shows its prompt instead of asking the service, and
        // it keeps the local row visible.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list = open();
        assertEquals("Connect Internet to get more dictionaries Online", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
