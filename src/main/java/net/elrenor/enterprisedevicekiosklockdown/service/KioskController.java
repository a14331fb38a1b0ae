/*
 * Lazily creates one shared controller. initialize hands the MonitorService singleton its context
 * and application, and each start call runs one monitor tick. initialize must come first, or start
 * meets a null monitorService.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.Application;
import android.content.Context;

/**
 * Runs the MonitorService poller for AppMasterService.
 */
public class KioskController {

    private static KioskController instance = null;
    private MonitorService monitorService;

    public static KioskController getInstance() {
        if (instance == null) {
            instance = new KioskController();
        }
        return instance;
    }

    public void initialize(Context context, Application application) {
        monitorService = MonitorService.getInstance();
        monitorService.onCreate(context, application);
    }

    public void start() {
        monitorService.tick();
    }
}
