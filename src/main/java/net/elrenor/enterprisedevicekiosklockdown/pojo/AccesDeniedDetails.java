/*
 * Holds a title and a message as two strings, set either together through the two-argument
 * constructor or one at a time through the setters.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

public class AccesDeniedDetails {

    private String accessDeniedTitle;
    private String accessDeniedMessage;

    /**
     * Leaves both fields null until a setter is called.
     */
    public AccesDeniedDetails() {
    }

    /**
     * Stores the arguments as given, with no null or empty check.
     */
    public AccesDeniedDetails(String accessDeniedTitle, String accessDeniedMessage) {
        this.accessDeniedTitle = accessDeniedTitle;
        this.accessDeniedMessage = accessDeniedMessage;
    }

    public String getAccessDeniedMessage() {
        return accessDeniedMessage;
    }

    public String getAccessDeniedTitle() {
        return accessDeniedTitle;
    }

    public void setAccessDeniedMessage(String accessDeniedMessage) {
        this.accessDeniedMessage = accessDeniedMessage;
    }

    public void setAccessDeniedTitle(String accessDeniedTitle) {
        this.accessDeniedTitle = accessDeniedTitle;
    }
}
