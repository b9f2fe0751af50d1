package app.util3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.services.DownLoadManagerService;

import java.io.File;

/**
 * App-level actions of the settings screen and the update prompt.
 */
public class ClearCacheHelper {

    /**
     * The update prompt's update button: fetches the offered version's APK (the "apkUrl" the
     * update check stored in update_preference).
     */
    public static void clearCache(Context context) {
        downloadApk(context, context.getSharedPreferences("update_preference", Context.MODE_PRIVATE).getString("apkUrl", ""));
    }

    /**
     * Installs the APK of apkUrl when today's download of it is there; otherwise starts
     * DownLoadManagerService and, once it listens, asks it to queue the download.
     */
    public static void downloadApk(Context context, String apkUrl) {
        String downloaded = DownLoadManagerService.getDownloadedApkPath(context, apkUrl);
        if (!downloaded.isEmpty()) {
            installApk(context, downloaded);
            return;
        }
        Intent service = new Intent(context, DownLoadManagerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
        Intent start = new Intent("com.dudu.student.calculator.download.start");
        start.putExtra("downloadUrl", apkUrl);
        new Handler(Looper.getMainLooper()).postDelayed(() -> context.sendBroadcast(start), 1000);
    }

    /**
     * Opens the app's page in the installed app store, where the user can rate it (the praise row)
     * or update it (an update found by the update check).
     */
    public static void openAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new ToastHelper().showToast(context, context.getString(R.string.no_app_store), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hands the APK file at path to the package installer: from Android 7 through the app's
     * FileProvider, before that as a file URI.
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.example.mathapp.fileprovider", file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
