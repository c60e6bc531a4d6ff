package com.cylalix.miaozhao;

import android.os.AsyncTask;
import android.util.Log;

import com.cylalix.miaozhao.model.ProfileInfo;
import com.cylalix.miaozhao.network.HttpUtils;
import com.cylalix.miaozhao.network.request.Request;
import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.util.StringUtils;
import com.cylalix.miaozhao.util.UpdateParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Posts the first request off the main thread and hands the parsed profile back to the activity on
 * the main thread.
 */
class VersionCheckTask extends AsyncTask<Request, Integer, ProfileInfo> {
	
	final MainActivity activity;

	VersionCheckTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ProfileInfo doInBackground(Request... params) {
		ProfileInfo profile = null;
		try {
			AppLog.logDebug("Version detect started");
			HttpResponse response = HttpUtils.postRequest(params[0]);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = StringUtils.readStream(response.getEntity()
						.getContent());
				AppLog.logDebug(result);
				Log.e("****", "" + result);
				profile = UpdateParser.parseUpdateResponse(result);
			} else if (response.getEntity() != null) {
				// An unread answer would keep its pooled connection from later checks.
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			AppLog.logError(e.toString());
		}
		// Null when the status is not 200 or when any step throws. An empty argument list fails
		// the same way, so checkUpdate must accept null.
		return profile;
	}

	@Override
	protected void onPostExecute(ProfileInfo result) {
		super.onPostExecute(result);
		activity.checkUpdate(result);
	}

}
