/*
 * A message command of type "easypackage" that carries package information. It writes only the
 * action, as the text "action=<value>", and reads back up to four key-value fields (action,
 * topactivity, toppackage, package) through EasyMsgDataParser. getCurrentMsgDataLen works out its
 * length by serializing again, so the length always matches what dataToBytes would send.
 */
package com.elvatro.packageinfo;

import com.elvatro.easybus.message.AbstractEasybusCommand;
import com.elvatro.easybus.util.EasyMsgDataParser;
import com.elvatro.easybus.util.StringUtil;

import java.util.Map;

public class PackageCommand extends AbstractEasybusCommand {
    private String action, topactivity, toppackage, packageName;

    public String getAction() {
        return action;
    }

    public String getToppackage() {
        return toppackage;
    }

    public void setToppackage(String toppackage) {
        this.toppackage = toppackage;
    }

    public String getTopactivity() {
        return topactivity;
    }

    public void setTopactivity(String topactivity) {
        this.topactivity = topactivity;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public PackageCommand(String action) {
        this.setAction(action);
    }

    @Override
    public byte[] dataToBytes() throws Exception {

        StringBuilder msgData = new StringBuilder();
        // A null action is written as the literal text "null", because
        // StringBuilder.append(String) does so; for example, action "open" gives "action=open", 11
        // bytes.
        msgData.append("action").append("=").append(this.getAction());
        // getBytes() uses the platform default charset, so the length is counted in encoded bytes,
        // not characters.
        return msgData.toString().getBytes();
    }

    @Override
    public void dataFromBytes(byte[] bytes) throws Exception {
        // With null bytes, or a map that is null or empty, every field keeps its previous value.
        if (bytes != null) {
            String msgData = new String(bytes);
            Map<String, String> msgDataMap = EasyMsgDataParser.parserMsgDataByTokenizer(msgData);
            if (msgDataMap != null && msgDataMap.size() != 0) {
                this.setAction(StringUtil.defaultString(msgDataMap.get("action")));
                this.setTopactivity(StringUtil.defaultString(msgDataMap.get("topactivity")));
                this.setToppackage(StringUtil.defaultString(msgDataMap.get("toppackage")));
                // The wire key is "package", not "packageName".
                this.setPackageName(StringUtil.defaultString(msgDataMap.get("package")));
            }
        }
    }

    @Override
    public String getCurrentMsgType() {
        return "easypackage";
    }

    @Override
    public int getCurrentMsgDataLen() {
        int dataLen = 0;
        try {
            dataLen = this.dataToBytes().length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataLen;
    }

}
