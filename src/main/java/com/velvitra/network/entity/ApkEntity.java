/*
 * Plain data holder for one element of the list the apk endpoint returns, with a getter and setter
 * for each of its three string fields.
 */
package com.velvitra.network.entity;

import com.velvitra.utils.INoProGuard;

public class ApkEntity implements INoProGuard {

    private String n;
    private String ic;
    private String pkg;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
