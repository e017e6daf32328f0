/*
 * Reports free space on the internal data partition and on mounted external storage, using StatFs.
 * remainingMemoryCheck combines both readings into a single low-space flag against a 50 MB
 * threshold. A size that cannot be read comes back as -1, and the check ignores it.
 */
package com.renralia.api;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * メモリ診断用クラス.<br>
 * メモリの診断を行う<br>
 */
public class ApiMemoryCheck {
	
	private static final long KILO_BYTE = 1024; // ｋbyte
	private static final long MEGA_BYTE = 1024 * KILO_BYTE; // Mbyte
	/**
	 * 50 × 1024 × 1024 = 52,428,800 bytes.
	 */
	private static final long BORDER_MEMORY_BYTE = 50 * MEGA_BYTE; // 残量判定境界値:50M
	
	
	/**
	 * 外部メモリの有無を確認
	 * @return boolean 有:true 無:false
	 */
	public static boolean canUseExternalMemory() {
		// Only the MEDIA_MOUNTED state counts, so storage that is mounted read-only or has been
		// removed gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 外部メモリのマウントパスを取得
	 * @return File 取得不可の場合いnullを返す
	 */
	public static File getExternalMemoryMoutedPath() {
		
		if(canUseExternalMemory()) {
			return android.os.Environment.getExternalStorageDirectory();
		}else {
			return null;
		}
	}
	
	/**
	 * 内部ストレージ空き容量を取得[Byte]
	 * @return long 空き容量([-1:取得失敗])
	 */
	public static long getInternalMemoryAvailableSize() {
		long availableSize = -1;
		
		File path = Environment.getDataDirectory();
		if(null != path) {
			StatFs stat = new StatFs(path.getPath());
			// The cast to long before multiplying avoids int overflow. For example, 4096-byte
			// blocks × 1,000,000 free blocks is 4,096,000,000, which is above the int maximum of
			// 2,147,483,647.
			availableSize = ((long) stat.getBlockSize() * stat.getAvailableBlocks());
		}
		
		return availableSize;
	}
	
	/**
	 * 外部ストレージ空き容量を取得[Byte]
	 * @return long 空き容量([-1:取得失敗])
	 */
	public static long getExteranlMemoryAvailableSize() {
		long availableSize = -1;
		
		// Storage that is not mounted stays at -1, so a missing card is never reported as low on
		// space.
		if(canUseExternalMemory()) {
			File path = getExternalMemoryMoutedPath();
			if(null != path) {
				StatFs stat = new StatFs(path.getPath());
				availableSize = ((long) stat.getBlockSize() * stat.getAvailableBlocks());
			}
		}
		
		return availableSize;
	}
	
	/**
	 * 残容量診断
	 * @return boolean true:容量不足 false:容量十分
	 */
	public static boolean remainingMemoryCheck() {
		//[サイズ変換補足]
		//1k → 1024バイト 1K = 1,024
		//1M → 1024kバイト 1M = 1,048,576
		//1G → 1024Mバイト
		
		//内部ストレージ診断
		{
			long internalSize = getInternalMemoryAvailableSize();
			// A -1 result is skipped rather than treated as low space. For example, 40 MB free
			// internally returns true without checking external storage.
			if((-1 != internalSize) && (internalSize < BORDER_MEMORY_BYTE )) {
				return true;
			}
		}
		
		//外部ストレージ診断
		{
			long externalSize = getExteranlMemoryAvailableSize();
			if((-1 != externalSize) && (externalSize < BORDER_MEMORY_BYTE )) {
				return true;
			}
		}
		
		// Reached when every readable storage has at least 52,428,800 bytes free, or when neither
		// could be read.
		return false;
	}
	
}
