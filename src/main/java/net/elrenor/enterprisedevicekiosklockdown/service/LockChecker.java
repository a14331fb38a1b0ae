package net.elrenor.enterprisedevicekiosklockdown.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the lock records and names a monitor hands over on each check; subclasses decide which
 * package is blocked.
 */
public abstract class LockChecker {

    protected Context context;
    protected ArrayList<HashMap<String, Object>> lockRecords;
    protected ArrayList<String> lockNames;

    public LockChecker(Context context) {
        this.context = context;
    }

    protected abstract boolean isBlocked(String packageName);

    public void refresh(ArrayList<HashMap<String, Object>> records, ArrayList<String> names) {
        lockRecords = records;
        lockNames = names;
    }
}
