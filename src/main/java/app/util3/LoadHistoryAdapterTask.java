/*
 * Reads all calculation history on the calling thread and turns it into a flat list of date
 * headers and entry rows, then installs a new HistoryAdapter on the RecyclerView from the UI
 * thread. Records are grouped by their author text, which holds the date. A header is written each
 * time that text differs from the previous record's, so the grouping follows the order
 * getAllHistory returns. Headers for today and yesterday show localized names instead of the raw
 * date.
 */
package app.util3;

import android.app.Activity;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.IndexedItem;
import app.calendar.model.TextMessage;
import app.ui.adapter.HistoryAdapter;

import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoadHistoryAdapterTask implements Runnable {

    public final MyApplication application;
    public final Activity activity;
    public final HistoryAdapter.HistoryListener adapterHolder;
    public final RecyclerView recyclerView;

    public LoadHistoryAdapterTask(
        MyApplication application,
        Activity activity,
        HistoryAdapter.HistoryListener adapterHolder,
        RecyclerView recyclerView
    ) {
        this.application = application;
        this.activity = activity;
        this.adapterHolder = adapterHolder;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        List<TextMessage> allHistory = HistoryDatabase.getInstance(this.application).historyDao().getAllHistory();
        List<IndexedItem> result = new ArrayList<>();
        // This is the date of the group being built. It starts as null, so the first record opens
        // a group, since equals(null) is false.
        String recordDate = null;
        for (TextMessage history : allHistory) {
            if (history.author.equals(recordDate)) {
                //同一天内的记录
                IndexedItem dataItem = new IndexedItem();
                // Index 1 marks an entry row; index 2 marks a date header row.
                dataItem.index = 1;
                dataItem.message = history;

                result.add(dataItem);
            } else {
                //新一天的记录
                recordDate = history.author;

                IndexedItem dateItem = new IndexedItem();
                dateItem.index = 2;
                String dateText = history.author;
                try {
                    // dates of today and yesterday are shown by name
                    if (!TextUtils.isEmpty(dateText) && dateText.contains("-")) {
                        // Only text with exactly three dash-separated parts is checked. Each part
                        // is compared as an integer, so a zero-padded month such as 07 still
                        // matches month 7.
                        String[] parts = dateText.split("-");
                        if (parts.length == 3) {
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            // Calendar months count from zero, hence the +1 before comparing with
                            // the stored month.
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            if (year == Integer.parseInt(parts[0]) && month == Integer.parseInt(parts[1])
                                    && day == Integer.parseInt(parts[2])) {
                                dateText = this.activity.getString(R.string.today);
                            } else {
                                // Stepping back one day also rolls the month and year, so on the
                                // first of a month the comparison uses the last day of the
                                // previous month.
                                calendar.add(Calendar.DAY_OF_MONTH, -1);
                                int yesterdayYear = calendar.get(Calendar.YEAR);
                                int yesterdayMonth = calendar.get(Calendar.MONTH) + 1;
                                int yesterdayDay = calendar.get(Calendar.DAY_OF_MONTH);
                                if (yesterdayYear == Integer.parseInt(parts[0]) && yesterdayMonth == Integer.parseInt(parts[1])
                                        && yesterdayDay == Integer.parseInt(parts[2])) {
                                    dateText = this.activity.getString(R.string.yesterday);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // keep the raw date text
                }
                // The header name is the localized day name, or else the raw date text, as for any
                // earlier day or text that is not numeric.
                dateItem.name = dateText;
                result.add(dateItem);

                // Each new group writes its header and then its first entry, so no header is ever
                // left without an entry.
                IndexedItem dataItem = new IndexedItem();
                dataItem.index = 1;
                dataItem.message = history;
                result.add(dataItem);
            }
        }

        // The adapter is swapped in only while the activity is still alive; otherwise the built
        // list is dropped.
        if (this.activity != null && !this.activity.isDestroyed() && !this.activity.isFinishing()) {
            //update ui
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh adapter replaces any previous one instead of updating it in place.
                    HistoryAdapter adapter = new HistoryAdapter(activity, result, adapterHolder);
                    LoadHistoryAdapterTask.this.recyclerView.setAdapter(adapter);
                }
            });
        }
    }
}
