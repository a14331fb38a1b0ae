/*
 * Holds two int counters and two cloud id strings, pull and push, as stored in the Firebase
 * Realtime Database. Firebase creates an instance through the no-argument constructor, keeping
 * field defaults for any key absent from the data.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class ImportExportRealtime implements Serializable {

    /**
     * Both counters start at 0 until set.
     */
    public int pull = 0;
    public int push = 0;
    /**
     * Both cloud ids start with the same five-character default string when not supplied by a
     * constructor or setter.
     */
    public String cloudIdPush = "00000";
    public String cloudIdPull = "00000";

    /**
     * Required by Firebase; fields not present in the snapshot keep their declared defaults.
     */
    public ImportExportRealtime() {
    }

    /**
     * Order is pull, push, cloudIdPush, cloudIdPull: the counters come pull-first while the ids
     * come push-first.
     */
    public ImportExportRealtime(int pull, int push, String cloudIdPush, String cloudIdPull) {
        this.pull = pull;
        this.push = push;
        this.cloudIdPush = cloudIdPush;
        this.cloudIdPull = cloudIdPull;
    }

    public String getCloudIdPull() {
        return cloudIdPull;
    }

    public String getCloudIdPush() {
        return cloudIdPush;
    }

    public int getPull() {
        return pull;
    }

    public int getPush() {
        return push;
    }

    public void setCloudIdPull(String cloudIdPull) {
        this.cloudIdPull = cloudIdPull;
    }

    public void setCloudIdPush(String cloudIdPush) {
        this.cloudIdPush = cloudIdPush;
    }

    public void setPull(int pull) {
        this.pull = pull;
    }

    public void setPush(int push) {
        this.push = push;
    }
}
