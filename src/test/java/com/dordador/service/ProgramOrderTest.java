/*
 * Checks the order of the playlist and the stepping of audio programs. The first test sends item a
 * (priority 1, repeat 1) and item b (priority 0, repeat 2). It expects the downloaded list to read
 * b, b, a and b to play first. The second builds an AudioProgram of an empty layer followed by one
 * 1-second audio source and runs screen with a recording handler. It expects both the source and
 * the finish message.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordador.contract.model.AudioProgram;
import com.dordador.contract.model.AudioSource;
import com.dordador.contract.model.Layer;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.Source;
import com.dordador.dataStorage.DataStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramOrderTest extends PlayTaskBase {
    @Test
    public void followsPriorityAndRepeat() throws Exception {
        send("c1", item("a", 1, 1, src("Image", "img", 10)), item("b", 0, 2, src("Image", "img", 10)));
        assertTrue(await(() -> sent("Success") == 2, 20000));
        List<Program> list = DataStorage.getDataStorage(RuntimeEnvironment.getApplication()).getDownloadedPrograms();
        // Three entries: b twice for its repeat count, then a once.
        assertEquals(3, list.size());
        // The lower priority value comes first, and each repeat is its own entry.
        assertEquals("b b a", list.get(0).id + " " + list.get(1).id + " " + list.get(2).id);
        assertEquals("b", host.activity.getProgram().id);
    }

    @Test
    public void audioProgramPlaysTheLayersAfterAnEmptyOne() throws Exception {
        Layer empty = new Layer(), audio = new Layer();
        empty.sources = new ArrayList<>();
        AudioSource s = new AudioSource();
        s.timeSpan = 1;
        audio.sources = Arrays.asList((Source) s);
        AudioProgram p = new AudioProgram();
        p.layers = Arrays.asList(empty, audio);
        p.LastSource();
        p.startTick = System.currentTimeMillis();
        List<Object> got = new ArrayList<>();
        p.screen(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) {
                // The message with what 11111114 is recorded as "finish"; every other message is
                // recorded by its obj.
                got.add(m.what == 11111114 ? "finish" : m.obj);
            }
        });
        // Up to 5 s, enough for the single one-second source to run and the program to finish
        // after the empty layer.
        assertTrue(await(() -> got.contains("finish"), 5000));
        assertTrue(got.contains(s));
    }
}
