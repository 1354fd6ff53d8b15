package com.dordador.service;

import static org.junit.Assert.assertEquals;

import com.dordador.PlayerHost;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class TimedTaskTest {
    static String task(String id, long at) {
        return "{\"_type\":\"PlayProgramTask\",\"id\":\"" + id + "\",\"executeDate\":\"" + ResourceService.format.format(new Date(at))
                + "\",\"task\":{\"name\":\"t\",\"items\":[{\"_id\":\"i\",\"_program\":{\"_id\":\"" + id + "\",\"name\":\"p\",\"totalSize\":175,"
                + "\"layers\":[{\"sources\":[{\"_type\":\"Image\",\"id\":\"timed\",\"mime\":\"image/png\",\"timeSpan\":60,\"width\":64,\"height\":16}]}]}}]}}";
    }

    @Test
    public void timedTaskPlaysOnceItsDateHasCome() throws Exception {
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 3; i++)
            server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("examples/media/timed")))));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("conn.serverURL", server.url("/").toString());
        PlayerHost host = new PlayerHost().start();
        host.player.executeJosnCommand(task("ahead", System.currentTimeMillis() + 3600000));
        PlayerHost.run(3000);
        assertEquals(0, server.getRequestCount());
        host.player.executeJosnCommand(task("past", System.currentTimeMillis() - 60000));
        for (int i = 0; i < 240 && !"past".equals(host.player.getCurProgramId()); i++)
            PlayerHost.run(500);
        assertEquals("past", host.player.getCurProgramId());
        server.shutdown();
    }
}
