package com.brivovan.fiindme.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemoryStorage {

	/**
	 * Free space of the internal storage (the data directory) in MB.
	 */
	public static long FreeMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
	}
}
