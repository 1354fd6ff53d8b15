/*
 * Checks the broadcasts that start the player. Boot completion always starts UberActivity. A
 * locale change starts it only when the BLOCK_PLAYER setting is not "true". The started helper
 * sends the broadcast, then polls for a started activity, returning null if none appears.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dordador.screen.UberActivity;
import com.dordador.util.Configurations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartReceiversTest {
    Application app = RuntimeEnvironment.getApplication();

    Intent started(String action) throws InterruptedException {
        app.sendBroadcast(new Intent(action));
        Intent started = null;
        // the language receiver starts the player 4 s after its broadcast
        for (int i = 0; i < 60 && started == null; i++) {
            // Runs pending main-looper work before each check for a started activity.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            // 60 passes of at least 100 ms each cover the 4 s delay.
            Thread.sleep(100);
        }
        return started;
    }

    @Test
    public void bootStartsThePlayer() throws Exception {
        assertEquals(UberActivity.class.getName(), started(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
    }

    @Test
    public void localeStartsThePlayerUnlessBlocked() throws Exception {
        Configurations.getConfigurations(app).setValue(TaskMessageReceiver.BLOCK_PLAYER, "true");
        // With the player blocked, nothing starts within the whole polling window.
        assertNull(started(Intent.ACTION_LOCALE_CHANGED));
        Configurations.getConfigurations(app).setValue(TaskMessageReceiver.BLOCK_PLAYER, "false");
        assertEquals(UberActivity.class.getName(), started(Intent.ACTION_LOCALE_CHANGED).getComponent().getClassName());
    }
}
