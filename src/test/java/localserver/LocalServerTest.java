package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ninepatch.NinePatchHelper;
import com.seltetra.keyboard.language.online.ZipExtractor;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LocalServer server;

    public LocalServerTest() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stop() {
        server.close();
    }

    /** The request the keyboard sends on space (GET with a body), read as it reads the reply. */
    @Test
    public void transliteratesAWordToGujarati() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/inputtools/request").openConnection();
        connection.setRequestMethod("GET");
        connection.setDoOutput(true);
        connection.getOutputStream().write("text=namaste&ime=transliteration_en_gu".getBytes("UTF8"));
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> quoted = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(reply);
        while (m.find()) {
            quoted.add(m.group(1));
        }
        assertEquals("નમસ્તે", quoted.get(2));
    }

    /** A theme zip comes with its length and unpacks into the files the keyboard reads. */
    @Test
    public void downloadsAThemeTheKeyboardCanRead() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/keyboardo/themes/ocean.zip").openConnection();
        File zip = tmp.newFile("ocean.zip");
        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(zip)) {
            in.transferTo(out);
        }
        assertEquals(zip.length(), connection.getContentLength());
        String themes = tmp.getRoot() + "/themes/";
        new ZipExtractor(zip.getPath(), themes).unzip();
        assertTrue(new File(themes + "ocean/ocean.png").isFile());
        assertEquals(1, new File(themes + "ocean/themethumb").list().length);
        assertNotNull(NinePatchHelper.create(RuntimeEnvironment.getApplication().getResources(),
                BitmapFactory.decodeFile(themes + "ocean/theme0/xhdpi/key_presed.9.png"), null));
    }
}
