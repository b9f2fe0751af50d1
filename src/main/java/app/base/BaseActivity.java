package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that are written as plain AppCompat activities.
 */
public class BaseActivity extends AppCompatActivity {
}
