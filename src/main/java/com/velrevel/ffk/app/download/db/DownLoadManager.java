package com.velrevel.ffk.app.download.db;

import com.velrevel.util.SKSharePerfance;

/**
 * Keeps the "new" mark of apps installed on the box, one preference per package.
 */
public class DownLoadManager {
    private static final String NEW_APP_KEY = "new_app_";
    private static final DownLoadManager instance = new DownLoadManager();

    private DownLoadManager() {
    }

    public static DownLoadManager getInstance() {
        return instance;
    }

    public void addNewApp(String packageName) {
        SKSharePerfance.getInstance().putString(NEW_APP_KEY + packageName, packageName);
    }

    public boolean isNewApp(String packageName) {
        return SKSharePerfance.getInstance().getString(NEW_APP_KEY + packageName, null) != null;
    }

    /**
     * Clears the "new" mark once the app has been opened.
     */
    public void deleteNewApp(String packageName) {
        SKSharePerfance.getInstance().remove(NEW_APP_KEY + packageName);
    }
}
