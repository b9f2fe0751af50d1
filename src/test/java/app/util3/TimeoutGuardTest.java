package app.util3;

import static org.junit.Assert.assertThrows;

import com.zalridor.practice.supercalculatorjava.entity.BizMsgException;

import org.junit.Test;

public class TimeoutGuardTest {

    @Test
    public void runningGuardPastItsTimeoutThrowsItsMessageAndPausedOneCountsOnlyAccumulatedTime() {
        TimeoutGuard guard = new TimeoutGuard(false, 1000);
        guard.timeoutMessage = "too long";
        guard.running = true;
        guard.startTime = System.currentTimeMillis() - 5000;
        BizMsgException e = assertThrows(BizMsgException.class, guard::check);
        org.junit.Assert.assertEquals("too long", e.getMessage());

        guard.paused = true;
        guard.accumulatedTime = 500;
        guard.check();
        guard.accumulatedTime = 1500;
        assertThrows(BizMsgException.class, guard::check);

        // only every hundredth count reads the clock
        guard.increment();
        guard.check();
        TimeoutGuard.DISABLED.check();
    }
}
