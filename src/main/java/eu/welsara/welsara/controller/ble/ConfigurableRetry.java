/*
 * Retry policy for RxJava retryWhen. Each error waits a fixed delay and then resubscribes, until
 * maxRetries errors have been retried; the next error is then passed on. The count is kept on the
 * instance and never reset, so it spans every error this object handles.
 */
package eu.welsara.welsara.controller.ble;

import eu.welsara.welsara.util.AppUtils;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

public class ConfigurableRetry implements Function<Observable<? extends Throwable>, Observable<?>> {
    private long delay;
    private int maxRetries;
    private int retryCount = 0;

    public ConfigurableRetry(int maxRetries, long delay) {
        this.maxRetries = maxRetries;
        this.delay = delay;
    }

    /**
     * Example: with maxRetries 2 and delay 500, the first two errors each resubscribe after 500
     * ms, and the third is emitted as the final error.
     */
    private ObservableSource<?> delayOrError(Throwable throwable) {
        if (retryCount >= maxRetries) {
            return Observable.error(throwable);
        } else {
            retryCount++;
            AppUtils.logDebug("[BLE] Retry after delay of " + delay + "ms (" + retryCount + " retries)");
            return Observable.timer(delay, TimeUnit.MILLISECONDS);
        }
    }

    public Observable<?> retryWhen(Observable<? extends Throwable> errorSignals) {
        return errorSignals.flatMap(this::delayOrError);
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> errorSignals) {
        return this.retryWhen(errorSignals);
    }
}
