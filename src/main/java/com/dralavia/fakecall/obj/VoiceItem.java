/*
 * Plain holder for one clip of the voice list; id can be set but has no getter, so only name,
 * path, size and duration are read back.
 */
package com.dralavia.fakecall.obj;

/**
 * One audio clip of the voice list; duration in milliseconds, size in bytes.
 */
public class VoiceItem {

    private int id;
    private String name = "";
    private String path = "";
    private long size;
    /**
     * In milliseconds, so 90000 is a clip of 1:30.
     */
    private long duration;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
