/*
 * Tests choosing the program by remote control. The public task helper, also used by GpsTaskTest,
 * builds a PlayDordadorTask of three-second text programs. The test stores A, B and C as the
 * offline task, then picks programs with REMOTE_CONTROL broadcasts and a binary frame on TCP
 * 31299, reading back the playing program's name after each.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dordador.PlayerHost;
import com.dordador.dataStorage.DataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    /** A PlayDordadorTask of text programs, each named by its text, each lasting three seconds. */
    public static String task(String... names) {
        String items = "";
        for (String n : names) {
            // Items are comma-joined; the item id is "i" plus the name, the program id and name
            // are the name, and the text source id is "t" plus the name.
            items += (items.isEmpty() ? "" : ",") + "{\"_id\":\"i" + n + "\",\"repeatTimes\":1,\"_program\":{\"_id\":\"" + n
                    + "\",\"name\":\"" + n + "\",\"layers\":[{\"sources\":[{\"_type\":\"PlainText\",\"id\":\"t" + n
                    + "\",\"timeSpan\":3,\"width\":400,\"height\":200,\"text\":\"" + n + "\",\"textSize\":150,"
                    + "\"backgroundColor\":\"#000080\",\"textColor\":\"#ffff00\",\"lineHeight\":\"1\",\"multiLine\":true}]}]}}";
        }
        // The command and task ids are both "t".
        return "{\"_type\":\"PlayDordadorTask\",\"id\":\"t\",\"task\":{\"_id\":\"t\",\"name\":\"t\",\"items\":[" + items + "]}}";
    }

    PlayerHost host;

    String code(int code) throws Exception {
        // Sent through the application rather than the activity; the 300 ms looper run lets the
        // receiver switch programs before the name is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dordador.yzd.REMOTE_CONTROL").putExtra("code", code));
        PlayerHost.run(300);
        return host.activity.getProgram().name;
    }

    @Test
    public void codesAndFramesChooseTheProgram() throws Exception {
        host = new PlayerHost().start();
        DataStorage.getDataStorage(host.activity).addOfflineTask(task("A", "B", "C"));
        PlayerHost.run(500);
        assertEquals("B", code(2));
        // After 4 s, longer than the 3-second span, B is still the program playing.
        PlayerHost.run(4000);
        assertEquals("B", host.activity.getProgram().name);
        // a 0x97 frame on 31299 carries program 3
        for (int i = 0; i < 50 && !"C".equals(host.activity.getProgram().name); i++) {
            // Opened anew on each pass, for up to 50 tries; connection failures are ignored and
            // retried after a 200 ms looper run.
            try (Socket s = new Socket("127.0.0.1", 31299)) {
                s.getOutputStream().write(new byte[] {0x7e, 0x7e, 0x55, (byte) 0x97, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 3});
            } catch (Exception e) {
            }
            PlayerHost.run(200);
        }
        assertEquals("C", host.activity.getProgram().name);
        assertEquals("A", code(-2));
        assertEquals("C", code(-3));
        assertEquals("A", code(0));
        // Waits up to 5 s for the playing program to move from A to B.
        for (int i = 0; i < 50 && !"B".equals(host.activity.getProgram().name); i++) PlayerHost.run(100);
        assertEquals("B", code(-2));
    }
}
