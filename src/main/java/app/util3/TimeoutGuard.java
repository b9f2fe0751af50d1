/*
 * Measures time spent in a long computation and throws BizMsgException once it passes a limit.
 * increment counts steps, and check reads the clock only when the count is a multiple of 100. Time
 * counts only while running is set: accumulatedTime, plus the span since startTime when not
 * paused.
 */
package app.util3;

import com.zalridor.practice.supercalculatorjava.entity.BizMsgException;

public class TimeoutGuard {
    public long count = 0;
    public long accumulatedTime = 0;
    public long startTime = 0;
    public boolean paused = false;
    public boolean running = false;

    public boolean disabled = false;

    public long timeoutMillis;
    public String timeoutMessage;

    public static TimeoutGuard DISABLED = new TimeoutGuard(true, 0);

    public TimeoutGuard(boolean disabled, long timeoutMillis) {
        this.disabled = disabled;
        // Limits below 1000 ms are raised to 1000, so DISABLED's 0 becomes 1000, which its
        // disabled flag makes check ignore.
        this.timeoutMillis = Math.max(1000, timeoutMillis);
    }

    public void check() {
        if (disabled) {
            return;
        }

        if (count % 100 == 0) {
            long usedTime = 0;
            if (running) {
                usedTime += accumulatedTime;
                if (!paused) {
                    usedTime += System.currentTimeMillis() - startTime;
                }
            }
            if (usedTime > timeoutMillis) {
                throw new BizMsgException(timeoutMessage != null ? timeoutMessage : "超时");
            }
        }
    }

    public void increment() {
        count += 1;
    }

}
