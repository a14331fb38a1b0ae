/*
 * Stand-in for the Samsung Knox SDK's MultiUserManager (not Samsung's code): this machine offers
 * no Knox multi-user support, and with no Knox licence every change is refused.
 */
package com.samsung.android.knox.multiuser;

public class MultiUserManager {

    public boolean multipleUsersSupported() {
        return false;
    }

    public boolean allowMultipleUsers(boolean allow) {
        throw new SecurityException("No activated Knox licence on this device");
    }
}
