/*
 * Tests ThemeWebService against a LocalServer that is started before each test and closed after
 * it. Setup points the static ThemeWebService.serviceHost at that server and
 * KeyboardSettings.themeDirectory at a fresh temporary folder, so each test sees the server's
 * fixed replies and an empty theme directory unless it makes folders there itself. The tests check
 * the offered themes and their image and zip URLs, the dictionary names, that an installed theme
 * is left out, and that a fault or a closed server gives empty results instead of an exception.
 */
package com.seltetra.keyboard.language.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeWebServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        // Both fields are static and shared across tests, so they are set again before every test,
        // ahead of any fetch.
        ThemeWebService.serviceHost = server.url();
        KeyboardSettings.themeDirectory = tmp.getRoot().getPath() + "/";
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void listsTheThemesAndDictionariesTheServiceOffers() {
        ArrayList<OnlineDictionary> themes = new ThemeWebService().fetchOnlineThemes(activity);
        assertEquals(2, themes.size());
        assertEquals("forest", themes.get(0).name);
        assertEquals(server.url() + "/keyboardo/themes/forest.png", themes.get(0).imageUrl);
        assertEquals(server.url() + "/keyboardo/themes/ocean.zip", themes.get(1).zipUrl);
        assertArrayEquals(new String[]{"English", "Gujarati"},
                new ThemeWebService().fetchThemeUrls("com.mykeyboard.seltetra", "dictionary"));
    }

    @Test
    public void leavesOutAThemeAlreadyInstalled() {
        // A folder named after a theme counts as installed, so of the two offered themes ocean
        // drops out and only forest remains.
        new File(tmp.getRoot(), "ocean").mkdir();
        ArrayList<OnlineDictionary> themes = new ThemeWebService().fetchOnlineThemes(activity);
        assertEquals(1, themes.size());
        assertEquals("forest", themes.get(0).name);
    }

    @Test
    public void aFaultOrNoServerGivesEmptyLists() {
        // An empty package name makes the service answer with a fault, and the expected result is
        // an empty array rather than an exception.
        assertEquals(0, new ThemeWebService().fetchThemeUrls("", "dictionary").length);
        server.close();
        assertEquals(0, new ThemeWebService().fetchOnlineThemes(activity).size());
        assertEquals(0, new ThemeWebService().fetchThemeUrls("com.mykeyboard.seltetra", "dictionary").length);
    }
}
