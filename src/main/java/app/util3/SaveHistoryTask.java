/*
 * Inserts a history record in a transaction and reports the new row id through the callback. It
 * then removes one entry when the table holds more than 900.
 */
package app.util3;

import app.calendar.model.TextMessage;

import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;

public class SaveHistoryTask implements Runnable {
    public final MyApplication application;
    public final TextMessage history;
    public final MyApplication.Listener callback;

    public SaveHistoryTask(MyApplication application, TextMessage history, MyApplication.Listener callback) {
        this.application = application;
        this.history = history;
        this.callback = callback;
    }

    @Override
    public void run() {
        HistoryDao dao = HistoryDatabase.getInstance(this.application).historyDao();
        HistoryDaoImpl daoImpl = (HistoryDaoImpl) dao;
        daoImpl.__db.assertNotMainThread();
        daoImpl.__db.beginTransaction();
        long rowId;
        try {
            // If the insert throws, endTransaction still runs and the exception leaves run, so the
            // callback is never reached.
            rowId = daoImpl.__insertionAdapterOfTextMessage.insertAndReturnId(this.history);
            daoImpl.__db.setTransactionSuccessful();
        } finally {
            daoImpl.__db.endTransaction();
        }

        this.callback.onData(rowId, this.history);

        List<TextMessage> historyList = HistoryDatabase.getInstance(this.application).historyDao().getAllHistory();
        // more than 900 entries stored: the oldest one is deleted
        if (historyList.size() > 900) {
            HistoryDao dao2 = HistoryDatabase.getInstance(this.application).historyDao();
            // Exactly one entry, the first one getAllHistory returns, is removed per save, so 901
            // stored entries become 900.
            TextMessage firstItem = historyList.get(0);
            dao2.delete(firstItem);
        }
    }
}
