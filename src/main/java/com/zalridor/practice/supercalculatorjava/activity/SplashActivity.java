package com.zalridor.practice.supercalculatorjava.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.engine.ConfigFetchTask;
import app.latex.view.FormulaDialog;
import app.util3.DismissFinishClickListener;
import app.util3.FontLoader;
import app.util3.PrivacyPolicyClickListener;
import app.util3.RestartAppOnClickListener;
import app.util3.RestartAppWithSyncListener;
import app.util3.ServerBase;
import app.util3.UserAgreementClickListener;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher. It fetches the remote config (ConfigFetchTask answers with message 12, or 13 when
 * it picked a recommended app to show), asks once for consent to the user agreement and the
 * privacy policy (agree, browse only in visitor mode, or disagree and leave), then opens
 * MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    public static final String CONFIG_URL = "https://www.calcapp.example/app/AppConfig";

    /** How long a recommended app stays on the splash screen, in milliseconds. */
    public static final long RECOMMEND_TIME = 3000;

    /** The main screen's promo icon: the page it opens and its picture URL ("light;dark" or one). */
    public static String sharedAdTitle;
    public static String sharedAdSubtitle;

    /** The config's "aesKey", decrypted. */
    public String baseUrl;
    /** The config's extra.splashClickArea. */
    public boolean skipTapLocked;
    /** The config's splashStatus. */
    public int splashState;

    public Preferences preferences;
    public ConfigCallback callback;

    public final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 13) {
                TextView title = findViewById(R.id.title);
                title.setText(MyApplication.database.optString("appName"));
                postDelayed(SplashActivity.this::proceed, RECOMMEND_TIME);
            } else if (msg.what == 12) {
                proceed();
            }
        }
    };

    /** What ConfigFetchTask reports to; captured once the splash has moved on. */
    public static class ConfigCallback implements ConfigFetchTask.ConfigListener {
        public final SplashActivity activity;
        public boolean captured;

        public ConfigCallback(SplashActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        preferences = new Preferences(this);
        callback = new ConfigCallback(this);
        new ConfigFetchTask(this, callback, true, 10, 10, 15).execute(ServerBase.url(CONFIG_URL), configRequest(this));
    }

    /** The form the config request posts: the app id, the channel and the version code. */
    public static String configRequest(Context context) {
        return "aidx=22_&source=" + FontLoader.readString(context, "BaiduMobAd_CHANNEL")
                + "&version=" + FontLoader.getVersionCode(context);
    }

    @Override
    protected void onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** A random entry of the config's recommended apps; null when there is none. */
    public JSONObject pickRandomAd(SplashActivity activity, JSONArray apps) {
        if (apps == null || apps.length() == 0) {
            return null;
        }
        return apps.optJSONObject(new Random().nextInt(apps.length()));
    }

    /** Asks for consent the first time, else opens the main screen. */
    public void proceed() {
        if (callback.captured || isFinishing()) {
            return;
        }
        callback.captured = true;
        if (preferences.prefs.getBoolean("show_agreement", true)) {
            showAgreement();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void showAgreement() {
        FormulaDialog dialog = new FormulaDialog(this, R.style.customAlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        String text = getString(R.string.agreement_message);
        String agreement = getString(R.string.user_agreement);
        String privacy = getString(R.string.privacy_policy);
        SpannableString message = new SpannableString(text);
        message.setSpan(new UserAgreementClickListener(this, this), text.indexOf(agreement),
                text.indexOf(agreement) + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new PrivacyPolicyClickListener(this, this), text.indexOf(privacy),
                text.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView messageView = view.findViewById(R.id.dialog_msg);
        messageView.setText(message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.positive_button).setOnClickListener(new RestartAppOnClickListener(dialog, this));
        view.findViewById(R.id.browse_only).setOnClickListener(new RestartAppWithSyncListener(dialog, this));
        view.findViewById(R.id.negative_button).setOnClickListener(new DismissFinishClickListener(dialog, this));
        dialog.show();
    }
}
