/*
 * Static helpers that read a whole file into memory and report internal and external storage sizes
 * through StatFs. Each size is block count times block size, computed in long. The external
 * variants first check that external storage is mounted.
 */
package com.xy.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StorageUtil {

	private static final int ERROR = -1;

	// 把指定路径下的文件读成字节数组
	public static byte[] getByte(String strPath) {
		// A missing or unreadable file raises an IOException, and null is then returned instead of
		// an array.
		File f = new File(strPath);
		try {
			FileInputStream fin = new FileInputStream(f);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte b[] = new byte[1024];
			int i;
			// ERROR is -1, the same value read returns at end of stream, so the loop stops there.
			while ((i = fin.read(b)) != ERROR) {
				bout.write(b, 0, i);
			}
			bout.close();
			fin.close();
			return bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 返回一个SD卡的状态是否可以被读写
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	// 返回可使用的内部字节数
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int
		// overflow.
		return availableBlocks * blockSize;
	}

	// 返回内部字节总数
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return blockCount * blockSize;
	}

	// 返回可用的外部字节数
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// -1 means external storage is not mounted, so callers must check for it before
			// treating the result as a size.
			return ERROR;
		}
	}

	// 返回字节总数的内存卡
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();
			return blockCount * blockSize;
		} else {
			return ERROR;
		}
	}
}
