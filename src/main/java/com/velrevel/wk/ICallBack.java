package com.velrevel.wk;

import android.os.RemoteException;

/**
 * Callback from the box layer to the screen that shows the pairing-code dialog
 * (BaseApplication.mCallBack).
 */
public interface ICallBack {
    void showCodeDialog() throws RemoteException;
}
