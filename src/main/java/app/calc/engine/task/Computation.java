package app.calc.engine.task;

/**
 * 结果处理
 *
 * @param <TR> 执行方法返回值
 */
public interface Computation<TR> {
    /**
     * Runs on a worker thread; onResult later runs on the thread that called
     * CalculationRunner.run.
     */
    TR compute(CalculationCallback<TR> callback);  //计算主体方法

    void onResult(TR result); //处理结果
}
