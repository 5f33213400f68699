/*
 * Holds one sticker entry: string fields plus three pieces of per-entry state, namely the isNone
 * flag, the selected flag and a download status. Every field has a plain getter and setter, and
 * none of them checks the value it is given.
 */
package com.velvitra.network.entity;

import com.velvitra.utils.INoProGuard;

public class StickerDetailEntity implements INoProGuard {
    /**
     * The status values are 1, 2 and 3; setDownStatus accepts any byte, so values outside these
     * three are not rejected.
     */
    public static final byte DEFAULT_STATUS = 0x01;//默认状态
    public static final byte DOWNLOADING = 0x02;//下载中
    public static final byte DOWNLOADED = 0x03;//下载完成
    private String n;//贴纸名称
    private String ic;//贴纸图标
    private String dl;//贴纸下载地址
    private String v;
    private boolean isNone = false;//是否空道具
    /**
     * Starts at DEFAULT_STATUS, so a new entry counts as not downloaded until setDownStatus
     * changes it.
     */
    private byte downStatus = DEFAULT_STATUS;//下载状态
    private String m;
    private boolean isSelected;//是否选中

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public boolean isNone() {
        return isNone;
    }

    public void setNone(boolean none) {
        isNone = none;
    }

    public byte getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(byte downStatus) {
        this.downStatus = downStatus;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
