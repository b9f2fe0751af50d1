/*
 * Downloads an APK from the service's downloadUrl, on the calling thread, into the service's APK
 * directory. Bytes go first to a temporary file ending in _false.apk, which is renamed to the
 * final name only after the whole body is read. The file name joins the Helpers.md5Hex digest of
 * the URL with the current date, so the same URL on the same day maps to the same file. Progress
 * and outcome are reported through the owning DownLoadService's notifications and remoteViews.
 * Success also sends a broadcast. On any exception, both the temporary and the final file are
 * deleted and a failure notification is shown.
 */
package app.download;

import app.util.Helpers;

import android.content.Intent;

import com.zalridor.practice.supercalculatorjava.services.DownLoadManagerService;
import com.zalridor.practice.supercalculatorjava.services.DownLoadService;
import com.xmovlot.studentcomputers1.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
     * 下载线程
     */
    public class ApkDownloadTask implements Runnable {

        /**
         * The task reads the URL and position from this service, and writes its downloadFile and
         * totalSize fields and its notification views.
         */
        public final DownLoadService downLoadService;

        public ApkDownloadTask(DownLoadService downLoadService) {
            this.downLoadService = downLoadService;
        }

        @Override
        public void run() {
            // The name is the digest, then $#&, then the date in yyyy-MM-dd form. It changes
            // daily, so a download on a later day uses a new name.
            String fileName = Helpers.md5Hex(downLoadService.downloadUrl.getBytes(Charset.forName("UTF-8"))) + "$#&" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

            File cacheApkFile = null;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            FileOutputStream out = null;
            try {
                DownLoadManagerService.deleteOldApks(downLoadService);
                File cacheDir = DownLoadManagerService.getApkDir(downLoadService);
                // downloadFile is assigned before any network work, so the catch block can delete
                // it if a later step fails.
                downLoadService.downloadFile = new File(cacheDir, fileName + ".apk");
                // Only a finished download is renamed from this temporary name to downloadFile.
                cacheApkFile = new File(cacheDir, fileName + "_false.apk");
                //文件如果不存在的话
                try {
                    if (!cacheApkFile.exists()) {
                        cacheApkFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                downLoadService.showDownloadNotification(downLoadService);
                // 1.连接网络
                URL url = new URL(downLoadService.downloadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000); // 设置连接超时在10s
                urlConnection.setReadTimeout(10000);         // 设置读取超时在10s
                urlConnection.setDoInput(true);
                downLoadService.remoteViews.setTextViewText(R.id.tv_name, downLoadService.getString(R.string.download_ing_doudou) + "...");
                //获取文件大小
                int filesize = urlConnection.getContentLength();
                downLoadService.totalSize = downLoadService.formatSize(filesize);
                // Only 200 counts as success; every other status, including other 2xx codes,
                // deletes the temporary file and shows failure.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                    inputStream = urlConnection.getInputStream();
                    // 2.写文件
                    // true 追加
                    out = new FileOutputStream(cacheApkFile, false);
                    byte[] buf = new byte[1024 * 90];
                    int len;
                    int tempFileSize = 0;
                    int maxProgressCount = 0;

                    while (true) {
                        len = inputStream.read(buf);
                        if (len == -1) {
                            break;
                        }
                        out.write(buf, 0, len);




                        //获取已下载大小
                        tempFileSize += len;

                        // The counter starts at 0, so the first read reports progress. It is then
                        // reset to 1 and incremented to 2, so it reaches 50 on the 50th read.
                        // Updates come on reads 1, 50, 99 and so on, about every 4.4 MB with this
                        // 90 KiB buffer.
                        if (maxProgressCount % 50 == 0) {
                            //每隔50次更新一次下载进度
                            downLoadService.updateProgress(filesize, tempFileSize);
                            maxProgressCount = 1;
                        }
                        maxProgressCount++;
                    }
                    urlConnection.disconnect();
                    out.flush();

                    // 4.关闭流
                    inputStream.close();
                    out.close();
                    // The completion notification is shown here and again after a successful
                    // rename.
                    DownLoadService.showCompleteNotification(downLoadService, tempFileSize);
                    try {
                        Thread.sleep(400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // renameTo can return false, for example when the target cannot be replaced.
                    // The temporary file is then deleted and failure is shown.
                    if (cacheApkFile.renameTo(downLoadService.downloadFile)) {
                        DownLoadService.showCompleteNotification(downLoadService, tempFileSize);
                        // stopService is sent as the string "false", not as a boolean extra.
                        Intent completeIntent = new Intent("com.dudu.student.calculator.download.complete");
                        completeIntent.putExtra("downLoadPath", downLoadService.downloadFile.toString());
                        completeIntent.putExtra("stopService", "false");
                        completeIntent.putExtra("position", downLoadService.position);
                        completeIntent.putExtra("eventUrl", DownLoadService.eventUrl);
                        downLoadService.sendBroadcast(completeIntent);
                    } else {
                        cacheApkFile.delete();
                        DownLoadService.showFailNotification(downLoadService);
                    }
                } else {
                    urlConnection.disconnect();
                    cacheApkFile.delete();
                    DownLoadService.showFailNotification(downLoadService);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // Either stream is still null if the failure came before it was opened;
                // closeQuietly skips nulls.
                closeQuietly(inputStream);
                closeQuietly(out);
                if (cacheApkFile != null && cacheApkFile.exists()) {
                    cacheApkFile.delete();
                }
                // downloadFile can be null here if deleteOldApks or getApkDir threw before it was
                // assigned.
                if (downLoadService.downloadFile != null && downLoadService.downloadFile.exists()) {
                    downLoadService.downloadFile.delete();
                }

                try {
                    Thread.sleep(400);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                DownLoadService.showFailNotification(downLoadService);
            }
        }

        /**
         * Logs an IOException from close instead of throwing it, so the remaining cleanup in the
         * catch block still runs.
         */
        private static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
