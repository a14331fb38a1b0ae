/*
 * Carries one message: the admin's name, the message text, its time as a string, a read flag and a
 * color value. All three strings are free text, so the class neither parses nor orders messages by
 * time. Implementing Serializable lets whole instances be passed where Java serialization is used.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class AdminMessageEntities implements Serializable {

    private String adminName;
    private String adminMessage;
    private String messageTime;
    /**
     * Starts at -1 when the no-argument constructor is used, so an instance whose read flag was
     * never set can be told apart from one given 0.
     */
    int isRead = -1;
    /**
     * Holds whatever int the caller supplies; nothing in the class generates or checks it.
     */
    int randomColor;

    public AdminMessageEntities() {
    }

    public AdminMessageEntities(String adminName, String adminMessage, String messageTime, int isRead, int randomColor) {
        this.adminName = adminName;
        this.adminMessage = adminMessage;
        this.messageTime = messageTime;
        this.isRead = isRead;
        this.randomColor = randomColor;
    }

    public String getAdminMessage() {
        return adminMessage;
    }

    public String getAdminName() {
        return adminName;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public int getRandomColor() {
        return randomColor;
    }

    public void setAdminMessage(String adminMessage) {
        this.adminMessage = adminMessage;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public void setRandomColor(int randomColor) {
        this.randomColor = randomColor;
    }
}
