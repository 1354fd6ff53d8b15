/*
 * Two programs using the same image id "img" are sent; the server is asked for the file only once,
 * and the second program plays.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadedFileTest extends PlayTaskBase {
    @Test
    public void isNotFetchedAgainAndCountsToTheTotal() throws Exception {
        send("c1", item("p1", 0, 1, src("Image", "img", 10)));
        assertTrue(await(() -> sent("Success") == 2, 20000));
        send("c2", item("p2", 0, 1, src("Image", "img", 10)));
        assertTrue(await(() -> sent("\"c2\"") == 2, 20000));
        assertEquals(1, server.getRequestCount());
        assertEquals("p2", host.activity.getProgram().id);
    }
}
