/*
 * Runs a foreground service that queues download requests arriving as broadcasts and passes them
 * one at a time to DownLoadService, along with static helpers that find and prune apk files in a
 * per-app directory. onStartCommand creates three parallel lists (URL, position and event URL) and
 * registers DownloadReceiver once. A "start" broadcast appends to all three lists and, when
 * nothing is running, starts DownLoadService with the head entry; while a download is running, a
 * new request only posts a waiting notification. A "complete" broadcast whose stopService extra is
 * "false" or "over" drops the head and starts the next entry, or clears isDownloading once the
 * queue is empty.
 */
package com.zalridor.practice.supercalculatorjava.services;

import app.util.Helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.util3.FontLoader;

import com.xmovlot.studentcomputers1.R;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownLoadManagerService extends Service {
    /**
     * Stays null until the first onStartCommand, and that null check is what makes list creation
     * and receiver registration happen once. Index 0 is the request currently handed to
     * DownLoadService.
     */
    public List<String> downloadUrls = null;
    /**
     * Parallel to downloadUrls and downloadEventUrls: the same index means the same request, and
     * all three are added to and removed from together.
     */
    public List<Integer> downloadPositions;
    private List<String> downloadEventUrls;

    public NotificationManager notificationManager;
    /**
     * Incremented before each hand-off, so the first download gets NOTIFICATION_ID 1 and each
     * later one gets the next number.
     */
    public int notificationIdCounter = 0;// 通知的唯一id
    /**
     * One Intent is reused for every request; its extras are overwritten with the head entry
     * before each start.
     */
    public Intent downloadIntent;// 下载服务的唯一intent
    public DownloadReceiver downloadReceiver = new DownloadReceiver();

    /**
     * Counts start broadcasts; its incremented value becomes the id of the waiting notification
     * for a request that arrives during a download.
     */
    public int eventCounter = 0;
    /**
     * Set when a request is handed off, and cleared only when a complete broadcast finds the queue
     * empty.
     */
    public boolean isDownloading;

    /**
     * Looks for an apk named from Helpers.md5Hex of the URL bytes, then "$#&", then today's yyyy-MM-dd date.
     * Returns "" when absent, so a file from another day never matches.
     */
    public static String getDownloadedApkPath(Context context, String downloadUrl) {
        String fileName = Helpers.md5Hex(downloadUrl.getBytes(Charset.forName("UTF-8")))
                + "$#&" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())+".apk";
        File dir = getApkDir(context);
        // listFiles returns null when the directory cannot be listed; the loop is then skipped and
        // "" is returned.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (fileName.equals(file.getName())) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * Picks the app-specific external files directory when external storage is mounted, otherwise
     * the internal files directory, appends "/apk", and creates the folder if it is absent.
     */
    public static File getApkDir(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = context.getExternalFilesDir(null) + "/apk"; // SD 卡 Package路径
        } else {
            path = context.getFilesDir() + "/apk";
        }
        File directory = new File(path);
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Keeps only apk files carrying today's date in the naming scheme of getDownloadedApkPath;
     * every other file in the directory is deleted, including names without the "$#&" marker or
     * the ".apk" suffix.
     */
    public static void deleteOldApks(Context context) {
        final String currentDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        File dir = getApkDir(context);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                try {
                    String name = file.getName();
                    if (name.contains("$#&") && name.endsWith(".apk")) {
                        // Takes the text between the last marker and the four-character suffix:
                        // for the name "h$#&d.apk" it starts three characters after the marker and
                        // ends four before the end, giving "d".
                        String date = name.substring(name.lastIndexOf("$#&") + 3, name.length() - 4);
                        if (!currentDateStr.equals(date)) {
                            file.delete();
                        }
                    } else {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        downloadIntent = new Intent(this, DownLoadService.class);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On API 26 and above a notification needs an existing channel, so the low-importance
        // channel is created before startForeground posts under it.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "calculator_DownLoadManagerService";
            String channelName = "calculator_下载服务";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "calculator_DownLoadManagerService");
        builder.setSmallIcon(R.mipmap.logo);
        Notification notification = builder.build();
        startForeground(R.id.calculator_download_service_id, notification);
        // Starts GrayInnerService, which posts under the same notification id and removes it again
        // after one second.
        Intent notificationIntent = new Intent(this, GrayInnerService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(notificationIntent);
        } else {
            startService(notificationIntent);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand may run many times; only the first call allocates the lists and registers
        // the receiver for the two actions.
        if (downloadUrls == null) {
            downloadUrls = new ArrayList<>();
            downloadPositions = new ArrayList<>();
            downloadEventUrls = new ArrayList<>();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dudu.student.calculator.download.start");
            filter.addAction("com.dudu.student.calculator.download.complete");
            // From API 33 the receiver is registered as not exported, so only broadcasts from this
            // app reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(downloadReceiver, filter);
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // While downloads are still queued, the service restarts itself; the receiver is
        // unregistered and super.onDestroy runs in both cases.
        if (this.downloadUrls != null && this.downloadUrls.size() > 0) {
            if(downloadReceiver !=null){
                unregisterReceiver(this.downloadReceiver);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, DownLoadManagerService.class));
            } else {
                startService(new Intent(this, DownLoadManagerService.class));
            }
            super.onDestroy();
        } else {
            if(downloadReceiver !=null){
                unregisterReceiver(this.downloadReceiver);
            }
            super.onDestroy();
        }
    }

    /**
     * Helper service that enters the foreground with the same channel and notification id as the
     * outer service, then stops itself.
     */
    public static class GrayInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            if (Build.VERSION.SDK_INT >= 26) {
                String channelId = "calculator_DownLoadManagerService";
                String channelName = "calculator_下载服务";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "calculator_DownLoadManagerService");
            builder.setSmallIcon(R.mipmap.logo);
            startForeground(R.id.calculator_download_service_id, builder.build());
            // The no-argument Handler uses the looper of the thread running onCreate, which is the
            // main thread; after 1000 ms the task leaves the foreground, cancels that notification
            // id and stops the service.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(R.id.calculator_download_service_id);
                    }
                    stopSelf();
                }
            }, 1000);
        }
    }

    /**
     * Inner, not static, so it reads and changes the outer service's queue lists, counters and
     * downloadIntent directly.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dudu.student.calculator.download.start")) {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                downloadUrls.add(downloadUrl);
                // A missing position extra is read as 10.
                int position = intent.getIntExtra("position", 10);
                String eventUrl = intent.getStringExtra("eventUrl");
                downloadPositions.add(position);
                downloadEventUrls.add(eventUrl);
                // The counter increases on every start broadcast, but its value is used only in
                // the waiting-notification branch.
                int eventId = ++eventCounter;
                // Only the first request is started here; later ones wait in the lists until a
                // complete broadcast moves them to the head.
                if (!isDownloading) {
                    isDownloading = true;
                    downloadIntent.putExtra("downloadUrl", downloadUrls.get(0));
                    int downloadId = ++notificationIdCounter;
                    downloadIntent.putExtra("NOTIFICATION_ID", downloadId);
                    downloadIntent.putExtra("position", downloadPositions.get(0));
                    downloadIntent.putExtra("eventUrl", downloadEventUrls.get(0));
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(downloadIntent);
                    } else {
                        startService(downloadIntent);
                    }
                } else {
                    showDownloadNotification(DownLoadManagerService.this, eventId);
                }
            } else if (action.equals("com.dudu.student.calculator.download.complete")) {
                String stopService = intent.getStringExtra("stopService");
                // Any other stopService value, including a missing one, leaves the queue and
                // isDownloading unchanged.
                if ("false".equals(stopService) || "over".equals(stopService)) {
                    // The guard keeps remove(0) from throwing when a complete broadcast arrives
                    // with nothing queued.
                    if (!downloadUrls.isEmpty()) {
                        downloadUrls.remove(0);
                        downloadPositions.remove(0);
                        downloadEventUrls.remove(0);
                    }
                    // The next head is handed off with a fresh notification id, so each download
                    // gets its own notification.
                    if (downloadUrls != null && downloadUrls.size() > 0) {
                        isDownloading = true;
                        downloadIntent.putExtra("downloadUrl", downloadUrls.get(0));
                        int id = ++notificationIdCounter;
                        downloadIntent.putExtra("NOTIFICATION_ID", id);
                        downloadIntent.putExtra("position", downloadPositions.get(0));
                        downloadIntent.putExtra("eventUrl", downloadEventUrls.get(0));
                        if (Build.VERSION.SDK_INT >= 26) {
                            startForegroundService(downloadIntent);
                        } else {
                            startService(downloadIntent);
                        }
                    } else {
                        isDownloading = false;
                    }
                }
            }
        }
    }

    /**
     * Builds a custom RemoteViews layout with an empty progress bar (max 100, value 0) and waiting
     * texts on the "calculator_channel_id" channel, then posts it under the given id. Posting
     * again with the same id replaces the earlier notification.
     */
    public void showDownloadNotification(Context downLoadService, int id) {
        // 设置通知的信息
        if (Build.VERSION.SDK_INT >= 26) {
            // 通知渠道的id
            String id1 = "calculator_channel_id";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "calculator_下载";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(id1, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //配置通知栏
        RemoteViews views = new RemoteViews(downLoadService.getPackageName(), R.layout.download_notification);
        // The final false makes the bar determinate, shown at 0 out of 100.
        views.setProgressBar(R.id.pb, 100, 0, false);
        views.setTextViewText(R.id.tv_message, getString(R.string.download_wait) + "...");
        views.setTextViewText(R.id.bt, getString(R.string.download_wait_ing));
        views.setImageViewResource(R.id.iv, R.mipmap.logo);
        views.setTextViewText(R.id.tv_name, getString(R.string.download_ing_doudou_ing) + "...");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(downLoadService, "calculator_channel_id");
        builder.setSmallIcon(R.drawable.feedback_call_icon);
        builder.setContent(views);
        builder.setContentTitle(downLoadService.getResources().getString(R.string.app_name1));
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        Notification myNotify = builder.build();

        String channel = FontLoader.readString(downLoadService, "BaiduMobAd_CHANNEL");//获取渠道号
        // FLAG_NO_CLEAR is set when TextUtils.isEmpty holds for the channel meta-data or it differs from the
        // single exempted value; such a notification cannot be swiped away, only cancelled from
        // code.
        if (TextUtils.isEmpty(channel) || !channel.equals("huawei")) {
            myNotify.flags = Notification.FLAG_NO_CLEAR;// 只能用代码取消
        }
        // 用notificationManager的notify方法发出通知
        notificationManager.notify(id, myNotify);
    }

}
