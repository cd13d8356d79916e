/*
 * Flowable counterpart of ConfigurableRetry with the delay fixed at 100 ms. Each error waits and
 * then resubscribes until maxRetries errors have been retried, and the next error is emitted. The
 * counter is kept on the instance and is never reset.
 */
package eu.welsara.welsara.controller.ble;

import eu.welsara.welsara.util.AppUtils;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class FixedDelayRetry implements Function<Flowable<Throwable>, Publisher<?>> {
    private final long delay;
    private final TimeUnit delayUnit;
    private int maxRetries;
    private int retryCount = 0;

    public FixedDelayRetry(int maxRetries) {
        delayUnit = TimeUnit.MILLISECONDS;
        delay = 100L;
        this.maxRetries = maxRetries;
    }

    /**
     * Example: maxRetries 3 allows three 100 ms waits, and the fourth error ends the stream.
     */
    private Publisher<?> delayOrError(Throwable throwable) {
        if (retryCount >= maxRetries) {
            return Flowable.error(throwable);
        } else {
            retryCount++;
            AppUtils.logDebug("[BLE] Retry after delay of " + delay + " " + delayUnit.name() + " (" + retryCount + " retries)");
            return Flowable.timer(delay, delayUnit);
        }
    }

    public Publisher<?> retryWhen(Flowable<Throwable> errorSignals) {
        return errorSignals.flatMap(this::delayOrError);
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> errorSignals) {
        return this.retryWhen(errorSignals);
    }
}
