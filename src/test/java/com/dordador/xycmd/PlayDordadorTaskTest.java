package com.dordador.xycmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dordador.PlayerHost;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PlayDordadorTaskTest {
    final MockWebServer server = new MockWebServer();
    PlayerHost host;

    /** Sends a third-party task whose one image is fetched from preDownloadURL + file. */
    void send(String id, String file) throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("examples/media/third"));
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().equals("/pre/third"))
                    return new MockResponse().setBody(new Buffer().write(png));
                return new MockResponse().setResponseCode(r.getMethod().equals("POST") ? 200 : 404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("card.id", "card-4");
        host = new PlayerHost().start();
        host.player.executeJosnCommand("{\"_type\":\"PlayDordadorTask\",\"id\":\"" + id + "\",\"preDownloadURL\":\"" + server.url("/pre/")
                + "\",\"notificationURL\":\"" + server.url("/note") + "\",\"task\":{\"name\":\"t\",\"items\":[{\"_id\":\"i\",\"_program\":{\"_id\":\""
                + id + "\",\"totalSize\":165,\"layers\":[{\"sources\":[{\"_type\":\"Image\",\"id\":\"" + file
                + "\",\"timeSpan\":60,\"width\":64,\"height\":16}]}]}}]}}");
    }

    /** The next request, while the main looper runs. */
    RecordedRequest next() throws Exception {
        RecordedRequest r = null;
        for (int i = 0; i < 500 && r == null; i++) {
            PlayerHost.run(100);
            r = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        return r;
    }

    /** The next request as a notification: its body. */
    String note() throws Exception {
        RecordedRequest r = next();
        assertEquals("POST /note", r.getMethod() + " " + r.getPath());
        assertEquals("card-4", r.getHeader("Card-Id"));
        return r.getBody().readUtf8();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsFromItsOwnUrlReportsProgressAndPlays() throws Exception {
        send("c1", "third");
        assertEquals("/pre/third", next().getPath());
        String body;
        do {
            body = note();
        } while (!body.contains("\"progress\":100"));
        assertEquals("{\"commandId\":\"c1\",\"taskItemId\":\"i\",\"progress\":100}", body);
        for (int i = 0; i < 40 && !"c1".equals(host.player.getCurProgramId()); i++)
            PlayerHost.run(500);
        assertEquals("c1", host.player.getCurProgramId());
    }

    @Test
    public void fileThatCannotBeFetchedPostsItsDownloadError() throws Exception {
        send("c2", "gone");
        assertEquals("/pre/gone", next().getPath());
        assertEquals("{\"commandId\":\"c2\",\"errorMessage\":\"download gone failed: 404\"}", note());
        assertNotEquals("c2", host.player.getCurProgramId());
    }
}
