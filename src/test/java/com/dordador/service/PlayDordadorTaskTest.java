/*
 * Tests PlayDordadorTask, a third-party task that fetches its media from its own preDownloadURL
 * and POSTs progress and errors to its notificationURL. Each notification carries the card.id
 * system property as the Card-Id header. One test follows the download, the progress up to 100 and
 * the play. The other gets a 404 from the base server and expects an error note and no play.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordador.PlayerHost;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class PlayDordadorTaskTest extends PlayTaskBase {
    /** A third-party task whose one image is fetched from pre + file. */
    void sendOthers(String id, String pre, String file) throws Exception {
        System.setProperty("card.id", "card-4");
        // The id serves as the command id, the item id and the program id; the single image sits
        // at left 0.
        host.player.executeJosnCommand("{\"_type\":\"PlayDordadorTask\",\"id\":\"" + id + "\",\"preDownloadURL\":\"" + server.url(pre)
                + "\",\"notificationURL\":\"" + server.url("/note") + "\",\"task\":{\"_id\":\"t\",\"items\":[" + item(id, 0, 1, src("Image", file, 0)) + "]}}");
    }

    /** The next request, while the main looper runs. */
    RecordedRequest next() throws Exception {
        RecordedRequest r = null;
        // Up to 500 rounds, each a 100 ms looper run plus up to 100 ms of waiting, so the helper
        // gives up after roughly 100 s and then returns null.
        for (int i = 0; i < 500 && r == null; i++) {
            PlayerHost.run(100);
            r = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        return r;
    }

    /** The body of the next request, a notification. */
    String note() throws Exception {
        RecordedRequest r = next();
        // Every notification must be a POST to /note carrying the card id set in sendOthers.
        assertEquals("POST /note", r.getMethod() + " " + r.getPath());
        assertEquals("card-4", r.getHeader("Card-Id"));
        return r.getBody().readUtf8();
    }

    @Test
    public void downloadsFromItsOwnUrlReportsProgressAndPlays() throws Exception {
        sendOthers("c1", "/pre/", "img");
        assertEquals("/pre/img", next().getPath());
        String body;
        // Progress may be reported several times; notes are skipped until one reaches 100.
        do {
            body = note();
        } while (!body.contains("\"progress\":100"));
        assertEquals("{\"commandId\":\"c1\",\"taskItemId\":\"c1\",\"progress\":100}", body);
        assertTrue(await(() -> plays("c1"), 20000));
    }

    @Test
    public void fileThatCannotBeFetchedPostsItsDownloadError() throws Exception {
        sendOthers("c2", "/", "missing");
        assertEquals("/missing", next().getPath());
        // The message names the file and the 404 status that the base server gives for "/missing".
        assertEquals("{\"commandId\":\"c2\",\"errorMessage\":\"download missing failed: 404\"}", note());
        assertFalse(plays("c2"));
    }
}
