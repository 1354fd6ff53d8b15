/*
 * Sends task-request objects to a started player as broadcasts, and collects the answers from the
 * REPLY broadcast keyed by commandId. Five requests are sent together, then one run lets them all
 * be handled. Then a log row is saved and a stop action is broadcast, after which the stored task
 * and the play log must both be empty.
 */
package com.dordador.player.taskrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dordador.PlayerHost;
import com.dordador.command.reply.ProgramTaskReply;
import com.dordador.command.reply.ReplyBase;
import com.dordador.command.reply.SuccessReply;
import com.dordador.contract.model.ProgramsTask;
import com.dordador.dataStorage.DataStorage;
import com.dordador.service.CardService;
import com.dordador.service.TaskMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Task requests broadcast to the player, each answered on the REPLY broadcast; the company change wipe. */
@RunWith(RobolectricTestRunner.class)
public class TaskRequestTest {
    /**
     * One task named req, with program p and a 2 s PlainText source; the get reply must echo the
     * name req.
     */
    static final String TASK = "{\"name\":\"req\",\"items\":[{\"_id\":\"i\",\"_program\":{\"_id\":\"p\",\"name\":\"P\","
            + "\"layers\":[{\"sources\":[{\"_type\":\"PlainText\",\"id\":\"s\",\"text\":\"x\",\"timeSpan\":2}]}]}}]}";

    static void send(Application app, TaskBase task, String commandId) {
        // commandId is set before broadcasting, because replies are matched to requests only by
        // this id.
        task.commandId = commandId;
        app.sendBroadcast(new Intent(TaskBase.INTENT_REQUEST).putExtra(TaskBase.EXTRA_NAME, task));
    }

    @Test
    public void requestsAnswerOnReplyAndCompanyChangeWipes() throws Exception {
        PlayerHost host = new PlayerHost().start();
        Application app = RuntimeEnvironment.getApplication();
        // the senders, the card's apps, hold the task-request permission
        shadowOf(app).grantPermissions(TaskMessageReceiver.PERMISSION_TASK_REQUEST);
        final Map<String, ReplyBase> replies = new HashMap<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                ReplyBase r = (ReplyBase) i.getSerializableExtra("reply");
                // Only the first reply for each commandId is kept; later replies with the same id
                // are ignored.
                if (!replies.containsKey(r.commandId)) replies.put(r.commandId, r);
            }
        }, new IntentFilter(ReplyBase.INTENT_REPLY));

        AddProgramsTask add = new AddProgramsTask();
        add.task = CardService.mapper.readValue(TASK, ProgramsTask.class);
        send(app, add, "add");
        send(app, new GetProgramTask(), "get");
        send(app, new DeleteProgram(null, "p"), "del");
        send(app, new SetBrightness(null, 5), "bright");
        send(app, new SwitchScreen(null, true), "screen");
        PlayerHost.run(300);
        // add, del, bright and screen must each be answered with a SuccessReply, while get answers
        // with the stored task.
        for (String id : new String[] {"add", "del", "bright", "screen"})
            assertTrue(id, replies.get(id) instanceof SuccessReply);
        assertEquals("req", ((ProgramTaskReply) replies.get("get")).task.name);

        // A log row is saved first, so the zero count after the stop action shows a real wipe.
        DataStorage.getDataStorage(app).saveProgramLog("p", "P", System.currentTimeMillis(), "normal");
        app.sendBroadcast(new Intent("com.dordador.yzd.STOP"));
        PlayerHost.run(300);
        assertNull(DataStorage.getDataStorage(app).getTask(null));
        assertEquals(0, DataStorage.getDataStorage(app).getCountsPlayingLog());
    }
}
