package com.dordador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dordador.screen.UberActivity;
import com.dordador.service.CardService;
import com.dordador.util.PlayerInfo;
import com.dordador.util.PlayerInfoService;
import com.dordador.xy.conn.ConnectionApp;
import com.xy.utils.AidlUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** Runs the player as the card does: launcher start, CardService, the bound services. */
public class PlayerHost {
    public UberActivity activity;
    public PlayerInfo player;

    public PlayerHost start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The card's storage has the free space of this machine's disk (Robolectric's StatFs knows none).
        int blocks = (int) (app.getFilesDir().getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        // Robolectric's MediaPlayer plays only what it has media info for: every audio and video file is a day
        // long, as its looping doubles the pending playback events at each turn (a short file hangs the looper).
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        Intent conn = new Intent(AidlUtil.ACTION_CONN);
        // Registered before the activity is built, so a bind made during its setup reaches this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(conn,
                new ComponentName(app, ConnectionApp.class),
                Robolectric.setupService(ConnectionApp.class).onBind(conn));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(UberActivity.class, launch).setup().get();
        Robolectric.setupService(CardService.class);
        Intent bind = new Intent(AidlUtil.ACTION_PLAYER);
        // The binder is in the same process, so asInterface returns the service's own stub and
        // calls run directly.
        player = PlayerInfo.Stub.asInterface(Robolectric.setupService(PlayerInfoService.class).onBind(bind));
        return this;
    }

    /** Keeps the main looper running while background threads post to it. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs whatever is due; the sleep lets background threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last pass after the deadline runs what was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the window as a PNG. */
    public void screenshot(File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1 because createBitmap throws on a zero size, as happens before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
