/*
 * Holds one schedule entry of a channel as a Serializable bean of seven Strings: two ids, a name,
 * a description, a date, and begin and end times.
 */
package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * A programme of a channel's schedule.
 */
public class ProgramInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String programId;
    /**
     * Kept separately from programId; the two ids are stored independently and either may be null.
     */
    private String assetID;
    private String eventName;
    private String eventDesc;
    /**
     * The date and times are raw Strings, so no format is checked or parsed here, and any
     * comparison or sorting done on them directly follows string order.
     */
    private String eventDate;
    private String beginTime;
    private String endTime;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getAssetID() {
        return assetID;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
