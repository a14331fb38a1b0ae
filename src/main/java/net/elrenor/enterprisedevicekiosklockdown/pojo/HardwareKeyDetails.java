/*
 * Pairs a key name with a boolean status, set together through the constructor or separately
 * through the setters.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class HardwareKeyDetails implements Serializable {
    String key;
    boolean status;


    /**
     * Leaves key null and status false.
     */
    public HardwareKeyDetails() {
    }

    public HardwareKeyDetails(String key, boolean status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public boolean isStatus() {
        return status;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
