/*
 * Simulates a USB disk holding a password zip of the LAN push package. zip writes the package,
 * broadcast sends an intent and then sets persist.usb_Path, and volume sends a volume state
 * change. The test attaches a disk zipped with "888" and waits for its program to play. It then
 * ejects the disk, rezips it with "999" under another id and remounts it. It expects exactly two
 * usb.program.ok broadcasts, with the first program still playing and stored.
 */
package com.dordador.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.dordador.PlayerHost;
import com.dordador.dataStorage.DataStorage;
import com.dordador.service.TaskMessageReceiver;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** A USB disk holding a program package in a password zip. */
@RunWith(RobolectricTestRunner.class)
public class UsbProgramTest {
    /** Writes dir/program.zip: the LAN push's package examples/lan, its program's id replaced by id. */
    public static File zip(File dir, String password, String id) throws Exception {
        File f = new File(dir, "program.zip");
        // Deleted first so the zip is written fresh rather than added to.
        f.delete();
        ZipParameters p = new ZipParameters();
        // Every entry is encrypted with ZIP_STANDARD under the given password.
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        ZipFile zip = new ZipFile(f, password.toCharArray());
        // Every file of examples/lan except program goes in under its own name.
        for (File file : new File("examples/lan").listFiles())
            if (!file.getName().equals("program")) zip.addFile(file, p);
        p.setFileNameInZip("program");
        String json = new String(Files.readAllBytes(new File("examples/lan/program").toPath()));
        // The program goes in from memory under the name "program", encrypted like the rest, with
        // "lan-program" replaced, for example by "usbprogram".
        zip.addStream(new ByteArrayInputStream(json.replace("lan-program", id).getBytes()), p);
        return f;
    }

    static void volume(File disk, int state) throws InterruptedException {
        broadcast(new Intent(TaskMessageReceiver.ACTION_VOLUME_STATE_CHANGED)
                .putExtra(TaskMessageReceiver.EXTRA_VOLUME_STATE, state), state == TaskMessageReceiver.STATE_MOUNTED ? disk : null);
    }

    static void broadcast(Intent intent, File disk) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The looper runs 1500 ms before the property is set, matching the card naming the disk
        // only after its broadcast.
        PlayerHost.run(1500);
        // a moment after its broadcast the card names the disk in persist.usb_Path: a 23-character path after "="
        ShadowSystemProperties.override("persist.usb_Path", disk == null ? "No Usb Disk" : "usb=" + disk);
    }

    static long programOk() {
        // Counts every usb.program.ok broadcast sent since the test began.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.dordador.usb.program.ok".equals(i.getAction())).count();
    }

    @Test
    public void diskProgramPlaysAndADiskOfAnotherPasswordImportsNothingOnce() throws Exception {
        // "/tmp/udisk" is 10 characters and the millisecond clock 13 digits, giving the
        // 23-character path.
        File disk = new File("/tmp/udisk" + System.currentTimeMillis()); // 23 characters
        disk.mkdir();
        zip(disk, "888", "usbprogram");
        PlayerHost host = new PlayerHost().start();
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED), disk);
        // CheckUSBThread looks for disks 10 s after the start
        for (int i = 0; i < 300 && host.player.getCurProgramId().isEmpty(); i++)
            PlayerHost.run(100);
        assertEquals("usbprogram", host.player.getCurProgramId());

        volume(disk, TaskMessageReceiver.STATE_EJECTING);
        PlayerHost.run(1500);
        zip(disk, "999", "other");
        volume(disk, TaskMessageReceiver.STATE_MOUNTED);
        // Waits up to 10 s for the second usb.program.ok.
        for (int i = 0; i < 100 && programOk() < 2; i++)
            PlayerHost.run(100);
        // A further 3 s, so that any repeated broadcast would raise the count above two.
        PlayerHost.run(3000);
        // one usb.program.ok an insertion (the stored program again), not a retry loop
        assertEquals(2, programOk());
        assertEquals("usbprogram", host.player.getCurProgramId());
        assertEquals("usbprogram", DataStorage.getDataStorage(host.activity).getUSBProgram().id);
        // The disk folder can only be deleted once the zip in it is gone.
        new File(disk, "program.zip").delete();
        disk.delete();
    }
}
