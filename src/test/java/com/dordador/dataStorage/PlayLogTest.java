/*
 * Drives a started PlayerHost through JSON commands and checks that played programs are logged,
 * uploaded and wiped. First the player is told to upload play logs to a local MockWebServer. Then
 * a two-item task plays, and the test waits until the first program ends and its log row is
 * posted. It checks the posted durations and the one row left. Finally DeleteTask must clear the
 * screen, the stored task and the log.
 */
package com.dordador.dataStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.view.View;

import com.dordador.PlayerHost;
import com.dordador.util.PlayerInfo;
import com.dordador.xixunplayer.R;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

/** Programs played are logged, the log is uploaded and removed; then DeleteTask stops and wipes. */
@RunWith(RobolectricTestRunner.class)
public class PlayLogTest {
    /**
     * Builds an item whose program id is id, whose name is id in upper case, and which holds one
     * PlainText source lasting seconds. For example, item("a", 2) gives program "a" named "A" with
     * a 2 s text.
     */
    static String item(String id, int seconds) {
        return "{\"_id\":\"i" + id + "\",\"_program\":{\"_id\":\"" + id + "\",\"name\":\"" + id.toUpperCase() + "\",\"layers\":[{\"sources\":"
                + "[{\"_type\":\"PlainText\",\"id\":\"s" + id + "\",\"text\":\"" + id + "\",\"timeSpan\":" + seconds + "}]}]}}";
    }

    @Test
    public void playLogIsClosedUploadedAndWiped() throws Exception {
        PlayerHost host = new PlayerHost().start();
        PlayerInfo p = host.player;
        DataStorage ds = DataStorage.getDataStorage(RuntimeEnvironment.getApplication());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        p.executeJosnCommand("{\"_type\":\"UploadPlayLogs\",\"id\":\"u\",\"url\":\"http://127.0.0.1:" + server.getPort() + "/log\",\"interval\":5}");
        // Item a lasts 2 s, so the switch to b comes soon; b lasts 600 s, so it stays playing for
        // the rest of the test.
        p.executeJosnCommand("{\"_type\":\"PlayProgramTask\",\"id\":\"t\",\"task\":{\"name\":\"two\",\"items\":["
                + item("a", 2) + "," + item("b", 600) + "]}}");
        // Waits up to 300 rounds of 100 ms for a program to appear.
        for (int i = 0; i < 300 && host.activity.getProgram() == null; i++) PlayerHost.run(100);
        assertEquals("A", p.getProgramName());
        assertEquals("a", p.getCurProgramId());
        assertEquals(2, p.countOfPrograms(0));
        JSONObject task = new JSONObject(p.executeJosnCommand("{\"_type\":\"GetProgramTask\",\"id\":\"g\"}"));
        assertEquals("two", task.getJSONObject("task").getString("name"));

        // once the next program starts, the row before it is closed with its seconds, posted and removed
        for (int i = 0; i < 300 && server.getRequestCount() == 0; i++) PlayerHost.run(100);
        // The upload body is a JSON array of log rows, and entry 0 is program a.
        JSONArray posted = new JSONArray(server.takeRequest().getBody().readUtf8());
        // the log server's answer is closed: its connection (keep-alive is off) leaves OkHttp's pool
        for (int i = 0; i < 50 && ConnectionPool.getDefault().getConnectionCount() > 0; i++) PlayerHost.run(100);
        assertEquals(0, ConnectionPool.getDefault().getConnectionCount());
        // Gives the player time to remove the posted rows before storage is read.
        PlayerHost.run(300);
        Cursor c = ds.getPlayingLog(null, null);
        c.moveToLast();
        // The last stored row's date_start is taken as the start of program b.
        long next = c.getLong(c.getColumnIndex("date_start"));
        assertEquals(1, ds.getCountsPlayingLog());
        assertEquals("a", posted.getJSONObject(0).getString("pid"));
        JSONObject last = posted.getJSONObject(posted.length() - 1);
        // The duration is the gap in milliseconds divided by 1000 and rounded. For example, a
        // start at 1000 ms and a next start at 3400 ms gives round(2.4) = 2.
        assertEquals(Math.round((next - last.getLong("beginAt")) / 1000.0), last.getLong("duration"));
        c.close();

        p.executeJosnCommand("{\"_type\":\"DeleteTask\",\"id\":\"d\"}");
        // After DeleteTask, the idle layout must show, no program remains, and both the task and
        // the log are empty.
        PlayerHost.run(2000);
        assertNull(host.activity.getProgram());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.ly_idle).getVisibility());
        assertNull(ds.getTask(null));
        assertEquals(0, ds.getCountsPlayingLog());
        server.shutdown();
    }
}
