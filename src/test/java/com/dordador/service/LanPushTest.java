/*
 * Drives the PC's LAN push over a raw socket on TCP 3333. Every message is a JSON object carrying
 * _type and zVer. A file travels as fileStart, its raw bytes and fileEnd, a program push is framed
 * by proStart and proEnd and answered with AckSuccess, and consult replies with the ids the player
 * still lacks. The tests check that a full push shows both pictures, also in a freshly built
 * activity. They also check that ids or stored sources climbing out with ".." are refused, and
 * that a push after one dropped mid-file still plays.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordador.PlayerHost;
import com.dordador.dataStorage.DataStorage;
import com.dordador.screen.UberActivity;
import com.dordador.xixunplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/** The PC's push on TCP 3333, with the files and program of examples/lan. */
@RunWith(RobolectricTestRunner.class)
public class LanPushTest {
    /**
     * The two picture ids already quoted and comma-joined, ready to sit inside a JSON array.
     */
    static final String IDS = "\"lan-left.png\",\"lan-right.png\"";
    /**
     * The one open connection; connect only opens a socket while this is null, so it is set back
     * to null before reconnecting.
     */
    Socket s;

    @Test
    public void pushedProgramPlaysAndPlaysAgainInNewActivity() throws Exception {
        PlayerHost host = new PlayerHost().start();
        connect();
        // Before the push the player has neither picture, so consult echoes both ids back.
        assertEquals("{\"_type\":\"consult\",\"idList\":[" + IDS + "]}", consult(IDS));
        send("proStart", "");
        sendFile("lan-left.png", example("lan-left.png"));
        sendFile("lan-right.png", example("lan-right.png"));
        sendFile("program", example("program"));
        send("proEnd", "");
        // Read only after proEnd; the push is acknowledged once the whole package has arrived.
        assertEquals("{\"_type\":\"AckSuccess\"}", read());
        // After the push nothing is missing, so consult answers with an empty list.
        assertEquals("{\"_type\":\"consult\",\"idList\":[]}", consult(IDS));
        s.close();
        assertEquals(2, images(host.activity));
        // A new UberActivity built after the push shows the same two pictures, so the pushed
        // program outlives the first activity.
        assertEquals(2, images(Robolectric.buildActivity(UberActivity.class).setup().get()));
    }

    @Test
    public void refusesFileIdOutsideSaveFolder() throws Exception {
        PlayerHost host = new PlayerHost().start();
        connect();
        // The file is sent in full, yet consult still reports it missing and nothing appears one
        // folder above the files folder, where "../" from it would land.
        sendFile("../lan-escape.png", example("lan-left.png"));
        assertEquals("{\"_type\":\"consult\",\"idList\":[\"../lan-escape.png\"]}", consult("\"../lan-escape.png\""));
        s.close();
        assertFalse(new File(host.activity.getFilesDir().getParentFile(), "lan-escape.png").exists());
    }

    @Test
    public void dropsTaskWhoseSourceIdLeavesSaveFolder() throws Exception {
        // Started as the others are, so that DataStorage and the LAN server, kept for the whole JVM, share one folder.
        DataStorage ds = DataStorage.getDataStorage(new PlayerHost().start().activity);
        // Clears any stored task so that only the altered one is checked.
        ds.removeOfflineTask();
        // Only the reference to the right picture is changed, to "../lan-right.png".
        ds.addOfflineTask(new String(example("program")).replace("\"lan-right.png\"", "\"../lan-right.png\""));
        // initOfflineTask returns false, so the task with the escaping source is not taken.
        assertFalse(ds.initOfflineTask());
    }

    @Test
    public void pushPlaysAfterAnEarlierPushDroppedInItsProgramFile() throws Exception {
        PlayerHost host = new PlayerHost().start();
        connect();
        sendFile("lan-left.png", example("lan-left.png"));
        sendFile("lan-right.png", example("lan-right.png"));
        // Announces the program file at its full size but writes only its first 100 bytes before
        // the connection closes.
        send("fileStart", ",\"id\":\"program\",\"size\":" + example("program").length);
        s.getOutputStream().write(example("program"), 0, 100);
        s.close();
        // Cleared so that connect opens a fresh socket.
        s = null;
        connect();
        send("proStart", "");
        // The program id is renamed so that the second push can be told apart from anything the
        // dropped one left behind.
        sendFile("program", new String(example("program")).replace("lan-program", "lan-again").getBytes());
        send("proEnd", "");
        assertEquals("{\"_type\":\"AckSuccess\"}", read());
        s.close();
        // Waits up to 10 s for the renamed program to become current.
        for (int i = 0; i < 100 && !"lan-again".equals(host.player.getCurProgramId()); i++) PlayerHost.run(100);
        assertEquals("lan-again", host.player.getCurProgramId());
    }

    static byte[] example(String name) throws Exception {
        return Files.readAllBytes(new File("examples/lan", name).toPath());
    }

    void connect() throws Exception {
        // Retries up to 50 times, 100 ms apart, in case the LAN server is not listening yet.
        for (int i = 0; i < 50 && s == null; i++) {
            try {
                s = new Socket("127.0.0.1", 3333);
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * members is spliced in right after _type, so it must start with a comma or be empty; every
     * message ends with zVer xixun1.
     */
    void send(String type, String members) throws Exception {
        s.getOutputStream().write(("{\"_type\":\"" + type + "\"" + members + ",\"zVer\":\"xixun1\"}").getBytes());
    }

    void sendFile(String id, byte[] body) throws Exception {
        // The announced size is the exact byte count that follows, before fileEnd closes the same
        // id.
        send("fileStart", ",\"id\":\"" + id + "\",\"size\":" + body.length);
        s.getOutputStream().write(body);
        send("fileEnd", ",\"id\":\"" + id + "\"");
    }

    String consult(String ids) throws Exception {
        send("consult", ",\"idList\":[" + ids + "]");
        return read();
    }

    String read() throws Exception {
        byte[] b = new byte[4096];
        String r = "";
        // Appends chunks until the text ends with "}", treating each reply as one JSON object.
        do {
            r += new String(b, 0, s.getInputStream().read(b));
        } while (!r.endsWith("}"));
        return r;
    }

    /** Waits up to 10 s for the two pictures of the program to show in the activity. */
    static int images(UberActivity a) throws Exception {
        ViewGroup play = a.findViewById(R.id.ly_play);
        int n = 0;
        for (int t = 0; t < 100 && n < 2; t++) {
            PlayerHost.run(100);
            // The count restarts at zero on each pass, so it reflects only the views present after
            // the latest looper run.
            n = 0;
            for (int i = 0; i < play.getChildCount(); i++) {
                ViewGroup layer = (ViewGroup) play.getChildAt(i);
                for (int j = 0; j < layer.getChildCount(); j++) {
                    // Counts images whose drawable is 80 px wide, across every child of every
                    // layer; each child is cast to ImageView.
                    if (((ImageView) layer.getChildAt(j)).getDrawable().getIntrinsicWidth() == 80) n++;
                }
            }
        }
        return n;
    }
}
