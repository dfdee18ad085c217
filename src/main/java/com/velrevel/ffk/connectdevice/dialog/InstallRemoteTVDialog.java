/*
 * Builds the install dialog in code rather than from a layout: a title, a status line, a hidden
 * code entry row, a hidden result line, and install and close buttons. Install sets the shared
 * connect state and asks STBManager to connect the current box again. While the dialog stays open,
 * other code drives its views through updateStatus, showCodeView and showResult.
 */
package com.velrevel.ffk.connectdevice.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.util.UIUtils;

/**
 * Asks to install the TV app on the current box (event 4010). Install connects the box again,
 * which makes it install the TV app; the dialog then shows the progress (updateStatus), the code
 * entry when the box asks for its pairing code (showCodeView), and a failure (showResult).
 */
public class InstallRemoteTVDialog extends Dialog {
    private final Activity mActivity;
    private TextView mTvStatus;
    private LinearLayout mCodeLayout;
    private EditText mEtCode;
    private TextView mTvResult;

    public InstallRemoteTVDialog(Context context) {
        super(context);
        // A context that is not an Activity leaves mActivity null, and install() passes that null
        // on to connectDevice.
        mActivity = context instanceof Activity ? (Activity) context : null;
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView(context));
    }

    private View buildView(Context context) {
        // One 16dp value, converted to pixels, pads the root and spaces the status line above and
        // below.
        int padding = UIUtils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(R.string.install_tv_title);
        title.setTextSize(18);
        root.addView(title);

        mTvStatus = new TextView(context);
        mTvStatus.setText(R.string.install_tv_tip);
        mTvStatus.setPadding(0, padding, 0, padding);
        root.addView(mTvStatus);

        mCodeLayout = new LinearLayout(context);
        mCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden until showCodeView(true) is called.
        mCodeLayout.setVisibility(View.GONE);
        mEtCode = new EditText(context);
        mEtCode.setHint(R.string.install_tv_code_hint);
        mEtCode.setSingleLine(true);
        // A width of 0 with weight 1 lets the field take all the space the confirm button leaves.
        mCodeLayout.addView(mEtCode, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button codeOk = new Button(context);
        codeOk.setText(R.string.self_confirm);
        codeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the trimmed code to SKDeviceAdapter; an empty entry is passed on as an
                // empty string.
                SKDeviceAdapter.getInstance().setSessionId(mEtCode.getText().toString().trim());
            }
        });
        mCodeLayout.addView(codeOk);
        root.addView(mCodeLayout);

        mTvResult = new TextView(context);
        mTvResult.setVisibility(View.GONE);
        root.addView(mTvResult);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button install = new Button(context);
        install.setText(R.string.install_tv_ok);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
            }
        });
        buttons.addView(install);
        Button close = new Button(context);
        close.setText(R.string.connect_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(close);
        root.addView(buttons);
        return root;
    }

    /**
     * Connects the current box again; a box without the TV app installs it.
     */
    private void install() {
        Device device = STBManager.getInstance().getCurrentDevice();
        // Without a current box the click does nothing, and the status text stays as it was.
        if (device == null) {
            return;
        }
        // Hides the result of an earlier attempt before the new one starts.
        mTvResult.setVisibility(View.GONE);
        // Sets the shared state before connecting, so code that reads
        // BaseApplication.boxConnectState sees the attempt already under way.
        BaseApplication.boxConnectState = ConnectStateEnum.BOX_CONNECTING;
        updateStatus(ConnectStateEnum.BOX_CONNECTING);
        STBManager.getInstance().connectDevice(mActivity, device, false);
    }

    /**
     * Shows or hides the entry for the code the box shows on the TV.
     */
    public void showCodeView(boolean show) {
        // Showing the row again does not clear an earlier entry in the field.
        mCodeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a result text.
     */
    public void showResult(boolean success, int messageResId) {
        mTvResult.setText(messageResId);
        mTvResult.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the box's connect / install progress.
     */
    public void updateStatus(ConnectStateEnum state) {
        // getStatusText returns a string resource id, which setText resolves to the text.
        mTvStatus.setText(getStatusText(state));
    }

    private int getStatusText(ConnectStateEnum state) {
        // Each ConnectStateEnum constant but UNKNOWN has its own text. UNKNOWN, and any constant
        // added later without a case, falls to the default install tip.
        switch (state) {
            case BOX_CONNECTING:
                return R.string.box_connecting;
            case BOX_START:
                return R.string.box_start;
            case BOX_DOWNLOAD:
                return R.string.box_download;
            case BOX_UPDATE:
                return R.string.box_update;
            case BOX_INSTALL:
                return R.string.box_install;
            case BOX_INSTALL_START:
                return R.string.box_install_start;
            case BOX_SUCCEED:
                return R.string.box_succeed;
            case BOX_XM_REQUESTSESSIONID:
                return R.string.box_xm_requestsessionid;
            case BOX_XM_SETSESSIONID:
                return R.string.box_xm_setsessionid;
            case BOX_XM_REQUESTSESSIONIDFAILT:
                return R.string.box_xm_requestsessionidfailt;
            default:
                return R.string.install_tv_tip;
        }
    }
}
