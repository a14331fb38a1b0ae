package net.elrenor.enterprisedevicekiosklockdown.pojo;

/**
 * The vendor server's answer to activation, expiry, version and deactivation requests, read with
 * Gson. The field names are the JSON keys. A refusal reads {"status":0,"msg":"..."}.
 */
public class ResponseBean {

    int status;
    String msg;
    String expDate;
    int isTrial;
    int isSubscribeForWeb;
    int is_subscribe;
    String realtime_db_node;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /** Epoch milliseconds as text. */
    public String getExpDate() {
        return expDate;
    }

    public int getIsTrial() {
        return isTrial;
    }

    public int getIsSubscribeForWeb() {
        return isSubscribeForWeb;
    }

    public int getIs_subscribe() {
        return is_subscribe;
    }

    public String getRealtime_db_node() {
        return realtime_db_node;
    }
}
