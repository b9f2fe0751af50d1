package app.util3;

import app.calendar.model.TextMessage;
import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * Deletes one history entry when run. The caller picks the thread, and a failing delete is not
 * caught here.
 */
public class HistoryDeleteTask implements Runnable{
    public final MyApplication context;
    public final TextMessage entry;

    public HistoryDeleteTask(MyApplication context, TextMessage entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void run() {
        HistoryDatabase.getInstance(context).historyDao().delete(entry);
    }
}
