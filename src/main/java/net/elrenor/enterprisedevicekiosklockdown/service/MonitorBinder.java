package net.elrenor.enterprisedevicekiosklockdown.service;

import android.os.Binder;

/**
 * Lets clients in the same process reach the MonitorService instance.
 */
public class MonitorBinder extends Binder {

    private final MonitorService monitorService;

    public MonitorBinder(MonitorService monitorService) {
        this.monitorService = monitorService;
    }

    public MonitorService getService() {
        return monitorService;
    }
}
