package com.velvitra.network.entity;

import com.velvitra.utils.INoProGuard;

import java.util.List;

/**
 * JSON-mapped sticker category; n, ic, t, pkg and d match the JSON keys of the category list.
 * Type 1 holds stickers in d, type 2 points at another package named by pkg.
 */
public class StickerCategoryEntity implements INoProGuard {

    private String n;
    private String ic;
    /**
     * Stays 0 when the JSON has no t key, which matches neither type.
     */
    private int t;
    private String pkg;
    /**
     * Stays null when the JSON carries no d; setD lets callers replace the list after parsing.
     */
    private List<StickerDetailEntity> d;

    public String getN() {
        return n;
    }

    public String getIc() {
        return ic;
    }

    public int getT() {
        return t;
    }

    public String getPkg() {
        return pkg;
    }

    public List<StickerDetailEntity> getD() {
        return d;
    }

    public void setD(List<StickerDetailEntity> d) {
        this.d = d;
    }
}
