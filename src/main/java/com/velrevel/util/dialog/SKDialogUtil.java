/*
 * Builds AlertDialogs on the given activity for a pairing code, a notice, an item menu, a new
 * device and a rename. Each dialog is shown at once. Its OK or item click reads the EditText
 * fields, trims them and passes the result to OnDialogClickListener.onOkClick, or, for the pairing
 * code, to SKDeviceAdapter. The single instance holds no fields, so any screen can use it. Cancel
 * only closes the dialog and calls nothing back.
 */
package com.velrevel.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvatro.stbadapte.SKDeviceAdapter;
import com.velrevel.ffk.R;
import com.velrevel.transport.framework.enums.FFKDeviceType;

/**
 * The app's small dialogs. Results go back through OnDialogClickListener.onOkClick.
 */
public class SKDialogUtil {

    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private static final SKDialogUtil mInstance = new SKDialogUtil();

    private SKDialogUtil() {
    }

    public static SKDialogUtil getInstance() {
        return mInstance;
    }

    /**
     * Asks for the pairing code shown on the TV and hands it to the box being connected.
     */
    public void showCodeDialog(Activity activity, final FFKDeviceType type) {
        // The hint and the title come from the same string resource.
        final EditText input = new EditText(activity);
        input.setHint(R.string.dialog_tv_code_title);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_tv_code_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an SKBOX type passes the code on; for any other type, OK closes the
                        // dialog and the text is dropped.
                        if (type == FFKDeviceType.SKBOX) {
                            // The text is trimmed first, so " 4321 " is sent as "4321"; an empty
                            // field is sent as an empty string.
                            SKDeviceAdapter.getInstance().setSessionId(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Tells the user that the TV side is too old.
     */
    public void showTvremoteUpdateDialog(Activity activity, String message) {
        // No title, and one OK button that only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A menu of the items; gives the chosen index (Integer).
     */
    public void editDialog(Activity activity, String[] items, final OnDialogClickListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the 0-based position of the tapped entry in items, boxed to an
                        // Integer for onOkClick; tapping an entry also closes the menu.
                        listener.onOkClick(which);
                    }
                })
                .show();
    }

    /**
     * Asks for a device id and its short code; gives String[]{deviceId, shortCode}.
     */
    public void addDeviceDialog(Activity activity, final OnDialogClickListener listener) {
        final EditText deviceId = new EditText(activity);
        deviceId.setHint(R.string.dialog_device_id_hint);
        final EditText shortCode = new EditText(activity);
        shortCode.setHint(R.string.dialog_short_code_hint);
        // setView takes a single view, so the two fields are stacked vertically in one
        // LinearLayout.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(deviceId);
        layout.addView(shortCode);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_add_device_title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is always the device id and index 1 the short code; both are
                        // trimmed and either may be empty.
                        listener.onOkClick(new String[]{deviceId.getText().toString().trim(),
                                shortCode.getText().toString().trim()});
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks for a new name, starting from the given text; gives the new name (String).
     */
    public void showAlterDialog(Activity activity, int titleResId, int okResId, String text,
                                final OnDialogClickListener listener) {
        final EditText input = new EditText(activity);
        // Starts from the current text, so the user edits it instead of retyping it.
        input.setText(text);
        new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setView(input)
                .setPositiveButton(okResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An unchanged or empty name is passed on as well; the listener has to
                        // check it.
                        listener.onOkClick(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
