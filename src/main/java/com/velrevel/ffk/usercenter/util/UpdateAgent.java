package com.velrevel.ffk.usercenter.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.BuildConfig;
import com.velrevel.ffk.R;
import com.velrevel.transport.SKUserCenterAgent;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.usercenter.response.NewVersionJson;

/**
 * Checks the server for a newer version of this app and offers the upgrade.
 */
public class UpdateAgent {
    private final Context mContext;

    public UpdateAgent(Context context) {
        mContext = context;
    }

    /**
     * Asks the server for the newest version for the channel and shows the upgrade dialog when it
     * is newer than this build. The only caller passes true; nothing here depends on the flag.
     */
    public void checkVersionUpdate(boolean flag, String channel) {
        SKUserCenterAgent.getInstance().getNewVersion(channel, new RequestListener() {
            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                if (BaseJsonBean.checkResult(jsonBean) && jsonBean instanceof NewVersionJson) {
                    NewVersionJson version = (NewVersionJson) jsonBean;
                    if (version.getVersionCode() > BuildConfig.VERSION_CODE) {
                        showUpdateDialog(version);
                    }
                }
            }
        });
    }

    /**
     * OK marks the update as running and opens the download address.
     */
    private void showUpdateDialog(final NewVersionJson version) {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.update_title, version.getVersionName()))
                .setMessage(version.getDescription())
                .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseApplication.isUpdating = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.update_cancel, null)
                .show();
    }
}
