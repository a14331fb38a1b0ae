/*
 * Carries a download's percentage, its current and total size, and its job ID between components
 * as a Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them (int, float, float, String). A field that is added or moved must therefore change in
 * both places together. The no-argument constructor makes an empty instance for the setters to
 * fill.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one file download (sizes in MB), sent with the download services' broadcasts.
 */
public class Download implements Parcelable {

    private int progress;
    private float currentFileSize;
    private float totalFileSize;
    private String jobId;

    public Download() {
    }

    protected Download(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readFloat();
        totalFileSize = in.readFloat();
        jobId = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a parcel.
     */
    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getCurrentFileSize() {
        return currentFileSize;
    }

    public void setCurrentFileSize(float currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public float getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(float totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeFloat(currentFileSize);
        dest.writeFloat(totalFileSize);
        dest.writeString(jobId);
    }
}
