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

    public ResponseBean() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** Epoch milliseconds as text. */
    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public int getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public int getIsSubscribeForWeb() {
        return isSubscribeForWeb;
    }

    public void setIsSubscribeForWeb(int isSubscribeForWeb) {
        this.isSubscribeForWeb = isSubscribeForWeb;
    }

    public int getIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(int is_subscribe) {
        this.is_subscribe = is_subscribe;
    }

    public String getRealtime_db_node() {
        return realtime_db_node;
    }

    public void setRealtime_db_node(String realtime_db_node) {
        this.realtime_db_node = realtime_db_node;
    }
}
