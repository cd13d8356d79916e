package eu.welsara.welsara.controller.ble;

import eu.welsara.welsara.util.AppUtils;

import io.b.d.g;
import io.b.l_2;
import io.b.o;

import java.util.concurrent.TimeUnit;

/**
 * Like FixedDelayRetry, but the delay is given in milliseconds. retryCount is never reset, so a
 * reused instance draws on the same budget. With (2, 500) it waits 500 ms twice, then passes the
 * third error on.
 */
public class ConfigurableRetry implements g {
    private long delay;
    private int maxRetries;
    private int retryCount = 0;

    public ConfigurableRetry(int maxRetries, long delay) {
        this.maxRetries = maxRetries;
        this.delay = delay;
    }

    private o delayOrError(Throwable throwable) {
        if (retryCount >= maxRetries) {
            return l_2.b(throwable);
        } else {
            retryCount++;
            AppUtils.logDebug("[BLE] Retry after delay of " + delay + "ms (" + retryCount + " retries)");
            return l_2.b(delay, TimeUnit.MILLISECONDS);
        }
    }

    public l_2<?> retryWhen(l_2<? extends Throwable> errorSignals) {
        ConfigurableRetry _this = this;
        return errorSignals.b((g) ((g<Throwable, o>) (Throwable t) -> {
            return _this.delayOrError(t);
        }));
    }

    @Override
    public Object apply(Object errorSignals) {
        return this.retryWhen((l_2<? extends Throwable>) errorSignals);
    }
}
