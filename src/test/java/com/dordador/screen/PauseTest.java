/*
 * Checks each way of pausing the player: pausePlayer directly, PlayerController commands, and
 * three broadcast actions. Paused means the idle layout is visible, no program is playing, and
 * isPause is true. Resuming must bring back program "A" from the offline task.
 */
package com.dordador.screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dordador.PlayerHost;
import com.dordador.dataStorage.DataStorage;
import com.dordador.service.RemoteControlTest;
import com.dordador.util.Configurations;
import com.dordador.xixunplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    PlayerHost host;

    /**
     * After a 500 ms run, the idle view, the playing program and isPause must all agree with
     * paused; while playing, the program's name must be "A".
     */
    void expect(boolean paused) throws Exception {
        PlayerHost.run(500);
        assertEquals(paused ? View.VISIBLE : View.GONE, host.activity.findViewById(R.id.ly_idle).getVisibility());
        assertEquals(paused ? null : "A", host.activity.getProgram() == null ? null : host.activity.getProgram().name);
        assertEquals(paused, host.player.isPause());
    }

    void resume() throws Exception {
        host.player.pausePlayer(false);
        expect(false);
    }

    @Test
    public void pauseShowsTheLogoAndResumePlays() throws Exception {
        host = new PlayerHost().start();
        DataStorage.getDataStorage(host.activity).addOfflineTask(RemoteControlTest.task("A"));
        expect(false);
        host.player.pausePlayer(true);
        expect(true);
        resume();
        host.player.executeJosnCommand("{\"_type\":\"PlayerController\",\"id\":\"pc1\",\"command\":\"pause\"}");
        expect(true);
        host.player.executeJosnCommand("{\"_type\":\"PlayerController\",\"id\":\"pc2\",\"command\":\"continue\"}");
        expect(false);
        host.activity.sendBroadcast(new Intent("com.dordador.yzd.PAUSE"));
        expect(true);
        resume();
        host.activity.sendBroadcast(new Intent("com.dordador.action.PAUSE_PLAYER").putExtra("pause", true));
        expect(true);
        resume();
        // For this last action only the idle view is checked, along with the stored addPause
        // configuration value becoming "true".
        host.activity.sendBroadcast(new Intent("android.intent.action.PauseDordaDorPlayer"));
        PlayerHost.run(500);
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.ly_idle).getVisibility());
        assertEquals("true", Configurations.getConfigurations(host.activity).getValue("addPause"));
    }
}
