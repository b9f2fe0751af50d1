package com.zalridor.practice.supercalculatorjava;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util3.ClearCacheHelper;

import com.xmovlot.studentcomputers1.R;

/**
 * The update prompt as a dialog-themed activity (the "xiaodu" channel, see UpdateCheckDialog):
 * shows the offered version ("highVersion") and its notes ("updateLog"); the update button fetches
 * "apkUrl", the close icon leaves.
 */
public class UpdateDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_layout);
        TextView message = findViewById(R.id.dialog_msg);
        message.setText(getString(R.string.update_version, getIntent().getStringExtra("highVersion"))
                + "\n" + getIntent().getStringExtra("updateLog"));
        findViewById(R.id.update_bt).setOnClickListener(v -> {
            ClearCacheHelper.downloadApk(this, getIntent().getStringExtra("apkUrl"));
            finish();
        });
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
    }
}
