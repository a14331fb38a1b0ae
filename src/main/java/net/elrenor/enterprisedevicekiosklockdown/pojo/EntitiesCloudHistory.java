package net.elrenor.enterprisedevicekiosklockdown.pojo;

/**
 * One row of the cloud-ID history: the ID, when it was last used, and its type (1 exported,
 * 2 imported).
 */
public class EntitiesCloudHistory {

    private String cloudId;
    private String updatedAt;
    private int status;

    public EntitiesCloudHistory(String cloudId, String updatedAt, int status) {
        this.cloudId = cloudId;
        this.updatedAt = updatedAt;
        this.status = status;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getStatus() {
        return status;
    }
}
