/*
 * Reads every history row through the shared HistoryDatabase DAO and removes the ones not locked
 * as read. Only after all deletions have finished does it queue the reload task on the
 * application's executor, so the refreshed list reflects them. The database calls run on whichever
 * thread calls run.
 */
package app.util3;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.TextMessage;
import app.ui.adapter.HistoryAdapter;

import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;

/**
 * Deletes every history row whose read (lock) flag is false, then queues a reload of the list adapter.
 */
public class HistoryCleaner implements Runnable{
    public final MyApplication application;
    public final Activity activity;
    public final RecyclerView recyclerView;
    public final HistoryAdapter.HistoryListener adapter;
    public HistoryCleaner(MyApplication application, Activity activity, RecyclerView recyclerView, HistoryAdapter.HistoryListener adapter){
        this.application=application;
        this.activity=activity;
        this.recyclerView=recyclerView;
        this.adapter=adapter;

    }

    @Override
    public void run() {
        List<TextMessage> msgs = HistoryDatabase.getInstance(this.application).historyDao().getAllHistory();
        if(msgs.size()>0) {
            for (int s = 0; s < msgs.size(); s++) {
                TextMessage msg = msgs.get(s);
                // Deleting from the database does not change the list fetched once above, so the
                // loop index stays valid.
                if(!msg.read) {
                    HistoryDatabase.getInstance(this.application).historyDao().delete(msg);
                }
            }
        }
        // The deletions are already done at this point; only the UI reload is skipped once the
        // activity is finishing or destroyed.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;

        application.executor.execute(new LoadHistoryAdapterTask(application, activity, adapter, recyclerView));
    }
}
