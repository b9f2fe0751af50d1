package app.util3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.xmovlot.studentcomputers1.R;

/**
 * App-level actions of the settings screen.
 */
public class ClearCacheHelper {

    /**
     * Opens the app's page in the installed app store, where the user can rate it (the praise row)
     * or update it (an update found by the update check).
     */
    public static void h(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new ToastHelper().showToast(context, context.getString(R.string.no_app_store), Toast.LENGTH_SHORT);
        }
    }
}
