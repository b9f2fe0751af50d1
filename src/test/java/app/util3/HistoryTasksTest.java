/*
 * Tests saving and listing history against the app's database. Rows are inserted with raw SQL and
 * read through the DAO, always on MyApplication.executor, with get() waiting for each task. The
 * database singleton is closed and nulled before and after every test, so each test opens a fresh
 * instance and later tests are unaffected. The listing test starts the history screen and checks
 * where day headers fall in its adapter.
 */
package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.calendar.model.IndexedItem;
import app.calendar.model.TextMessage;
import app.ui.adapter.HistoryAdapter;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;
import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryTasksTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    @After
    public void closeTheDatabase() {
        if (HistoryDatabase.instance != null) {
            HistoryDatabase.instance.close();
            HistoryDatabase.instance = null;
        }
    }

    private void store(String... days) throws Exception {
        // All rows go in one transaction, and get() blocks until they are committed.
        MyApplication.executor.submit(() -> {
            SupportSQLiteDatabase db = HistoryDatabase.getInstance(app).getOpenHelper().getWritableDatabase();
            db.beginTransaction();
            for (String day : days) {
                // Each day is a bound parameter, so values such as "2020-1" are stored exactly as
                // given.
                db.execSQL("INSERT INTO HistoryBean (formula, result, timeText, lockState) VALUES ('1+1', '2', ?, 0)", new Object[]{day});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }).get();
    }

    private List<TextMessage> rows() throws Exception {
        HistoryDaoImpl dao = (HistoryDaoImpl) HistoryDatabase.getInstance(app).historyDao();
        return MyApplication.executor.submit(dao::getAllHistory).get();
    }

    /** Saves the entry with SaveHistoryTask on the executor and gives the id it was saved under. */
    public static long save(MyApplication app, TextMessage entry) throws Exception {
        // The one-element array lets the anonymous listener write the id. If onData never runs, 0
        // is returned.
        long[] savedId = {0};
        MyApplication.executor.submit(new SaveHistoryTask(app, entry, new MyApplication.Listener() {
            @Override
            public void onData(long id, Object data) {
                savedId[0] = id;
            }

            @Override
            public void onError(String error) {
            }
        })).get();
        return savedId[0];
    }

    @Test
    public void savingThe901stEntryDropsTheOldest() throws Exception {
        // 900 rows go in before the save, so the saved entry is number 901. Afterwards 900 rows
        // remain, the first now holding 2 and the new entry last, so the oldest row was dropped.
        String[] days = new String[900];
        java.util.Arrays.fill(days, "2020-01-05");
        store(days);
        assertEquals(901, save(app, new TextMessage("3×3", "9", "2020-01-06", null, "", false)));

        List<TextMessage> rows = rows();
        assertEquals(900, rows.size());
        assertEquals(2, rows.get(0).timestamp);
        assertEquals("3×3", rows.get(899).title);
    }

    @Test
    public void daysGetOneHeaderPerRunNamingTodayAndYesterday() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = format.format(day.getTime());
        // Rows are stored in this order: the same old day twice, yesterday, today, the old day
        // again, and a malformed day.
        store("2020-01-05", "2020-01-05", yesterday, today, "2020-01-05", "2020-1");

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(app, HistoryActivity.class)).setup().get();
        // The adapter arrives later. The test idles the main looper and sleeps 10 ms per try,
        // giving up after 500 tries.
        for (int i = 0; i < 500 && activity.historyList.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        HistoryAdapter adapter = (HistoryAdapter) activity.historyList.getAdapter();
        assertNotNull(adapter);
        List<String> shown = new ArrayList<>();
        for (IndexedItem item : adapter.items) {
            // Items with index 2 appear by name and all others as "-". The expected list has one
            // header before each run of equal days. The old day appears twice because its runs are
            // not adjacent, and "2020-1" appears as stored.
            shown.add(item.index == 2 ? item.name : "-");
        }
        assertEquals(List.of("2020-01-05", "-", "-", app.getString(R.string.yesterday), "-",
                app.getString(R.string.today), "-", "2020-01-05", "-", "2020-1", "-"), shown);
    }
}
