/*
 * Background job that uploads the image at the activity's capture path to the server path pending
 * in the activity, then reports to the main handler. It reads the saved token from token_file
 * preferences, builds the upload URL, clears the pending path and parses the response for an id.
 * Message 13 is always sent afterwards, carrying the id or null, followed by message 1.
 */
package com.cylalix.miaozhao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.cylalix.miaozhao.config.ApiConfig;
import com.cylalix.miaozhao.model.UploadResult;
import com.cylalix.miaozhao.parser.ResponseParser;
import com.cylalix.miaozhao.network.HttpUtils;
import com.cylalix.miaozhao.util.AppLog;

import java.io.File;

/**
 * Runnable for image upload
 */
class ImageUploadTask implements Runnable{

	/**
	 * MainActivity
	 */
	final MainActivity target;

	/**
	 * Constructor
	 * @param activity main activity
	 */
	ImageUploadTask(MainActivity activity) {
		target = activity;
	}
	@Override
	public void run() {
		UploadResult returnData = null;
		Message msg = null;

		if (!target.pendingImagePath.equals("")) {
			SharedPreferences preferences = target
					.getSharedPreferences(
							"token_file",
							Context.MODE_PRIVATE);
			String token = preferences.getString("token", "");
			if (!token.equals("")) {
				String upUrl = null;
				// The token starts a new query string unless the path already ends with "?":
				// "upload/img" gives "upload/img?token=…", and "upload/img?" also gives
				// "upload/img?token=…".
				if (!target.pendingImagePath.endsWith("?")) {
					upUrl = "?token=" + token;
				} else {
					upUrl = "token=" + token;
				}
				AppLog.logError("upUrl:  "+upUrl.replace(token, "***"));
				String resp = HttpUtils.uploadFile(
						ApiConfig.getBaseUrl() + "/"
								+ target.pendingImagePath+upUrl,
						new File(target.capturePath), "image/jpg",
						"thumbnail");

				target.pendingImagePath = "";
				returnData = ResponseParser
						.parseUploadResult(resp);


			}
		}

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
		// 13: image uploaded, 1: dismiss loading
		msg.what = 13;
		target.handler.sendMessage(msg);
		target.handler.sendEmptyMessage(1);


	}
}
