/*
 * Records one app-usage event as four strings: package name, app name, a timestamp and a device
 * id, each defaulting to "". toString turns the timestamp into a date for display.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;
import java.util.Date;

public class AppUsageInfo implements Serializable {
    String pkgName = "";
    String appName ="";
    String timeStamp = "";
    String deviceId = "";

    public String getAppName() {
        return appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // The timestamp must be a decimal count of milliseconds since the epoch, for example "0"
        // gives 1 Jan 1970 00:00:00 GMT; with the default "" Long.parseLong throws
        // NumberFormatException.
        Date d = new Date(Long.parseLong(timeStamp));

       // Output has the form "<GMT date> - <package> - <device id>"; appName is not included.
       return d.toGMTString() +" - "+pkgName+" - "+deviceId;
    }
}
