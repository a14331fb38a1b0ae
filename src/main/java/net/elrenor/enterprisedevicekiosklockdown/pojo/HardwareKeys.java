/*
 * Holds seven on/off flags, one for each of the home, back, volume up, volume down, power, headset
 * hook and recent keys, mapped to and from the Firebase Realtime Database. Each flag has a public
 * field plus a boolean getter and a setter.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Keys in stored data that have no matching flag are ignored instead of triggering warnings.
 */
@IgnoreExtraProperties
public class HardwareKeys implements Serializable {
    /**
     * Each flag defaults to false, so a fresh instance, or one read from data missing a key,
     * blocks nothing for that key.
     */
    public boolean blockHome =false;
    public boolean blockBack =false;
    public boolean blockVolumeUp =false;
    public boolean blockVolumeDown=false;
    public boolean blockPower=false;
    public boolean blockHeadsetHook=false;
    public boolean blockRecent=false;

    /**
     * Firebase drops the is-prefix from boolean getters, so isBlockBack maps to blockBack, the
     * same name as the public field, and each flag is stored under one key.
     */
    public boolean isBlockBack() {
        return blockBack;
    }

    public boolean isBlockHeadsetHook() {
        return blockHeadsetHook;
    }

    public boolean isBlockHome() {
        return blockHome;
    }

    public boolean isBlockPower() {
        return blockPower;
    }

    public boolean isBlockRecent() {
        return blockRecent;
    }

    public boolean isBlockVolumeDown() {
        return blockVolumeDown;
    }

    public boolean isBlockVolumeUp() {
        return blockVolumeUp;
    }

    public void setBlockBack(boolean blockBack) {
        this.blockBack = blockBack;
    }

    public void setBlockHeadsetHook(boolean blockHeadsetHook) {
        this.blockHeadsetHook = blockHeadsetHook;
    }

    public void setBlockHome(boolean blockHome) {
        this.blockHome = blockHome;
    }

    public void setBlockPower(boolean blockPower) {
        this.blockPower = blockPower;
    }

    public void setBlockRecent(boolean blockRecent) {
        this.blockRecent = blockRecent;
    }

    public void setBlockVolumeDown(boolean blockVolumeDown) {
        this.blockVolumeDown = blockVolumeDown;
    }

    public void setBlockVolumeUp(boolean blockVolumeUp) {
        this.blockVolumeUp = blockVolumeUp;
    }
}
