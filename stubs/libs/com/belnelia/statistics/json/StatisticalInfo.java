package com.belnelia.statistics.json;

import java.util.List;

/**
 * Stand-in for the statistics SDK's report body (not served): a header and a list of events,
 * serialized with Gson (field names are the JSON keys).
 */
public class StatisticalInfo {

    private Header header;
    private List<EventInfo> event;

    public void setEvent(List<EventInfo> event) {
        this.event = event;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * One event: its tag (event name), time "yyyy-MM-dd HH:mm:ss" and content.
     */
    public static class EventInfo<T> {
        private String tag;
        private String time;
        private T content;

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setContent(T content) {
            this.content = content;
        }
    }

    /**
     * Who reports: device, terminal type, app key and user, plus the app and OS versions.
     */
    public static class Header {
        private String dev_sn;
        private String terminalType;
        private String dev_id;
        private String appkey;
        private String user_id;
        private String app_ver;
        private String os_ver;

        public void setDev_sn(String dev_sn) {
            this.dev_sn = dev_sn;
        }

        public void setTerminalType(String terminalType) {
            this.terminalType = terminalType;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setApp_ver(String app_ver) {
            this.app_ver = app_ver;
        }

        public void setOs_ver(String os_ver) {
            this.os_ver = os_ver;
        }

        @Override
        public String toString() {
            return "Header{dev_sn=" + dev_sn + ", terminalType=" + terminalType + ", dev_id=" + dev_id
                    + ", appkey=" + appkey + ", user_id=" + user_id + ", app_ver=" + app_ver
                    + ", os_ver=" + os_ver + "}";
        }
    }
}
