package net.elrenor.enterprisedevicekiosklockdown.service;

import android.os.Binder;

/**
 * The binder MonitorService holds; MonitorService is no Android service, so nothing binds to it.
 */
public class MonitorBinder extends Binder {

    public MonitorBinder(MonitorService monitorService) {
    }
}
