/*
 * Computes MD5 fingerprints of files as 32-character lowercase hex strings, and can change a
 * file's fingerprint by appending a line of random text to it. updateMD5 checks the path, appends
 * a newline plus a dashless random UUID, then rehashes the file once the writer is closed. Each
 * public method that takes a path returns null instead of throwing when the path is empty, the
 * file is absent, or the write or hashing fails.
 */
package com.vellavio.music.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class MD5Utils {

	private static final String TAG = "MD5Utils";

	/**
	 * 功能: 向文件末尾追加随机内容, 返回追加后的MD5值
	 */
	public static String updateMD5(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		File patchFile = new File(filePath);
		// A directory passes this check, but opening it for append then fails, so null is
		// returned.
		if (!patchFile.exists()) {
			return null;
		}
		// The hash before appending is only logged; the caller gets the hash taken after the
		// append.
		String fileMD5 = getFileMD5(patchFile);
		Log.e(TAG, "updateMD5 fileMD5：" + fileMD5);
		String addContent = getUUID();
		String newMD5 =  addTxtToFileBuffered(patchFile, addContent);
		return newMD5;
	}

	private static String addTxtToFileBuffered(File file, String content) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, true)));
			// Each call adds the system line separator and 32 hex characters, so the file grows on
			// every call and its hash changes each time.
			writer.newLine();// 换行
			writer.write(content);
			writer.flush();
			Log.e(TAG, "addTxtToFileBuffered content：" + content);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Hashing happens after close, so the buffered text is on disk first. If the write failed,
		// null was already returned above.
		return getFileMD5(file);
	}

	public static String getFileMD5(String filePath) {
		String result = null;
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		File patchFile = new File(filePath);
		if (!patchFile.exists()) {
			return null;
		}
		if (!patchFile.isFile()) {
			return null;
		}
		MessageDigest digest;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(patchFile);
			// Only len bytes are fed to the digest, so a short final chunk adds no stale bytes: a
			// 2500-byte file is read as 1024, 1024 and 452.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 keeps the value non-negative, and %032x keeps leading zeros, so a digest
		// starting with byte 0x0a still gives 32 characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		result = String.format("%032x", bigInt);
		return result;
	}



	/**
	 * Calculate the fingerprint value of a file with MD5
	 */
	public static String getFileMD5(final File patchFile) {
		// isFile is false both for a missing path and for a directory, so both yield null.
		if (!patchFile.isFile()) {
			return null;
		}
		MessageDigest digest;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(patchFile);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	public static String getUUID() {
		// A UUID string has 36 characters including four dashes; removing them leaves 32 hex
		// characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
