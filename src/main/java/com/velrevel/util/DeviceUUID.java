/*
 * Produces a device identifier that stays the same across calls by keeping it in two stores: a
 * directory under external storage whose entry is named after the ID, and the "uuid" shared
 * preference. getDeviceId first asks getUUID for a saved value, then tries the Wi-Fi MAC, the IMEI
 * and the SIM serial, and finally a random UUID. checkUUID decides which candidates count, and
 * saveUUID stores the chosen one so that later calls stop at the first step.
 */
package com.velrevel.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.velrevel.util.log.SKLog;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.UUID;

public class DeviceUUID {

    /**
     * 获取设备ID（已保存的uuid > MAC地址 > IMEI > SIM序列号 > 随机uuid）
     *
     * @return String 返回类型
     */
    public static String getDeviceId() {

        // 从文件或sp中获取已保存的uuid
        String did = getUUID();
        // Each source sits in its own try block, so an exception from one source only moves the
        // search on to the next.
        if (!checkUUID(did)) {
            Context context = WKUtilConfig.mContext;
            // MAC地址
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                String wifiMac = info.getMacAddress();
                if (checkUUID(wifiMac)) {
                    saveUUID(wifiMac);
                    return wifiMac;
                }
            } catch (Exception e) {
                SKLog.i(e);
            }

            // IMEI
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String imei = tm.getDeviceId();
                if (checkUUID(imei)) {
                    saveUUID(imei);
                    return imei;
                }
            } catch (Exception e) {
                SKLog.i(e);
            }

            // SIM序列号
            try {
                String sn = tm.getSimSerialNumber();
                if (checkUUID(sn)) {
                    saveUUID(sn);
                    return sn;
                }
            } catch (Exception e) {
                SKLog.i(e);
            }

            // Reached only when every hardware source either failed checkUUID or threw an
            // exception.
            did = UUID.randomUUID().toString();
            saveUUID(did);
        }
        return did;
    }

    private static String getUUID() {
        String did = "";
        boolean needSave = true;

        try {
            // saveUUID creates an entry here named after the ID, which is why the first listed
            // file's name is read back as the ID.
            File saveFile = new File(FileUtils.getExternalStoragePath() + "/uuid/");

            if (saveFile != null) {
                File[] files = saveFile.listFiles();

                if (!SKTextUtil.isNull(files)) {
                    did = files[0].getName();

                    needSave = false;
                }
            }
        } catch (Exception e) {
            // 如果读取文件时异常 将会从sp中读取uuid
            did = SKSharePerfance.getInstance().getString("uuid", "");
        }

        // 如果读取出来的是空 从sp中读取一次
        if (SKTextUtil.isNull(did)) {
            did = SKSharePerfance.getInstance().getString("uuid", "");
        }

        // needSave stays true when the ID did not come from the directory, so a preference-only ID
        // is written back to the file store too.
        if (!SKTextUtil.isNull(did) && needSave) {
            saveUUID(did);
        }

        return did;
    }

    private static boolean checkUUID(String uuid) {
        // Rejects values that SKTextUtil.isNull flags, the single string "0", and any value with a
        // run of seven zeros; for example, "860000000012" contains such a run and fails.
        return !SKTextUtil.isNull(uuid) && !"0".equals(uuid) && !uuid.contains("0000000");
    }

    private static void saveUUID(String uuid) {

        try {
            // When permissionSet reports true for the storage group, the method returns at once,
            // so neither store is written and the log line is skipped.
            if (CheckPermission.getInstance().permissionSet(Permission.Group.STORAGE)) {
                return;
            } else {
                String path = FileUtils.getExternalStoragePath() + "/uuid/" + uuid;

                // The directory is cleared before the new entry is made, so the earlier ID's entry
                // does not remain beside it for getUUID to pick.
                SKDirUtil.deleteAll(FileUtils.getExternalStoragePath() + "/uuid/");

                // The ID is stored as the name of a directory, not as file contents.
                SKDirUtil.newDir(path);

                SKSharePerfance.getInstance().putString("uuid", uuid);
            }

        } catch (Exception e) {
            // If the file steps throw, the preference is still written, so getUUID can fall back
            // to it.
            SKSharePerfance.getInstance().putString("uuid", uuid);
        }

        SKLog.d("getDeviceId : ", uuid);
    }

}
