package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordador.contract.model.Program;
import com.dordador.dataStorage.DataStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ProgramOrderTest extends PlayTaskBase {
    @Test
    public void followsPriorityAndRepeat() throws Exception {
        send("c1", item("a", 1, 1, src("Image", "img", 10)), item("b", 0, 2, src("Image", "img", 10)));
        assertTrue(await(() -> sent("Success") == 2, 20000));
        List<Program> list = DataStorage.getDataStorage(RuntimeEnvironment.getApplication()).getDownloadedPrograms();
        assertEquals(3, list.size());
        assertEquals("b b a", list.get(0).id + " " + list.get(1).id + " " + list.get(2).id);
        assertEquals("b", host.activity.getProgram().id);
    }
}
