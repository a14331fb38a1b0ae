/*
 * Stand-in for Firebase Performance's URL connection wrapper (not served): written from this
 * app's call, not Google's code. It hands back the connection unchanged.
 */
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static Object instrument(URLConnection connection) {
        return connection;
    }
}
