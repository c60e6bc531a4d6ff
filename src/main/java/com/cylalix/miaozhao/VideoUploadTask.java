/*
 * Background job that uploads a given video file to the server path pending in the main activity,
 * using the token stored in token_file preferences. After the upload it clears the pending path
 * and parses the result for an id. It then sends message 17 with that id, or null when there is
 * none, followed by message 1. When the pending path or the token is empty, nothing is uploaded
 * and no message is sent.
 */
package com.cylalix.miaozhao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.cylalix.miaozhao.config.ApiConfig;
import com.cylalix.miaozhao.model.DownloadResult;
import com.cylalix.miaozhao.parser.ResponseParser;
import com.cylalix.miaozhao.network.HttpUtils;

import java.io.File;

/**
 * Runnable to handle video file upload
 */
 class VideoUploadTask implements Runnable{

	/**
	 * Main activity
	 */
	final MainActivity target;
	/**
	 * File to be uploaded
	 */
	final File videoFile;

	/**
	 * Constructor
	 * @param activity main activity
	 * @param mVideoFile file to be uploaded
	 */
	VideoUploadTask(MainActivity activity,File mVideoFile) {
		target = activity;
		videoFile = mVideoFile;
	}

	@Override
	public void run() {
		DownloadResult returnData = null;
		Message msg = null;
		if (!target.pendingVideoPath.equals("")) {
			SharedPreferences preferences = target
					.getSharedPreferences(
							"token_file",
							Context.MODE_PRIVATE);
			String token = preferences.getString("token", "");
			if (!token.equals("")) {
				String upUrl = null;
				// As in the image upload, a path ending with "?" gets the token appended directly,
				// and any other path gets "?token=" added.
				if (!target.pendingVideoPath.endsWith("?")) {
					upUrl = "?token=" + token;
				} else {
					upUrl = "token=" + token;
				}
				String resp = HttpUtils.uploadFile(
						ApiConfig.getBaseUrl() + "/"
								+ target.pendingVideoPath+upUrl,
						videoFile, "video/*",
						"thumbnail_video");
				target.pendingVideoPath = "";
				returnData = ResponseParser
						.parseDownloadResult(resp);

				msg = new Message();
				if (returnData != null) {
					String mid = returnData.getMid();
					if (null != mid && !mid.equals("")) {
						msg.obj = mid;

					} else {
						msg.obj = null;
					}
				} else {
					msg.obj = null;
				}
				// 17: video uploaded, 1: dismiss loading
				msg.what = 17;
				target.handler.sendMessage(msg);
				target.handler.sendEmptyMessage(1);

			}
		}
	}
}
