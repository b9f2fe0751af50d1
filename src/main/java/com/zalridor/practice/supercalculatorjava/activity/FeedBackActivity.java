package com.zalridor.practice.supercalculatorjava.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.PendingInput;
import app.ui.FeedBackCallbackListener;
import app.ui.adapter.FeedbackAdapter;
import app.util3.FontLoader;
import app.util3.MaxLengthWatcher;
import app.util3.ToastHelper;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback screen: the user writes up to 300 characters and taps one of the listed ways to send
 * them. Each way is a PendingInput: result is its name, label its address, position its icon and
 * expression the URI the text is sent to.
 */
public class FeedBackActivity extends AppCompatActivity {
    public EditText feedbackEdit;
    public FeedbackAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontLoader.setStatusBar(this, 0, new Preferences(this).getThemeType().equals("light"));
        setContentView(R.layout.activity_feed_back);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.feedback_title);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        feedbackEdit = findViewById(R.id.edit);
        TextView counter = findViewById(R.id.tv_size);
        feedbackEdit.addTextChangedListener(new MaxLengthWatcher(this, feedbackEdit, 300, counter));

        List<PendingInput> contacts = new ArrayList<>();
        PendingInput mail = new PendingInput();
        mail.result = getString(R.string.feedback_mail_title);
        mail.label = getString(R.string.feedback_mail);
        mail.position = R.drawable.feedback_call_icon;
        mail.expression = "mailto:" + mail.label;
        contacts.add(mail);

        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackAdapter(this, contacts);
        adapter.listener = new FeedBackCallbackListener(this);
        list.setAdapter(adapter);
    }

    /** Sends the typed feedback to the contact's URI; an empty text is refused with a notice. */
    public static void openContact(FeedBackActivity activity, PendingInput contact) {
        String text = activity.feedbackEdit.getText().toString().trim();
        if (text.isEmpty()) {
            new ToastHelper().showToast(activity, activity.getString(R.string.feedback_empty), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(contact.expression));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_title));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, contact.result));
    }
}
