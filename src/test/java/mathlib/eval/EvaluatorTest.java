package mathlib.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.util3.TimeoutGuard;

import com.zalridor.practice.supercalculatorjava.entity.BizMsgException;

import org.junit.Test;

public class EvaluatorTest {

    @Test
    public void aGuardPastItsTimeEndsEvaluationWithItsMessageUntilItIsTakenOff() {
        TimeoutGuard guard = new TimeoutGuard(false, 1000);
        guard.timeoutMessage = "too long";
        guard.running = true;
        guard.startTime = System.currentTimeMillis() - 5000;
        Evaluator.timeoutGuard = guard;
        try {
            BizMsgException e = assertThrows(BizMsgException.class, () -> new Evaluator().evaluate("1+2"));
            assertEquals("too long", e.getMessage());
        } finally {
            Evaluator.timeoutGuard = TimeoutGuard.DISABLED;
        }
        assertEquals(3, new Evaluator().evaluate("1+2"), 0);
    }
}
