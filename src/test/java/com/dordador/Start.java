package com.dordador;

import com.dordador.screen.UberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * The README's start (not a test): runs the player as a card would, hands each line of the file
 * -Dstart.commands to PlayerInfo.executeJosnCommand (a line holding a number waits that many ms),
 * keeps it running -Dstart.seconds and writes the screen to -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h512dp-land-mdpi")
public class Start {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        long seconds = Long.parseLong(System.getProperty("start.seconds", "15"));
        PlayerHost host = new PlayerHost().start();
        PlayerHost.run(2000);
        String commands = System.getProperty("start.commands");
        if (commands != null) {
            for (String line : Files.readAllLines(new File(commands).toPath())) {
                if (line.trim().isEmpty()) continue;
                System.out.println("COMMAND " + line);
                if (line.matches("\\d+")) PlayerHost.run(Long.parseLong(line));
                else System.out.println("REPLY " + host.player.executeJosnCommand(line));
                PlayerHost.run(500);
            }
        }
        PlayerHost.run(seconds * 1000);
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        host.screenshot(png);
        System.out.println("SCREEN " + png.getAbsolutePath());
        UberActivity.interrupt = true;
    }
}
