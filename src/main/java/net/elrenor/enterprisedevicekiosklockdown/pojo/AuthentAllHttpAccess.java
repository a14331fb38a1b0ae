package net.elrenor.enterprisedevicekiosklockdown.pojo;

/**
 * The server's answer to a device request (location, job status), read with Gson. "100" in status
 * means the request was carried out.
 */
public class AuthentAllHttpAccess {

    String status;

    public String getStatus() {
        return status;
    }
}
