/*
 * Receives device identifiers from the identifier SDK callback and stores a non-empty OAID under
 * the key oaid in the student_pref shared preferences. The callback it holds must be an
 * AppContextHolder, because onSupport casts it to reach a context. A static helper reads the
 * certificate PEM that CertDownloadTask saves beside the files directory, returning its text or an
 * empty string.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OaidListener implements IIdentifierListener {

    public final OaidCallback callback;

    public boolean hasSupport = false;
    public boolean autoCheck = true;

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSupport(IdSupplier _supplier) {
        // A null supplier or a null callback only logs a warning, and nothing is stored.
        if (_supplier == null) {
            Log.w("DemoHelper", "onSupport: supplier is null");
            return;
        }
        if (callback == null) {
            Log.w("DemoHelper", "onSupport: callbackListener is null");
            return;
        }
        _supplier.isSupported();
        _supplier.isLimited();
        String oaid = _supplier.getOAID();
        _supplier.getVAID();
        _supplier.getAAID();
        // Any other OaidCallback implementation throws ClassCastException here.
        AppContextHolder holder = (AppContextHolder) callback;
        // store the OAID when one was delivered
        if (!TextUtils.isEmpty(oaid)) {
            // apply writes in the background, and an empty OAID leaves any earlier stored value
            // unchanged.
            holder.context.getSharedPreferences("student_pref", Context.MODE_PRIVATE).edit().putString("oaid", oaid).apply();
        }
    }

    public static String readCertPem(Context context) {
        File baseFile = context.getFilesDir();
        // Same directory and file name that CertDownloadTask downloads to.
        String path = baseFile.getParent() + "/" + "com.example.mathapp.cert.pem";
        File pemFile = new File(path);
        if (!pemFile.exists()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(pemFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Each line gets a newline appended, so the result always ends with one even if
                // the file did not.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Marker interface with no methods; only its AppContextHolder implementation works with
     * onSupport.
     */
    public interface OaidCallback {
    }
}
