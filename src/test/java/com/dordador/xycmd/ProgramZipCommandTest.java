/*
 * Checks that a JSON play command naming a password-protected program zip makes that program
 * current: it builds the zip in a temporary directory, starts a host, sends the command, then
 * waits for a program id.
 */
package com.dordador.xycmd;

import static org.junit.Assert.assertEquals;

import com.dordador.PlayerHost;
import com.dordador.util.UsbProgramTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProgramZipCommandTest {
    @Test
    public void zipNamedInTheCommandPlays() throws Exception {
        File zip = UsbProgramTest.zip(Files.createTempDirectory("zip").toFile(), "123", "zipprogram");
        PlayerHost host = new PlayerHost().start();
        host.player.executeJosnCommand("{\"_type\":\"PlayDordadorProgramZip\",\"id\":\"z1\",\"path\":\""
                + zip + "\",\"password\":\"123\"}");
        // Waits at most 300 rounds, stopping once any program id appears.
        for (int i = 0; i < 300 && host.player.getCurProgramId().isEmpty(); i++)
            PlayerHost.run(100);
        assertEquals("zipprogram", host.player.getCurProgramId());
    }
}
