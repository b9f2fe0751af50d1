/*
 * Builds the about screen. It styles the status bar from the stored theme, fills in the title,
 * makes the back control close the screen, and shows the installed version name after "V ".
 */
package com.zalridor.practice.supercalculatorjava.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util3.FontLoader;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

/**
 * About screen, opened from Settings where the channel hides feedback and praise: the app's name
 * and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes true only when the stored theme type equals "light" exactly; any other value,
        // including another casing, passes false.
        FontLoader.setStatusBar(this, 0, new Preferences(this).getThemeType().equals("light"));
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.about_title);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The fallback keeps the label filled: if the package lookup throws, the screen reads "V
        // unknown" and the stack trace is printed.
        String version = "unknown";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.update_version)).setText("V " + version);
    }
}
