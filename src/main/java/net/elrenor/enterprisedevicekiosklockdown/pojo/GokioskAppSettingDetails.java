/*
 * Holds four string settings: a status, a message, a home title and a timeout status. All start
 * null and are only set through the setters, as the class has no constructor that takes arguments.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class GokioskAppSettingDetails implements Serializable {
    /**
     * status and msg are private, while homeTitle and timeoutStatus are package-visible, so code
     * in the same package can set the latter two directly.
     */
    private String status;
    private String msg;
    String homeTitle;
    String timeoutStatus;

    /**
     * Leaves every field null; callers must use the setters to fill them.
     */
    public GokioskAppSettingDetails() {
    }

    public String getHomeTitle() {
        return homeTitle;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getTimeoutStatus() {
        return timeoutStatus;
    }

    public void setHomeTitle(String homeTitle) {
        this.homeTitle = homeTitle;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeoutStatus(String timeoutStatus) {
        this.timeoutStatus = timeoutStatus;
    }
}
