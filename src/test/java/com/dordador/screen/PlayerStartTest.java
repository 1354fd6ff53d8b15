/*
 * After start, the player must show the idle layout with a bitmap logo of positive width, and
 * something must accept TCP connections on port 3333 of 127.0.0.1.
 */
package com.dordador.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordador.PlayerHost;
import com.dordador.xixunplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class PlayerStartTest {
    @Test
    public void opensWithIdleLogoAndLanServer() throws Exception {
        PlayerHost host = new PlayerHost().start();
        FrameLayout idle = host.activity.findViewById(R.id.ly_idle);
        assertEquals(View.VISIBLE, idle.getVisibility());
        ImageView logo = (ImageView) idle.getChildAt(0);
        assertTrue(logo.getBackground() instanceof BitmapDrawable);
        assertTrue(logo.getLayoutParams().width > 0);
        Socket s = null;
        // The listener may come up later, so the test tries up to 50 times, sleeping 100 ms after
        // each failure, which is about 5 s in all.
        for (int i = 0; i < 50 && s == null; i++) {
            try {
                s = new Socket("127.0.0.1", 3333);
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        assertNotNull(s);
        s.close();
    }
}
