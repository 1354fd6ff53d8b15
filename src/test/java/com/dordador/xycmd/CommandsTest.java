/*
 * Drives the PlayerInfo binder with JSON commands and direct calls, in one test that runs in order
 * and shares a MockWebServer on localhost. It covers an unknown type answered with Error, and the
 * idle logo set from a URL, read back as base64 and removed by an empty URL. It then checks disk
 * space, the GPS toggle, play-log upload settings, pause, screen width, USB password and version.
 * It ends with GetLogOfPlayed posting a gzipped xls and clearTasks emptying the play log. Native
 * graphics mode gives real bitmaps, so PNG encoding and decoding work.
 */
package com.dordador.xycmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordador.PlayerHost;
import com.dordador.dataStorage.DataStorage;
import com.dordador.util.Configurations;
import com.dordador.util.PlayerInfo;
import com.dordador.xixunplayer.R;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jxl.Sheet;
import jxl.Workbook;

import okio.Buffer;

/** The commands and calls that the connection app sends through the PlayerInfo binder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommandsTest {
    static JSONObject cmd(PlayerInfo p, String type, String rest) throws Exception {
        // Every command id is "c-" plus its type; rest is spliced after the id, so it must start
        // with a comma or be empty.
        return new JSONObject(p.executeJosnCommand("{\"_type\":\"" + type + "\",\"id\":\"c-" + type + "\"" + rest + "}"));
    }

    static int logoWidth(PlayerHost host) {
        // The idle logo is the first child of the idle area; its width is read from its background
        // bitmap.
        ImageView logo = (ImageView) ((FrameLayout) host.activity.findViewById(R.id.ly_idle)).getChildAt(0);
        return ((BitmapDrawable) logo.getBackground()).getBitmap().getWidth();
    }

    @Test
    public void commandsAndCallsAnswer() throws Exception {
        PlayerHost host = new PlayerHost().start();
        PlayerInfo p = host.player;
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        // An unknown type is answered with Error, carrying the command's id as commandId.
        JSONObject error = new JSONObject(p.executeJosnCommand("{\"_type\":\"Nope\",\"id\":\"9\"}"));
        assertEquals("Error", error.get("_type"));
        assertEquals("9", error.get("commandId"));

        // the picture becomes the idle logo and is given back as base64; an empty url removes it
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // The queued PNG answers the /logo fetch.
        assertEquals("Success", cmd(p, "SetPlayerBackground", ",\"url\":\"http://127.0.0.1:" + server.getPort() + "/logo\"").get("_type"));
        PlayerHost.run(200);
        // 40 is the width of the bitmap encoded above.
        assertEquals(40, logoWidth(host));
        byte[] img = Base64.decode(cmd(p, "GetPlayerBackground", "").getString("img"), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(img, 0, img.length).getWidth());
        cmd(p, "SetPlayerBackground", ",\"url\":\"\"");
        PlayerHost.run(200);
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "image_logo").exists());
        // With the picture removed, the logo is no longer the 40-pixel one.
        assertTrue(logoWidth(host) != 40);

        assertTrue(cmd(p, "GetDiskSpace", "").getLong("externalFree") > 0);
        cmd(p, "ToggleGpsTask", ",\"play\":true");
        assertTrue(cmd(p, "GetGpsTaskStatus", "").getBoolean("play"));
        assertEquals("Success", cmd(p, "UploadPlayLogs", ",\"url\":\"http://127.0.0.1:1/log\",\"interval\":5").get("_type"));
        Configurations conf = Configurations.getConfigurations(RuntimeEnvironment.getApplication());
        // The upload URL is stored under "uploadurl".
        assertEquals("http://127.0.0.1:1/log", conf.getValue("uploadurl"));

        assertFalse(p.isPause());
        p.pausePlayer(true);
        assertTrue(p.isPause());
        p.setScreenWidth(640);
        p.setUSBProgramPwd("123");
        assertEquals(640, conf.getScreenWidth());
        assertEquals("123", conf.getValue("USBProgramPwd"));
        // getVersion reads the playerVersion setting, so a changed value shows at once.
        conf.setValue("playerVersion", "7.1");
        assertEquals("7.1", p.getVersion());

        // the play log as an xls, gzip-posted with the command id; start and stop as dates
        DataStorage ds = DataStorage.getDataStorage(RuntimeEnvironment.getApplication());
        // Two log entries 3 s apart, the first 10 s ago.
        long t = System.currentTimeMillis() - 10000;
        ds.saveProgramLog("a", "A", t, "normal");
        ds.saveProgramLog("b", "B", t + 3000, "normal");
        server.enqueue(new MockResponse());
        assertEquals("Received", cmd(p, "GetLogOfPlayed", ",\"urlToPost\":\"http://127.0.0.1:" + server.getPort() + "/xls\"").get("_type"));
        // Drops the /logo request recorded earlier, so the next take is the xls post.
        server.takeRequest();
        RecordedRequest post = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("c-GetLogOfPlayed", post.getHeader("CommandId"));
        // The body is gunzipped and read as an xls workbook.
        Sheet sheet = Workbook.getWorkbook(new GZIPInputStream(post.getBody().inputStream())).getSheet(0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Row 1 is the first entry: name in column 1, start in 2, stop in 3.
        assertEquals("A", sheet.getCell(1, 1).getContents());
        assertEquals(f.format(new Date(t)), sheet.getCell(2, 1).getContents());
        // A's stop is B's start, t + 3000.
        assertEquals(f.format(new Date(t + 3000)), sheet.getCell(3, 1).getContents());
        // The duration in seconds: (t + 3000 − t) / 1000 = 3.
        assertEquals("3", sheet.getCell(4, 1).getContents());
        // clearTasks returns true and leaves no play-log entries.
        assertTrue(p.clearTasks());
        assertEquals(0, ds.getCountsPlayingLog());
        server.shutdown();
    }
}
