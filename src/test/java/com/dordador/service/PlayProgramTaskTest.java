/*
 * Sends a PlayProgramTask with one item of two layers, an image at left 10 and a video at left
 * 300. The test checks the Received reply, two logged Success messages, the stored program and
 * both downloaded files. It then checks the play area: one view per layer, with the video in the
 * first layer, the image in the second, and each at its left position.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dordador.dataStorage.DataStorage;
import com.dordador.xixunplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class PlayProgramTaskTest extends PlayTaskBase {
    @Test
    public void storesDownloadsRepliesAndPlays() throws Exception {
        String reply = send("c1", item("p1", 0, 1, src("Image", "img", 10), src("Video", "vid", 300)));
        assertTrue(reply, reply.contains("\"_type\":\"Received\""));
        // Waits up to 20 s for two Success messages in the connection app's log.
        assertTrue(await(() -> sent("Success") == 2, 20000));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("p1", DataStorage.getDataStorage(app).getUnDownloadPrograms().get(0).id);
        // The base server returns the same example image for every id, so both files have its
        // length.
        assertEquals(png.length, new File(app.getFilesDir(), "img").length());
        assertEquals(png.length, new File(app.getFilesDir(), "vid").length());
        ViewGroup play = host.activity.findViewById(R.id.ly_play);
        // Waits up to 5 s for two layers holding one view each.
        assertTrue(await(() -> play.getChildCount() == 2 && ((ViewGroup) play.getChildAt(0)).getChildCount() == 1
                && ((ViewGroup) play.getChildAt(1)).getChildCount() == 1, 5000));
        // The first layer of the play area holds the video and the second the image, the reverse
        // of the order given in the item.
        View video = ((ViewGroup) play.getChildAt(0)).getChildAt(0);
        View image = ((ViewGroup) play.getChildAt(1)).getChildAt(0);
        assertTrue(video instanceof VideoView && image instanceof ImageView);
        assertEquals(300, ((AbsoluteLayout.LayoutParams) video.getLayoutParams()).x);
        assertEquals(10, ((AbsoluteLayout.LayoutParams) image.getLayoutParams()).x);
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
