/*
 * Shared base for the play-task tests. Before each test it loads the example image and starts a
 * MockWebServer on a free local port that answers "/missing" with 404 and every other path with
 * the image. It then points conn.serverURL at that server and starts the player; after each test
 * the server is shut down. The helpers build JSON for sources, items and PlayProgramTask commands,
 * wait while running the main looper, and inspect the playing program and the ConnectionApp log.
 */
package com.dordador.service;

import com.dordador.PlayerHost;
import com.dordador.contract.model.Program;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okio.Buffer;

/** The player started as on a card, with its server on 127.0.0.1 serving the example image for every id but "missing". */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayTaskBase {
    /**
     * Filled in as type, id, size and left; timeSpan 30, top 20 and the 200×100 size are the same
     * for every source.
     */
    static final String SRC = "{\"_type\":\"%s\",\"id\":\"%s\",\"size\":%d,\"timeSpan\":30,\"left\":%d,\"top\":20,\"width\":200,\"height\":100}";
    /**
     * A fresh server per test, since JUnit builds a new instance for each test method.
     */
    MockWebServer server = new MockWebServer();
    byte[] png;
    PlayerHost host;

    @Before
    public void setUp() throws Exception {
        png = Files.readAllBytes(Paths.get("examples/media/demo-image"));
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                return r.getPath().equals("/missing") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(png));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Set before the player starts, so the player is pointed at this server from the start.
        System.setProperty("conn.serverURL", server.url("/").toString());
        host = new PlayerHost().start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    String src(String type, String id, int left) {
        // The size is the example image's length, so each declared size matches the bytes the
        // server returns.
        return String.format(SRC, type, id, png.length, left);
    }

    /** A task item whose program has one layer for each source given. */
    String item(String id, int priority, int repeat, String... sources) {
        StringBuilder b = new StringBuilder();
        // Each source gets its own layer; two sources give {"sources":[s1]},{"sources":[s2]}.
        for (String s : sources) b.append(b.length() > 0 ? "," : "").append("{\"sources\":[").append(s).append("]}");
        // The program id equals the item id; totalSize is the image length times the number of
        // sources, since every source is served as the same image.
        return "{\"_id\":\"" + id + "\",\"priority\":" + priority + ",\"repeatTimes\":" + repeat + ",\"_program\":{\"_id\":\"" + id
                + "\",\"totalSize\":" + png.length * sources.length + ",\"layers\":[" + b + "]}}";
    }

    String send(String cmd, String... items) throws Exception {
        return host.player.executeJosnCommand("{\"_type\":\"PlayProgramTask\",\"id\":\"" + cmd + "\",\"task\":{\"_id\":\"t\",\"items\":["
                + String.join(",", items) + "]}}");
    }

    static boolean await(BooleanSupplier done, long ms) throws Exception {
        // Runs the looper in 100 ms steps until done holds or ms has passed.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            PlayerHost.run(100);
        // Checked once more, so a condition met during the last run still counts.
        return done.getAsBoolean();
    }

    /** Whether the program with this id is playing. */
    boolean plays(String id) {
        Program p = host.activity.getProgram();
        // False while nothing plays, when getProgram is null.
        return p != null && id.equals(p.id);
    }

    /** How many messages sent through the connection app hold text. */
    static long sent(String text) {
        // Counts the ConnectionApp log lines that Robolectric's ShadowLog captured and that
        // contain the text.
        return ShadowLog.getLogsForTag("ConnectionApp").stream().filter(l -> l.msg.contains(text)).count();
    }
}
