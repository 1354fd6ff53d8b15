/*
 * A task sent with no items is answered with an Error reply that carries "TaskItem is null" and
 * its command id c1.
 */
package com.dordador.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmptyTaskTest extends PlayTaskBase {
    @Test
    public void isRefusedWithItsError() throws Exception {
        String reply = send("c1");
        assertTrue(reply, reply.contains("\"_type\":\"Error\"") && reply.contains("TaskItem is null") && reply.contains("\"c1\""));
    }
}
