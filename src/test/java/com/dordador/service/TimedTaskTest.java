/*
 * Tests executeDate on a PlayProgramTask. A task dated an hour ahead makes no download request
 * within 3 s. A task dated a minute ago downloads and plays within 20 s. Dates are written with
 * ResourceService.format.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordador.PlayerHost;

import org.junit.Test;

import java.util.Date;

public class TimedTaskTest extends PlayTaskBase {
    void sendTimed(String id, long at) throws Exception {
        host.player.executeJosnCommand("{\"_type\":\"PlayProgramTask\",\"id\":\"" + id + "\",\"executeDate\":\"" + ResourceService.format.format(new Date(at))
                + "\",\"task\":{\"_id\":\"t\",\"items\":[" + item(id, 0, 1, src("Image", "img", 0)) + "]}}");
    }

    @Test
    public void timedTaskPlaysOnceItsDateHasCome() throws Exception {
        sendTimed("ahead", System.currentTimeMillis() + 3600000);
        PlayerHost.run(3000);
        // No request yet, so the task an hour ahead has not started downloading.
        assertEquals(0, server.getRequestCount());
        sendTimed("past", System.currentTimeMillis() - 60000);
        assertTrue(await(() -> plays("past"), 20000));
    }
}
