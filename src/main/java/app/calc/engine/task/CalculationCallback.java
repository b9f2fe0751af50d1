/*
 * Success and error hooks; CalculationRunner.ResultHandler relays both through a Handler.
 */
package app.calc.engine.task;

/**
 * @param <TR> 回调返回值
 */
public interface CalculationCallback<TR> {
    void onSuccess2(TR result);

    void onError(TR result, String msg);
}
