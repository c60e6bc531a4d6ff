/*
 * Builds cache locations for downloaded images. The root is a fixed folder under the external
 * cache, or under the internal cache when external storage is absent. A path can add an optional
 * category subfolder, and each file is named from the MD5 hex of the link plus .jpg. getCacheDir
 * creates the folder on each call, and getFilePath joins it with the category and the name.
 */
package com.cylalix.miaozhao.scaleimage;

import android.content.Context;

import com.cylalix.miaozhao.util.StringUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存路径构建辅助类
 * 
 */
public class CachePaths {
	
	/**
	 * One day in milliseconds: 1000 × 3600 × 24 = 86,400,000.
	 */
	public static long expireMillis = 1000 * 3600 * 24;
	

	public static String getCacheDir(Context context) {

		File cacheFileDir = null;
		cacheFileDir = context.getExternalCacheDir();
		// Without external storage the cache sits in the app's internal cache folder.
		if (cacheFileDir == null) {
			cacheFileDir = context.getCacheDir();
		}
		File dir = new File(cacheFileDir.getAbsolutePath() + "/sandu/imageCache/");
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		// The trailing slash lets callers append a category or a file name directly.
		return dir.getAbsolutePath() + "/";
	}
	
	
	public static String getFileName(String link) {
		return md5(link) + ".jpg";
	}

	public static String getFilePath(String link, String categoryName, Context context) {
		String file;
		if (!StringUtils.isEmpty(categoryName)) {
			file = getCacheDir(context) + categoryName + "/" + getFileName(link);
		} else {
			file = getCacheDir(context) + getFileName(link);
		}
		return file;
	}


	private static String toHex(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		// Each byte becomes two hex digits, high nibble first, so 0x0a gives 0a and the 16-byte
		// MD5 gives 32 characters.
		for(byte b : digest.digest()) {
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString();
	}

	/**
	 * getBytes uses the platform default charset; on NoSuchAlgorithmException the result is null.
	 */
	private static String md5(String s) {
		String digest = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			digest = toHex(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}
	
}
