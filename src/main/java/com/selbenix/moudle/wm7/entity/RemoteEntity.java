/*
 * A plain holder with no logic: the flags start false and the numbers 0 until they are set.
 */
package com.selbenix.moudle.wm7.entity;

/**
 * One remote, sensor or doorbell button of a host: its flag bits (added, enabled, push, fixed
 * tune), its row number and its own tune.
 */
public class RemoteEntity {
    private boolean added;
    private boolean enable;
    private boolean push;
    /**
     * Separate from musicIndex; setting one never changes the other.
     */
    private boolean fixMusic;
    /**
     * The row number, 0 until it is set.
     */
    private int key;
    /**
     * Index of the entry's own tune, a plain int with no range check here.
     */
    private int musicIndex;

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isFixMusic() {
        return fixMusic;
    }

    public void setFixMusic(boolean fixMusic) {
        this.fixMusic = fixMusic;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }
}
