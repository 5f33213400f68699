package com.velvitra.model;

/**
 * An album entry; items sort by modified time, newest first.
 */
public class MediaItem implements Comparable{
    private String key;
    private String path;
    private long size;
    //! 缓存优先级
    private int priority = 0;
    private long timestamp;
    private int type;
    private String date;
    private long modifiedTime;
    private long duration;

    @Override
    public int compareTo(Object o) {
        return Long.compare(((MediaItem) o).modifiedTime, modifiedTime);
    }


    /**
     * 获取key
     *
     * @return key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * 设置key
     *
     * @param key key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 设置资源路径
     *
     * @param path 资源路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 设置资源大小.
     *
     * @param size 资源大小
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * 获取优先级
     *
     * @return 优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置缓存优先级
     *
     * @param priority 优先级.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Orders larger items first; two items of equal size compare as 0.
     */
    public int compareSize(MediaItem other) {
        return Long.compare(other.size, this.size);

    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
