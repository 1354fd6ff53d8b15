/*
 * Reports total and free byte counts as a JSON reply. The internal figures come from the system
 * root directory's partition and the external figures from the external storage directory.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONObject;

public class GetDiskspaceCommand extends CommandBase {

    @Override
    public String execute(Context context) throws Exception {

        JSONObject jo = new JSONObject();
        jo.put("_type", "DataCallback");

        jo.put("internalTotal", systemAllSize());
        jo.put("internalFree", systemFreeSize());
        jo.put("externalTotal", SDAllSize());
        jo.put("externalFree", SDFreeSize());

        return jo.toString();
    }

    public static long SDFreeSize() {
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            // Each size is block size times block count, computed as long: 4096-byte blocks times
            // 1,000,000 blocks give 4,096,000,000 bytes, more than an int can hold.
            long blockSize = stat.getBlockSize();
            //free blocks
            long availableBlocks = stat.getAvailableBlocks();
            return blockSize * availableBlocks;
        } catch (Exception ep) {

            return 0L;
        }
    }

    public long SDAllSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        //all blocks
        long allBlocks = stat.getBlockCount();
        long allSize = blockSize * allBlocks;
        return allSize;
    }

    public long systemAllSize() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long allSize = blockSize * totalBlocks;
        return allSize;
    }

    public long systemFreeSize() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long freeSize = blockSize * availableBlocks;
        return freeSize;
    }
}
