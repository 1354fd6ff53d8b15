package com.dordador;

import android.content.Intent;

import com.dordador.screen.UberActivity;
import com.dordador.util.PlayerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The README's start (not a test): runs the player as a card would, hands each line of the file
 * -Dstart.commands to PlayerInfo.executeJosnCommand (a JSON command), sendBroadcast (an intent URI
 * "#Intent;action=..;i.code=2;end"), a socket on 127.0.0.1 ("tcp PORT HEXBYTES"), another PlayerInfo
 * method ("call NAME ARG..."), an Android system property ("prop NAME VALUE") or waits (a
 * number of ms), keeps it running -Dstart.seconds and writes the screen to -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h512dp-land-mdpi")
public class Start {
    @Test
    public void run() throws Exception {
        // Routes Robolectric's log to standard output, so the player's log lines appear between
        // the COMMAND and REPLY lines.
        ShadowLog.stream = System.out;
        long seconds = Long.parseLong(System.getProperty("start.seconds", "15"));
        PlayerHost host = new PlayerHost().start();
        // Gives the player 2 s to start before the first command is sent.
        PlayerHost.run(2000);
        String commands = System.getProperty("start.commands");
        if (commands != null) {
            for (String line : Files.readAllLines(new File(commands).toPath())) {
                if (line.trim().isEmpty()) continue;
                System.out.println("COMMAND " + line);
                // A line of digits only is a wait in milliseconds. Every other line is a command
                // and is followed by a 500 ms wait.
                if (line.matches("\\d+")) PlayerHost.run(Long.parseLong(line));
                else if (line.startsWith("#Intent;")) host.activity.sendBroadcast(Intent.parseUri(line, 0));
                else if (line.startsWith("call ")) System.out.println(call(host.player, line.split(" ")));
                else if (line.startsWith("prop ")) ShadowSystemProperties.override(line.split(" ")[1], line.split(" ", 3)[2]);
                else if (line.startsWith("tcp ")) try (Socket s = new Socket("127.0.0.1", Integer.parseInt(line.split(" ")[1]))) {
                    // BigInteger.toByteArray drops leading zero bytes and adds a 00 byte when the
                    // top bit is set. For example, "00ab" sends one byte (ab) and "ff" sends two
                    // (00 ff).
                    s.getOutputStream().write(new BigInteger(line.split(" ")[2], 16).toByteArray());
                }
                else System.out.println("REPLY " + host.player.executeJosnCommand(line));
                // Lets the command's posted work run before the next line is read.
                PlayerHost.run(500);
            }
        }
        PlayerHost.run(seconds * 1000);
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        host.screenshot(png);
        System.out.println("SCREEN " + png.getAbsolutePath());
        UberActivity.interrupt = true;
    }

    /** Calls the PlayerInfo method a[1] that has a.length - 2 parameters, each a[i + 2] converted to its type. */
    static String call(PlayerInfo player, String[] a) throws Exception {
        for (Method m : PlayerInfo.class.getMethods()) {
            // The first public method matching both name and argument count is used. If overloads
            // share a count, which one wins depends on getMethods order.
            if (!m.getName().equals(a[1]) || m.getParameterCount() != a.length - 2) continue;
            Object[] args = new Object[a.length - 2];
            for (int i = 0; i < args.length; i++) {
                // wrap() turns a primitive into its wrapper, so int becomes Integer and
                // Integer.valueOf("5") converts the argument. A type without a static
                // valueOf(String) fails here.
                Class<?> t = MethodType.methodType(m.getParameterTypes()[i]).wrap().returnType();
                args[i] = t == String.class ? a[i + 2] : t.getMethod("valueOf", String.class).invoke(null, a[i + 2]);
            }
            Object r = m.invoke(player, args);
            // Void methods print only "RESULT".
            return m.getReturnType() == void.class ? "RESULT" : "RESULT " + r;
        }
        throw new NoSuchMethodException(a[1]);
    }
}
