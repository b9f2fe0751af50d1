package app.calc.ui;

import android.os.Bundle;
import android.os.Message;

import com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment;

import java.util.TimeZone;

/**
 * Ticks the world-time page's own clock: about once a second it posts a what=1 message with the
 * device's time zone ID until the page's view is destroyed.
 */
public class TimeZoneUpdater implements Runnable {
    public final DateViewPagerFragment fragment;

    public TimeZoneUpdater(DateViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (!fragment.stopped) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("currentCountryName", TimeZone.getDefault().getID());
            message.setData(bundle);
            message.what = 1;
            fragment.updateHandler.sendMessage(message);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
