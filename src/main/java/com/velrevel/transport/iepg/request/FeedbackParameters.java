/*
 * Collects the fields of one dead-source feedback report as a Serializable bean. Most setters
 * store their argument as is, but the typed setters turn enums into wire values on the way in. As
 * a result the getters already return what is sent: a name String for the terminal and an Integer
 * for the custom type. Every field is a reference type and stays null until set.
 */
package com.velrevel.transport.iepg.request;

import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.transport.framework.enums.TerminalType;

import java.io.Serializable;

/**
 * Parameters of SKUserCenterAgent.feedback (a report that a playback source is dead). The
 * terminal type goes on the wire as its name, the custom (version) type as its int value.
 */
public class FeedbackParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it reads null until set; setType takes a primitive int, so once set it can never
     * be cleared back to null.
     */
    private Integer type;
    private String terminalType;
    private String romVersion;
    /**
     * The phone details and the free-text detail are plain Strings, stored unchanged with no
     * format checks.
     */
    private String phoneAccess;
    private String phoneBrand;
    private String phoneIp;
    private String phoneMac;
    private String phoneSerialNumber;
    private String phoneModel;
    private Integer customType;
    private String appVersion;
    private String detail;

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTerminalType() {
        return terminalType;
    }

    /**
     * Stores the enum's name, so TerminalType.PHONE becomes "PHONE"; a null argument clears the
     * field.
     */
    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType == null ? null : terminalType.getValue();
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getPhoneAccess() {
        return phoneAccess;
    }

    public void setPhoneAccess(String phoneAccess) {
        this.phoneAccess = phoneAccess;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getPhoneIp() {
        return phoneIp;
    }

    public void setPhoneIp(String phoneIp) {
        this.phoneIp = phoneIp;
    }

    public String getPhoneMac() {
        return phoneMac;
    }

    public void setPhoneMac(String phoneMac) {
        this.phoneMac = phoneMac;
    }

    public String getPhoneSerialNumber() {
        return phoneSerialNumber;
    }

    public void setPhoneSerialNumber(String phoneSerialNumber) {
        this.phoneSerialNumber = phoneSerialNumber;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public Integer getCustomType() {
        return customType;
    }

    /**
     * Stores customType.getValue() instead of the enum itself; a null argument stores null rather
     * than throwing.
     */
    public void setCustomType(VersionTypeEnum customType) {
        this.customType = customType == null ? null : customType.getValue();
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
