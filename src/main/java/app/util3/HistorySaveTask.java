package app.util3;

import app.calendar.model.TextMessage;
import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * Inserts one history entry when run. The caller picks the thread, and a failing insert is not
 * caught here.
 */
public class HistorySaveTask implements Runnable{
    public final MyApplication context;
    public final TextMessage entry;

    public HistorySaveTask(MyApplication context, TextMessage entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void run() {
        HistoryDatabase.getInstance(context).historyDao().insert(entry);
    }
}
