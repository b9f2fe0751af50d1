/*
 * Runnable that saves a certificate PEM through Helpers.download into the parent of the app's
 * files directory. This is the same path OaidListener.readCertPem reads from.
 */
package app.util3;

import android.content.Context;

import app.util.Helpers;

import java.io.File;

public final class CertDownloadTask implements Runnable {

    public final Context context;

    public CertDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            File baseFile = context.getApplicationContext().getFilesDir();
            String path = baseFile.getParent() + "/";
            Helpers.download(context, "https://cdn.calcvendor.example/oaid/calculator.cert.pem", path, "com.example.mathapp.cert.pem");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
