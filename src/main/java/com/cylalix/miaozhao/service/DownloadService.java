/*
 * Starts, tracks and cancels downloads keyed by each record's hash code. A download intent queues
 * a start message, starts a DownloadTask that reports to the shared DownloadHandler, and builds a
 * new Notification. A stop intent cancels the task for the given id. onCreate must run first,
 * since it creates the notification manager, layout and task map the other methods use, and the
 * service stops itself whenever the map empties.
 */
package com.cylalix.miaozhao.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.network.DownloadTask;
import com.cylalix.miaozhao.network.Downloadable;
import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.util.ImageUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
	
	RemoteViews notificationView;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Built during construction on the main thread, so every download message is handled there.
	 */
	private Handler handler=new DownloadHandler(this);	
	Map<Integer, DownloadTask> downloads;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.logDebug("Download service on command");
		String action = intent.getAction();
		if(action.equals("com_hejun_zhangbaoxun_action_service_stop_download")){
			AppLog.logDebug("Download service on command:start");
			int id = intent.getIntExtra("id", 0);
			DownloadTask task = downloads.get(id);
			if(task!=null){
				task.cancel();
				downloads.remove(id);
			}
			if(downloads.isEmpty()) stopSelf();
		}else if(action.equals("com_hejun_zhangbaoxun_action_service_download")){
			AppLog.logDebug("Download service on command:stop");
			// The record arrives as a Serializable extra under the key action_download_apk.
			Downloadable record = (Downloadable)intent.getSerializableExtra("action_download_apk");		

			// The start message is queued before the task starts, so it is handled ahead of any
			// progress the task posts; by the time it runs, the notification below has been
			// assigned, because both happen on this thread.
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = record;
			handler.sendMessage(msg);
			startDownload(record,handler);
			// Each download request replaces the shared notification, so later updates for every
			// active download go through the newest object.
			notification = new Notification(R.drawable.ic_launcher,this.getResources().getString(R.string.downloading),System.currentTimeMillis());
			notification.contentView = notificationView;	
		}
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onCreate() {
		ImageUtils.ensureDirectory();
		notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationView = new RemoteViews(getPackageName(),R.layout.downloadnotification);
		downloads = new HashMap<Integer, DownloadTask>();
	}
	
	@Override
	public void onDestroy() {
		Collection<DownloadTask> tasks = downloads.values();
		for(DownloadTask task:tasks){
			task.cancel();
		}
		downloads.clear();
		super.onDestroy();
	}

	private void startDownload(Downloadable download,Handler handler) {		
		DownloadTask task = new DownloadTask(download,handler);
		// Records with equal hash codes share one key, so a later task replaces the earlier one in
		// the map.
		downloads.put(download.hashCode(), task);
		task.start();
	}
}
