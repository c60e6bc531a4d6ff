/*
 * Turns download status messages into updates of one notification object shared through the
 * service. msg.what picks the stage: 0 starts, 1 shows progress from arg1, 2 marks completion with
 * a tap-to-install intent, and 3 marks failure at the arg1 progress. record.hashCode() serves as
 * notification id, pending-intent request code and key into service.downloads, so this handler,
 * the cancel tap and the service's task map agree on one id. Stages 2 and 3 drop the record from
 * that map and stop the service once it is empty.
 */
package com.cylalix.miaozhao.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.network.Downloadable;
import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.util.ImageUtils;
import com.cylalix.miaozhao.util.StringUtils;

class DownloadHandler extends Handler{
	
	final DownloadService service;

	DownloadHandler(DownloadService service){
		// The no-argument Handler constructor binds to the creating thread's looper, so when the
		// service builds this in its field initializer these updates run on the service's main
		// thread.
		super();
		this.service=service;
	}

	@Override
	public void dispatchMessage(Message msg) {
		// Rebuilds the layout only when no view is held; cases 2 and 3 swap in the notification's
		// own content view instead.
		if(service.notificationView == null){
			service.notificationView = new RemoteViews(service.getPackageName(),R.layout.downloadnotification);
		}
		int id = 0;
		// obj must be a Downloadable for every code, since its file name and title are read before
		// the switch.
		Downloadable record = (Downloadable)msg.obj;
		String fileName = record.getFileName();
		String title = record.getName();
		int progress=0;
		switch(msg.what){
		case 0:
			AppLog.logDebug("Notice start download");
			//更新通知进度，显示下载状态+进度+点击可取消
			service.notificationView.setTextViewText(R.id.notification_txt_name, title);
			service.notificationView.setTextViewText(R.id.notification_txt_hint,service.getResources().getString(R.string.downloading));
			service.notificationView.setTextViewText(R.id.notification_txt_cancel,service.getResources().getString(R.string.click_to_cancel));
			service.notificationView.setProgressBar(R.id.notification_pb_download,100, 0, false);
			service.notificationView.setTextViewText(R.id.notification_txt_ratio, 0+"%");
			// Ongoing and no-clear keep the entry from being dismissed while the download runs.
			service.notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
			service.notification.contentView = service.notificationView;
			
			//设置通知栏点击事件
			id = record.hashCode();
			// The id is the same hash startDownload uses as its map key, so the stop action the
			// service receives can find this task.
			Intent notifyIntent = new Intent();
			notifyIntent.setAction("com_hejun_zhangbaoxun_action_service_stop_download");
			notifyIntent.setPackage(service.getPackageName());
			notifyIntent.putExtra("id", id);
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with this
			// request code, and using the id as request code keeps each download's cancel intent
			// distinct.
			PendingIntent contentIntent = PendingIntent.getService(service, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notification.contentIntent = contentIntent;
			
			//发出通知
			service.notificationManager.notify("action_download_apk", id, service.notification);
			break;

		// Same steps as case 0 but driven by arg1; for example arg1 = 42 sets the bar to 42 of 100
		// and the label to 42%.
		case 1:
			//更新通知进度，显示下载状态+进度+点击可取消
			progress = msg.arg1;
			service.notificationView.setTextViewText(R.id.notification_txt_name, title);
			service.notificationView.setTextViewText(R.id.notification_txt_hint,service.getResources().getString(R.string.downloading));
			service.notificationView.setTextViewText(R.id.notification_txt_cancel,service.getResources().getString(R.string.click_to_cancel));
			service.notificationView.setProgressBar(R.id.notification_pb_download,100, progress, false);
			service.notificationView.setTextViewText(R.id.notification_txt_ratio, progress+"%");
			service.notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
			service.notification.contentView = service.notificationView;
			
			//设置通知栏点击事件
			id = record.hashCode();
			notifyIntent = new Intent();
			notifyIntent.setAction("com_hejun_zhangbaoxun_action_service_stop_download");
			notifyIntent.setPackage(service.getPackageName());
			notifyIntent.putExtra("id", id);
			contentIntent = PendingIntent.getService(service, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notification.contentIntent = contentIntent;
			
			//发出通知
			service.notificationManager.notify("action_download_apk", id, service.notification);
			break;
			
		// Completion forces the bar to 100, hides the cancel text and points the tap at the
		// package installer instead of the service.
		case 2:
			//更新通知，显示下载完成+点击安装
			service.notificationView = service.notification.contentView;
			progress = 100;
			service.notificationView.setProgressBar(R.id.notification_pb_download,100, progress, false);
			service.notificationView.setTextViewText(R.id.notification_txt_ratio, 100+"%");
			service.notificationView.setTextViewText(R.id.notification_txt_hint,service.getResources().getString(R.string.click_to_install));
			service.notificationView.setViewVisibility(R.id.notification_txt_cancel, View.GONE);
			service.notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
			
			//设置通知栏点击事件
			Intent promptInstall = new Intent();
			promptInstall.setAction(Intent.ACTION_VIEW);
			promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The APK is looked up in the ImageUtils directory by the last path segment of the
			// record's file name, so only that final name matters.
			promptInstall.setDataAndType(Uri.fromFile(ImageUtils.getFile(StringUtils.getLastPathSegment(fileName))), "application/vnd.android.package-archive");
			contentIntent = PendingIntent.getActivity(service, 0, promptInstall, 0);	
			service.notification.contentIntent = contentIntent;
			
			//发出通知
			NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
			id = record.hashCode();
			notificationManager.notify("action_download_apk", id, service.notification);
			// Removing by the same hash ends tracking of this download; with nothing left the
			// service stops itself and its onDestroy finds no tasks to cancel.
			service.downloads.remove(record.hashCode());
			if(service.downloads.isEmpty()) service.stopSelf();
			break;
			
		// Failure leaves the flags as earlier messages set them and keeps the cancel intent, whose
		// tap then finds no task because the record is removed below, and only stops an empty
		// service.
		case 3:
			AppLog.logDebug("Notice download fail");
			//更新通知，显示下载失败+进度
			progress = msg.arg1;
			service.notificationView = service.notification.contentView;
			service.notificationView.setTextViewText(R.id.notification_txt_hint,service.getResources().getString(R.string.download_failed));
			service.notificationView.setProgressBar(R.id.notification_pb_download,100, progress, false);
			service.notificationView.setTextViewText(R.id.notification_txt_ratio, progress+"%");
			
			//设置通知栏点击事件
			notifyIntent = new Intent();
			notifyIntent.setAction("com_hejun_zhangbaoxun_action_service_stop_download");
			notifyIntent.setPackage(service.getPackageName());
			notifyIntent.putExtra("id", record.hashCode());
			contentIntent = PendingIntent.getService(service, record.hashCode(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notification.contentIntent = contentIntent;
			
			//发出通知
			service.notificationManager.notify("action_download_apk", record.hashCode(), service.notification);
			service.downloads.remove(record.hashCode());
			if(service.downloads.isEmpty()) service.stopSelf();
			break;
		}
	}
}
