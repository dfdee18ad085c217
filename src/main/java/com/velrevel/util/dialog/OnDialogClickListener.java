/*
 * Callback with a single method that receives the chosen object when the dialog is confirmed.
 */
package com.velrevel.util.dialog;

public interface OnDialogClickListener {
    void onOkClick(Object object);
}
