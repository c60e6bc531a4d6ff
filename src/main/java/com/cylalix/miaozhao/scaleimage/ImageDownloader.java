/*
 * Downloads an image over HTTP into the cache path chosen by CachePaths and reports progress,
 * failure and completion to an optional DownloadListener. It then decodes the saved file with
 * BitmapDecoder. The call blocks for the whole transfer. The static maps and the thread pool are
 * class-wide, so every caller shares them.
 */
package com.cylalix.miaozhao.scaleimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载图片并缓存到本地
 * 
 */
public class ImageDownloader {
	
	private static HashMap cache = new HashMap();

	/**
	 * Fixed pool of four worker threads, shared class-wide.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(4); 

	/**
	 * Weak keys let entries drop once their key is no longer strongly reachable; the wrapper
	 * synchronizes each single call.
	 */
	private static Map bitmapRefs = Collections.synchronizedMap(new WeakHashMap());
	
	private static Map loadingRefs = Collections.synchronizedMap(new WeakHashMap());
	
	public static Bitmap downloadBitmap(String urlString, String categoryName,
			Context context, final DownloadListener listener) {

		// Creates the category folder first, so the FileOutputStream below can open a file inside
		// it.
		File dir = new File(CachePaths.getCacheDir(context) + categoryName);

		if (!dir.exists()) {
			dir.mkdirs(); 
		}
		
		File file = new File(CachePaths.getFilePath(urlString, categoryName, context));
		boolean error = false;
		int fileSize;
		int downloadFileSize = 0;
		long lastProcessTime = System.currentTimeMillis();
		long currentTime;
		BufferedOutputStream fos = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = client.execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();
			// A non-200 status returns null at once. The finally block still shuts down the
			// client, and onFinished is not called.
			if (statusCode != HttpStatus.SC_OK) {
				if (listener != null) {
					error = true;
					listener.onFailed();
				}
				return null;
			}
			
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity holds the whole body in memory before the copy starts.
			InputStream inputStream = new BufferedHttpEntity(entity).getContent();
			
			// getContentLength is -1 when the length is unknown, which turns off progress below.
			fileSize = (int) entity.getContentLength();
			fos = new BufferedOutputStream(new FileOutputStream(file), 1024);
			
			int nextByte;
			// Copies one byte per read into a 1024-byte buffered file stream.
			while ((nextByte = inputStream.read()) != -1) {
				fos.write(nextByte);

				if (listener != null) {
					downloadFileSize ++; 
					currentTime = System.currentTimeMillis();
					// 每隔100毫秒以上才回调一次进度，长度未知时不回调
					if (fileSize > 0 && currentTime - lastProcessTime > 100) {
						// Example: 512 of 2048 bytes gives 512/2048*100 = 25.
						listener.onProgress((int) ((downloadFileSize+0.00)/fileSize*100));

						lastProcessTime = currentTime;
					}
				}
			}
		} catch (MalformedURLException e) {
			if (listener != null) {
				error = true;
				listener.onFailed();
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (listener != null) {
				error = true;
				listener.onFailed();
			}
			try {
				fos.close();
			} catch (Exception closeException) {
				closeException.printStackTrace();
			} finally {
				// 删除下载了一半的文件. A failure before the file was opened leaves any cached copy.
				if (fos != null) {
					boolean result = file.delete();
					Log.e("BitmapManager", "下载文件过程出错，试图删除文件，返回值为" + result);
				}
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				error = true;
				listener.onFailed();
			}
			Log.e("BitmapManager", "下载文件过程出错");
		} finally {
			// The client's connections are closed on every path, the early return included.
			client.getConnectionManager().shutdown();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("BitmapManager", "Error in downloadBitmap - " + e);
				}
			}
		}

		// Decoding runs after every path except the non-200 return, caught failures included, so
		// the result may be null or an older cached copy.
		Bitmap bitmap = BitmapDecoder.decodeSampled(CachePaths.getFilePath(
				urlString, categoryName, context));
		if (listener != null) {
			// error is set only when a listener exists, and it is read only here.
			listener.onFinished(error);
		}
		return bitmap;
	}
	

	/**
	 * True whenever the file exists, whatever its age or size.
	 */
	public static boolean isCached(String urlString, String categoryName, Context context) {
		String file = CachePaths.getFilePath(urlString, categoryName, context);
		File f = new File(file);
		if (!f.exists()) {
			return false;
		}
		return true;
	}
	
}
