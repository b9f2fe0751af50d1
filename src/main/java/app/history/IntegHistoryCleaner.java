package app.history;

import app.calendar.model.TextMessage;
import app.util3.HistoryDeleteTask;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;

// Removes the "integ" history entries and remembers that this was done
public class IntegHistoryCleaner implements Runnable {
    public final ScienceFragment fragment;

    public IntegHistoryCleaner(ScienceFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        // Reads every history entry on the calling thread; an entry with a null title would throw
        // in the check below.
        List<TextMessage> list = HistoryDatabase.getInstance(fragment.getContext()).historyDao().getAllHistory();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).title.contains("integ")) {
                MyApplication application = MyApplication.instance;
                // Each matching entry goes to a HistoryDeleteTask on the shared executor instead of
                // being handled here.
                MyApplication.executor.execute(new HistoryDeleteTask(application, list.get(i)));
            }
        }
        // commit writes the flag synchronously, but it may land before the queued tasks have run.
        fragment.preferences.prefs.edit().putBoolean("delete_integ", true).commit();
    }
}
