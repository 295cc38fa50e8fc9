/*
 * Serializable base record that carries common workflow string fields: title, work id, tenant id,
 * last user, last time, an active flag and a remove flag. Each field is exposed through a plain
 * getter and setter with no validation or conversion. Subclasses such as RuntimeBean inherit these
 * fields and add runtime state on top of them.
 */
package com.evtetec.wf.bean;

import java.io.Serializable;

/**
 * 湜棧斐膘耋曹砒
 */
public class EasyBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 右僭砒
     */
    private String title;

    /**
     * 右赽
     */
    private String workid;

    /**
     * 綢蚌
     */
    private String tenantid;

    /**
     * 薹れ洷蚚誧
     */
    private String lastuser;

    /**
     * 薹れ窖奀
     */
    private String lasttime;
    /**
     * 忒魂斐胯祫
     */
    private String active = "1";
    /**
     * 岆瘁菴炠
     */
    private String remove = "0";

    public String getTitle() {
        return this.title;
    }

    public String getWorkid() {
        return this.workid;
    }

    public String getTenantid() {
        return this.tenantid;
    }

    public String getLastuser() {
        return this.lastuser;
    }

    public String getLasttime() {
        return this.lasttime;
    }

    /**
     * Returns "1" for a new instance until setActive stores another value, because the field is
     * initialised to that string.
     */
    public String getActive() {
        return this.active;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public void setLastuser(String lastuser) {
        this.lastuser = lastuser;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Returns "0" for a new instance until setRemove changes it; like active, the value is kept as
     * a string rather than a boolean.
     */
    public String getRemove() {
        return remove;
    }

    public void setRemove(String remove) {
        this.remove = remove;
    }
}
