/*
 * Downloads a file in the foreground and shows its progress in a custom notification, using
 * broadcasts to connect the pieces. onStartCommand reads the URL, position and notification id
 * from the intent, then hands the whole service to an ApkDownloadTask thread. The later methods
 * all reuse the remoteViews and notification that showDownloadNotification builds, so it must run
 * first. Notification buttons and swipes send broadcasts to DownLoadReceiver. The receiver cancels
 * the notification, lowers notifyCount, reports eventUrl, starts the install and stops the
 * service.
 */
package com.zalridor.practice.supercalculatorjava.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.download.ApkDownloadTask;
import app.util3.AdReporter;
import app.util3.ClearCacheHelper;
import app.util3.FontLoader;

import com.xmovlot.studentcomputers1.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DownLoadService extends Service {
	public int position;
	public RemoteViews remoteViews;
	public Notification notification;
	public NotificationManager notificationManager;
	/**
	 * Bumped before each PendingIntent so each one gets its own request code; with
	 * FLAG_UPDATE_CURRENT, a reused code for the same action would overwrite an earlier intent's
	 * extras.
	 */
	public int requestCode = 3537;
	public int notifyCount = 0;
	public DownLoadReceiver receiver;
	public int notificationId;
	/**
	 * Formatted total length; formatSize(-1) gives "-1b", the value showCompleteNotification
	 * treats as an unknown size.
	 */
	public String totalSize;
	public boolean receiverRegistered = false;
	public File downloadFile;
	public String downloadUrl;
	/**
	 * Static, so it outlives one start command: it is replaced only when an intent carries an
	 * eventUrl extra.
	 */
	public static String eventUrl = "";

	public final String formatSize(int size) {
		if (size >= 1048576) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
			// Locale.US keeps a dot as the decimal separator so Float.valueOf can parse the
			// string; parsing drops trailing zeros, so 1572864 gives "1.50" and then "1.5M".
			return Float.valueOf(decimalFormat.format(size / 1048576.0)) + "M";
		}
		if (size >= 1024) {
			// Integer division truncates before rounding, so 1536 bytes gives "1kb", not "2kb".
			return Math.round(size / 1024) + "kb";
		}
		return size + "b";
	}

	public void showDownloadNotification(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = "dudu_calculator_channel_id";
			CharSequence name = "dudu_calculator_下载";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
		remoteViews.setProgressBar(R.id.pb, 100, 0, false);
		remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_ing) + "...");
		remoteViews.setTextViewText(R.id.bt, getString(R.string.download_ing));
		remoteViews.setImageViewResource(R.id.iv, R.mipmap.logo);
		// Used as the delete intent: swiping the notification away makes the receiver lower
		// notifyCount and nothing else.
		Intent intent = new Intent("com.dudu.student.calculator.download.stop.service");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dudu_calculator_channel_id");
		builder.setContent(remoteViews);
		String name2 = context.getResources().getString(R.string.app_name1);
		builder.setContentTitle(name2);
		requestCode++;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setDeleteIntent(pendingIntent);
		NotificationCompat.Style style = new NotificationCompat.DecoratedCustomViewStyle();
		// 将样式与通知构建器互相关联
		builder.setStyle(style);
		builder.setWhen(System.currentTimeMillis());
		builder.setPriority(0);
		builder.setSmallIcon(R.mipmap.logo);
		notification = builder.build();
		String la = FontLoader.readString(context, "BaiduMobAd_CHANNEL");
		// 除华为渠道外，通知设为不可清除
		if (TextUtils.isEmpty(la) || !la.equals("huawei")) {
			// 32 is Notification.FLAG_NO_CLEAR. Assigning it replaces every flag the builder set.
			// An empty or missing channel value also gets this flag.
			notification.flags = 32;
		}
		notificationManager.notify(notificationId, notification);
		notifyCount++;
	}

	/**
	 * Needs remoteViews, notification and totalSize from earlier calls; a null totalSize throws
	 * here. The install button broadcasts stopService "true" with the file path.
	 */
	public static void showCompleteNotification(DownLoadService service, int totalBytes) {
		Intent intent = new Intent("com.dudu.student.calculator.download.complete");
		intent.putExtra("NOTIFICATION_ID", service.notificationId);
		intent.putExtra("stopService", "true");
		intent.putExtra("downLoadPath", service.downloadFile.toString());
		service.requestCode++;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(service, service.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		service.remoteViews.setOnClickPendingIntent(R.id.bt, pendingIntent);
		service.remoteViews.setTextViewText(R.id.bt, service.getString(R.string.download_install));
		service.remoteViews.setTextViewText(R.id.tv_name, service.getString(R.string.download_complete_doudou));
		if (service.totalSize.equals("-1b")) {
			// For an unknown length the real size comes from totalBytes; for example, 3145728
			// shows "3.0M".
			service.remoteViews.setTextViewText(R.id.tv_size, service.formatSize(totalBytes));
		} else {
			service.remoteViews.setTextViewText(R.id.tv_size, service.totalSize + "/" + service.totalSize);
		}
		service.remoteViews.setTextViewText(R.id.tv_progress, "100%");
		service.remoteViews.setProgressBar(R.id.pb, 100, 100, false);
		service.remoteViews.setTextViewText(R.id.tv_message, service.getString(R.string.download_complete));
		// 16 is Notification.FLAG_AUTO_CANCEL. It replaces FLAG_NO_CLEAR, so the finished
		// notification can be swiped away and closes when tapped.
		service.notification.flags = 16;
		service.notificationManager.notify(service.notificationId, service.notification);
	}

	public static void showFailNotification(DownLoadService service) {
		service.remoteViews.setViewVisibility(R.id.bt, View.VISIBLE);
		service.remoteViews.setTextViewText(R.id.bt, service.getString(R.string.download_retry));
		Intent intent = new Intent("com.dudu.student.calculator.download.start");
		intent.putExtra("downloadUrl", service.downloadUrl);
		intent.putExtra("eventUrl", eventUrl);
		// The receiver calls equals on this extra, so a start broadcast without it throws
		// NullPointerException there.
		intent.putExtra("new", "no");
		intent.putExtra("NOTIFICATION_ID", service.notificationId);
		service.requestCode++;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(service, service.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		service.remoteViews.setOnClickPendingIntent(R.id.bt, pendingIntent);
		service.remoteViews.setTextViewText(R.id.tv_message, service.getString(R.string.download_fail));
		service.notification.flags = 16;
		service.notificationManager.notify(service.notificationId, service.notification);
		Intent intent2 = new Intent("com.dudu.student.calculator.download.complete");
		// "over" makes the receiver return before reporting or installing.
		intent2.putExtra("stopService", "over");
		service.sendBroadcast(intent2);
		Intent intent3 = new Intent("com.dudu.student.calculator.download.fail");
		intent3.putExtra("position", service.position);
		service.sendBroadcast(intent3);
	}

	public void updateProgress(int totalBytes, int downloadedBytes) {
		int progress = 0;
		// -1 marks an unknown length: the bar is hidden and the broadcast result stays 0.
		if (totalBytes == -1) {
			remoteViews.setTextViewText(R.id.tv_size, formatSize(downloadedBytes));
			remoteViews.setTextViewText(R.id.tv_progress, "");
			remoteViews.setViewVisibility(R.id.pb, View.GONE);
		} else {
			remoteViews.setTextViewText(R.id.tv_size, formatSize(downloadedBytes) + "/" + totalSize);
			// The float cast avoids integer division: 512000 of 2048000 bytes gives 0.25 × 100 =
			// 25, shown as "25%".
			progress = Math.round((float) downloadedBytes / totalBytes * 100.0F);
			remoteViews.setTextViewText(R.id.tv_progress, progress + "%");
			remoteViews.setProgressBar(R.id.pb, 100, progress, false);
			remoteViews.setViewVisibility(R.id.pb, View.VISIBLE);
		}
		Intent intent = new Intent("com.dudu.student.calculator.download.update");
		intent.putExtra("position", position);
		intent.putExtra("result", progress);
		sendBroadcast(intent);
		// The setters only change the local RemoteViews; re-posting the notification puts the
		// changes on screen.
		notificationManager.notify(notificationId, notification);
	}

	public static int decrementNotifyCount(DownLoadService service) {
		// Post-decrement: a count of 1 returns 1 and leaves 0.
		return service.notifyCount--;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new DownLoadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dudu.student.calculator.download.complete");
		intentFilter.addAction("com.dudu.student.calculator.download.stop.service");
		intentFilter.addAction("com.dudu.student.calculator.download.start");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a registration must state its exported mode; NOT_EXPORTED limits
			// delivery to the app's own broadcasts.
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		// Guards onDestroy, because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		receiverRegistered = true;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "calculator_DownLoadService";
			CharSequence name = "calculator_下载服务";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "calculator_DownLoadService");
		builder.setSmallIcon(R.mipmap.logo);
		startForeground(R.id.calculator_download_notify_service_id, builder.build());

		// startForegroundService obliges GrayInnerService to call startForeground promptly, which
		// its onCreate does.
		Intent intent = new Intent(this, GrayInnerService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			if (receiverRegistered) {
				unregisterReceiver(receiver);
			}
		}
		notificationManager.cancelAll();
		super.onDestroy();
	}

	/**
	 * Enters the foreground with the same channel and notification id as DownLoadService. After
	 * 100 ms on the main thread, it leaves the foreground, cancels that id and stops itself.
	 */
	public static class GrayInnerService extends Service {
		@Override
		public void onCreate() {
			super.onCreate();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				String channelId = "calculator_DownLoadService";
				CharSequence name = "calculator_下载服务";
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "calculator_DownLoadService");
			builder.setSmallIcon(R.mipmap.logo);
			startForeground(R.id.calculator_download_notify_service_id, builder.build());
			new Handler().postDelayed(new Runnable() {
				public void run() {
					stopForeground(true);
					((NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE))).cancel(R.id.calculator_download_notify_service_id);
					stopSelf();
				}
			}, 100);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart of this START_STICKY service after it is killed delivers a null intent; no
		// download resumes and leftover notifications are cleared.
		if (intent != null) {
			try {
				downloadUrl = intent.getStringExtra("downloadUrl");
				if (downloadUrl == null) {
					return super.onStartCommand(intent, flags, startId);
				}
				if (intent.hasExtra("eventUrl")) {
					eventUrl = intent.getStringExtra("eventUrl");
				}
				position = intent.getIntExtra("position", 10);
				notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
				// There is only one set of these fields per service, so a later start command
				// replaces the URL, position and id while an earlier task may still be running.
				new Thread(new ApkDownloadTask(this)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			notificationManager.cancelAll();
		}
		return START_STICKY;
	}

	public class DownLoadReceiver extends BroadcastReceiver {
		@SuppressLint("SuspiciousIndentation")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dudu.student.calculator.download.complete")) {
				String stopService = intent.getStringExtra("stopService");
				// Values other than "true" and "over", null included, still report and install but
				// leave the service running.
				if ("true".equals(stopService)) {
					notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
					decrementNotifyCount(DownLoadService.this);
				} else if ("over".equals(stopService)) {
					return;
				}
				if (!TextUtils.isEmpty(eventUrl)) {
					AdReporter.reportAdEvent(context, "down", eventUrl, System.currentTimeMillis(), 0);
				}
				try {
					// The sleep blocks the main thread, which delivers broadcasts for this
					// registration.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Requires a downLoadPath extra; new File(null) throws NullPointerException.
				ClearCacheHelper.installApk(context, new File(intent.getStringExtra("downLoadPath")).getPath());
				if ("true".equals(stopService)) {
					stopService(new Intent(DownLoadService.this, DownLoadManagerService.class));
					DownLoadService.this.stopSelf();
				}
			} else if (action.equals("com.dudu.student.calculator.download.stop.service")) {
				decrementNotifyCount(DownLoadService.this);
			} else if (action.equals("com.dudu.student.calculator.download.start") && intent.getStringExtra("new").equals("no")) {
				notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
				decrementNotifyCount(DownLoadService.this);
			}
		}
	}
}
