/*
 * An image the server cannot supply must end in an ErrorReply broadcast that names the 404 status.
 * Only one Success is sent, and nothing plays.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dordador.command.reply.ErrorReply;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FailedDownloadTest extends PlayTaskBase {
    @Test
    public void repliesItsErrorAndDoesNotPlay() throws Exception {
        send("c1", item("p1", 0, 1, src("Image", "missing", 10)));
        // The download thread gives up after 60 s without progress.
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getSerializableExtra("reply") instanceof ErrorReply
                        && ((ErrorReply) i.getSerializableExtra("reply")).errorMessage.equals("download missing failed: 404")), 90000));
        assertEquals(1, sent("Success"));
        assertNull(host.activity.getProgram());
    }
}
