/*
 * Turns gamepad and remote key presses into multi-touch taps on a remote device, tapping five
 * on-screen controls whose positions are stored per package. The constructor sets up the edit UI
 * only when the "mkq" property exists. getGameKeySetting loads a package's saved centers and radii
 * into fields; the edit button first moves the views to those spots and on its second click saves
 * the views' window positions back; the clean button zeroes the stored values. handleOnKeyDown and
 * handleOnKeyUp first run checkGameKeySetting, which decides the mode. If positions are set, each
 * key goes through doKeyDown or doKeyUp into a shared list of touch points, which
 * handleGameKeyClick scales to 1280x720 and sends as one multi-touch event; otherwise the raw key
 * code goes to the device adapter.
 */
package com.elvatro.multiscreen.momokan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elvatro.dlna.device.Device;
import com.elvatro.multiscreen.remote.MultiTouchInfo;
import com.elvatro.multiscreen.util.PropertyUtil;
import com.velrevel.ffk.R;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.log.SKLog;

import java.util.ArrayList;

public class MmkGamepad {
    private Context mContext;
    /**
     * Reused for every send: handleGameKeyClick overwrites the finger count and per-index finger
     * info before each touch call, so it only ever holds the latest snapshot.
     */
    private MultiTouchInfo mMultiGameKeyInfo = new MultiTouchInfo();
    /**
     * Written into mGameKeyState by checkGameKeySetting; ON makes both key handlers send touches,
     * OFF makes them forward key codes.
     */
    private static final int GAME_KEY_STATE_ON = 1;
    private static final int GAME_KEY_STATE_OFF = 0;
    /**
     * Touch points currently reported to the device, in press order: doKeyDown appends one as
     * pressed, doKeyUp flags it released, and handleGameKeyClick removes released entries after
     * sending them once.
     */
    private ArrayList<GameKeyEvent> mGameKeyEventList = new ArrayList<>();
    AlertDialog dialog = null;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * One slot per button index passed by the key handlers (0 up, 1 left, 2 down, 3 right, 4
     * triangle, 5 circle, 6 rec, 7 X), so indexes must stay within 0 to 7; a slot stays PRESSING
     * from key down to key up.
     */
    private int[] mGameKeyPressState = {0, 0, 0, 0, 0, 0, 0, 0};
    private static final int GAME_KEY_PRESSING = 1;
    private static final int GAME_KEY_NOPRESS = 0;
    /**
     * Starts OFF, so keys are forwarded as key codes until checkGameKeySetting finds saved
     * positions.
     */
    private int mGameKeyState = GAME_KEY_STATE_OFF;
    /**
     * Names the SharedPreferences file used by save and clean; it stays empty until
     * getGameKeySetting runs, and both then return without writing.
     */
    private String mTVCurrentPackageName = "";
    /**
     * True while the setting layout is shown; the edit button flips it on each click.
     */
    private boolean mIsConfigKey = false;

    /**
     * Each control keeps a saved center X, center Y and radius in window pixels; a 0 in any of
     * them means that control was never saved or was cleaned.
     */
    private int directionXSave,
            directionYSave,
            directionRSave;
    private int circleXSave,
            circleYSave,
            circleRSave;
    private int recXSave,
            recYSave,
            recRSave;
    private int XXSave,
            XYSave,
            XRSave;
    private int triangleXSave,
            triangleYSave,
            triangleRSave;

    private RelativeLayout game_control_setting;
    private GameKeyView iv_game_directControl;
    private GameKeyView iv_game_circle;
    private GameKeyView iv_game_rec;
    private GameKeyView iv_game_triangle;
    private GameKeyView iv_game_X;
    private Button mGameControlBtn;
    private Button mCleanControlBtn;

    /**
     * The screen size is read before initGameControl because every GameKeyView is given it, and
     * handleGameKeyClick uses it later to scale points.
     */
    public MmkGamepad(Activity activity) {
        mContext = activity;
        if (PropertyUtil.isExistProp("mkq")) { // PA20 or M2
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;

            SKLog.d("[initViews] initGameControl...");
            initGameControl(activity);
        }
    }

    /**
     * Binds the two buttons and five control views from the activity's layout, so the activity's
     * content view must already be set; each control gets the screen size and its background
     * image.
     */
    private void initGameControl(Activity activity) {
        mGameControlBtn = (Button) activity.findViewById(R.id.gameControlBtn);
        // The button toggles: the first click shows the setting layout and moves the views to
        // their saved spots; the second click hides it and stores where the views now are under
        // mTVCurrentPackageName.
        mGameControlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SKLog.d("[onClick] gameControlBtn mIsConfigKey : " + mIsConfigKey);
                if (mIsConfigKey) {
                    mIsConfigKey = false;
                    ToastUtils.showShortToast(R.string.mmk_setting_saved);
                    game_control_setting.setVisibility(View.GONE);
                    mGameControlBtn.setText(R.string.mmk_game_pad_edit);
                    saveMatchData(mTVCurrentPackageName);
                } else {
                    mIsConfigKey = true;
                    game_control_setting.setVisibility(View.VISIBLE);
                    mGameControlBtn.setText(R.string.complite);
                    startGameSetting();
                }
            }
        });

        mCleanControlBtn = (Button) activity.findViewById(R.id.cleanControlBtn);
        // Zeroes the stored positions for the currently loaded package; it does nothing when no
        // package is loaded.
        mCleanControlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SKLog.d("[onClick] cleanControlBtn");
                cleanMatchData(mTVCurrentPackageName);
            }
        });

        game_control_setting = (RelativeLayout) activity.findViewById(R.id.game_control_setting);
        iv_game_directControl = (GameKeyView) activity.findViewById(R.id.iv_game_directControl);
        iv_game_directControl.setScreenWidthAndHeight(mScreenWidth, mScreenHeight);
        iv_game_directControl.setBackgroundResource(R.mipmap.direction_back);

        iv_game_circle = (GameKeyView) activity.findViewById(R.id.iv_game_circle);
        iv_game_circle.setScreenWidthAndHeight(mScreenWidth, mScreenHeight);
        iv_game_circle.setBackgroundResource(R.mipmap.bt_game_circle);

        iv_game_rec = (GameKeyView) activity.findViewById(R.id.iv_game_rec);
        iv_game_rec.setScreenWidthAndHeight(mScreenWidth, mScreenHeight);
        iv_game_rec.setBackgroundResource(R.mipmap.bt_game_rec);

        iv_game_triangle = (GameKeyView) activity.findViewById(R.id.iv_game_triangle);
        iv_game_triangle.setScreenWidthAndHeight(mScreenWidth, mScreenHeight);
        iv_game_triangle.setBackgroundResource(R.mipmap.bt_game_triangle);

        iv_game_X = (GameKeyView) activity.findViewById(R.id.iv_game_x);
        iv_game_X.setScreenWidthAndHeight(mScreenWidth, mScreenHeight);
        iv_game_X.setBackgroundResource(R.mipmap.bt_game_x);


        if (PropertyUtil.isExistProp("mkq")) { // PA20 or M2
            SKLog.d("[initViews] pa20 or M2...");
            mGameControlBtn.setVisibility(View.VISIBLE);
            mCleanControlBtn.setVisibility(View.VISIBLE);
        } else {
            SKLog.e("[initViews] no Coship PA20 & M2...");
            // game control ui no visible
            mGameControlBtn.setVisibility(View.GONE);
            mCleanControlBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Call this with the target package before editing or pressing keys: it loads that package's
     * fifteen values, and keys that were never written read as 0, which means unset; an empty id
     * keeps the previously loaded fields.
     */
    public void getGameKeySetting(String packageId) {
        // The edit button saves under the package loaded here.
        mTVCurrentPackageName = packageId;
        if (packageId.equals("")) {

        } else {
            // The file name is the package plus "_game_keys_position", in private mode;
            // saveMatchData and cleanMatchData use the same name, so all three stay in step.
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences(packageId + "_game_keys_position", Activity.MODE_PRIVATE);
            directionXSave = mySharedPreferences.getInt("directionX", 0);
            directionYSave = mySharedPreferences.getInt("directionY", 0);
            directionRSave = mySharedPreferences.getInt("directionR", 0);
            triangleXSave = mySharedPreferences.getInt("triangleX", 0);
            triangleYSave = mySharedPreferences.getInt("triangleY", 0);
            triangleRSave = mySharedPreferences.getInt("triangleR", 0);
            circleXSave = mySharedPreferences.getInt("circleX", 0);
            circleYSave = mySharedPreferences.getInt("circleY", 0);
            circleRSave = mySharedPreferences.getInt("circleR", 0);
            recXSave = mySharedPreferences.getInt("recX", 0);
            recYSave = mySharedPreferences.getInt("recY", 0);
            recRSave = mySharedPreferences.getInt("recR", 0);
            XXSave = mySharedPreferences.getInt("XX", 0);
            XYSave = mySharedPreferences.getInt("XY", 0);
            XRSave = mySharedPreferences.getInt("XR", 0);
        }
    }

    /**
     * Places each control as a square of side 2R whose top-left margin is the center minus R, the
     * reverse of saveMatchData. For example, center (300,400) with R 50 gives a 100x100 view at
     * left 250, top 350. A control with any saved value of 0 keeps its layout-defined place.
     */
    private void startGameSetting() {

        if ((directionXSave != 0) && (directionYSave != 0) && (directionRSave != 0)) {
            RelativeLayout.LayoutParams layout_directControl = new RelativeLayout.LayoutParams(directionRSave * 2, directionRSave * 2);
            layout_directControl.setMargins(directionXSave - directionRSave, directionYSave - directionRSave, 0, 0);
            iv_game_directControl.setLayoutParams(layout_directControl);
            iv_game_directControl.invalidate();
        }
        if ((triangleXSave != 0) && (triangleYSave != 0) && (triangleRSave != 0)) {
            RelativeLayout.LayoutParams layout_directControl = new RelativeLayout.LayoutParams(triangleRSave * 2, triangleRSave * 2);
            layout_directControl.setMargins(triangleXSave - triangleRSave, triangleYSave - triangleRSave, 0, 0);
            iv_game_triangle.setLayoutParams(layout_directControl);
            iv_game_triangle.invalidate();
        }
        if ((circleXSave != 0) && (circleYSave != 0) && (circleRSave != 0)) {
            RelativeLayout.LayoutParams layout_directControl = new RelativeLayout.LayoutParams(circleRSave * 2, circleRSave * 2);
            layout_directControl.setMargins(circleXSave - circleRSave, circleYSave - circleRSave, 0, 0);
            iv_game_circle.setLayoutParams(layout_directControl);
            iv_game_circle.invalidate();

        }
        if ((recXSave != 0) && (recYSave != 0) && (recRSave != 0)) {
            RelativeLayout.LayoutParams layout_directControl = new RelativeLayout.LayoutParams(recRSave * 2, recRSave * 2);
            layout_directControl.setMargins(recXSave - recRSave, recYSave - recRSave, 0, 0);
            iv_game_rec.setLayoutParams(layout_directControl);
            iv_game_rec.invalidate();
        }
        if ((XXSave != 0) && (XYSave != 0) && (XRSave != 0)) {
            RelativeLayout.LayoutParams layout_directControl = new RelativeLayout.LayoutParams(XRSave * 2, XRSave * 2);
            layout_directControl.setMargins(XXSave - XRSave, XYSave - XRSave, 0, 0);
            iv_game_X.setLayoutParams(layout_directControl);
            iv_game_X.invalidate();
        }
    }


    /**
     * Writes 0 to all fifteen keys, the value that startGameSetting and checkGameKeySetting treat
     * as unset. Only the stored values change; the fields the key handlers read change on the next
     * getGameKeySetting or saveMatchData.
     */
    private void cleanMatchData(String packageName) {
        if (packageName.equals("")) {

        } else {
            SKLog.d("cleanMatchData ---> " + packageName);
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences(packageName + "_game_keys_position", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("directionX", 0);
            editor.putInt("directionY", 0);
            editor.putInt("directionR", 0);
            editor.putInt("circleX", 0);
            editor.putInt("circleY", 0);
            editor.putInt("circleR", 0);
            editor.putInt("triangleX", 0);
            editor.putInt("triangleY", 0);
            editor.putInt("triangleR", 0);
            editor.putInt("recX", 0);
            editor.putInt("recY", 0);
            editor.putInt("recR", 0);
            editor.putInt("XX", 0);
            editor.putInt("XY", 0);
            editor.putInt("XR", 0);

            // commit writes synchronously, so the data is on disk before the toast reports
            // success.
            editor.commit();
            ToastUtils.showShortToast(R.string.mmk_clean_configuration_seccuss);
        }
    }


    /*save data*/
    private boolean saveMatchData(String packageName) {
        // Returns false without writing when no package has been loaded through getGameKeySetting.
        if (packageName.equals("")) {
            SKLog.e("saveMatchData packageName is null...");
            return false;
        } else {
            SKLog.d("saveMatchData packageName = " + packageName);
        }
        // Each array receives the window x and y of its view's top-left corner.
        int[] directionDSize = new int[2];
        int[] circleDSize = new int[2];
        int[] triangleDSize = new int[2];
        int[] recDSize = new int[2];
        int[] XDSize = new int[2];

        iv_game_directControl.getLocationInWindow(directionDSize);
        iv_game_circle.getLocationInWindow(circleDSize);
        iv_game_triangle.getLocationInWindow(triangleDSize);
        iv_game_rec.getLocationInWindow(recDSize);
        iv_game_X.getLocationInWindow(XDSize);

        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(packageName + "_game_keys_position", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // The stored center is the top-left plus half the size, and the radius is half the width.
        // For example, a 100-pixel view at window (250,350) stores X 300, Y 400, R 50. Height only
        // affects Y, so a non-square view gets a radius from its width.
        editor.putInt("directionX", directionDSize[0] + iv_game_directControl.getWidth() / 2);
        editor.putInt("directionY", directionDSize[1] + iv_game_directControl.getHeight() / 2);
        editor.putInt("directionR", iv_game_directControl.getWidth() / 2);
        editor.putInt("circleX", circleDSize[0] + iv_game_circle.getWidth() / 2);
        editor.putInt("circleY", circleDSize[1] + iv_game_circle.getHeight() / 2);
        editor.putInt("circleR", iv_game_circle.getWidth() / 2);
        editor.putInt("triangleX", triangleDSize[0] + iv_game_triangle.getWidth() / 2);
        editor.putInt("triangleY", triangleDSize[1] + iv_game_triangle.getHeight() / 2);
        editor.putInt("triangleR", iv_game_triangle.getWidth() / 2);
        editor.putInt("recX", recDSize[0] + iv_game_rec.getWidth() / 2);
        editor.putInt("recY", recDSize[1] + iv_game_rec.getHeight() / 2);
        editor.putInt("recR", iv_game_rec.getWidth() / 2);
        editor.putInt("XX", XDSize[0] + iv_game_X.getWidth() / 2);
        editor.putInt("XY", XDSize[1] + iv_game_X.getHeight() / 2);
        editor.putInt("XR", iv_game_X.getWidth() / 2);

        // The commit must finish before the values are read back below.
        editor.commit();

        // Reading back refreshes the fields the key handlers use, so new positions apply at once
        // without another getGameKeySetting call.
        directionXSave = mySharedPreferences.getInt("directionX", 0);
        directionYSave = mySharedPreferences.getInt("directionY", 0);
        directionRSave = mySharedPreferences.getInt("directionR", 0);
        SKLog.i("directionXSave=" + directionXSave);
        SKLog.i("directionYSave=" + directionYSave);
        SKLog.i("directionRSave=" + directionRSave);
        triangleXSave = mySharedPreferences.getInt("triangleX", 0);
        triangleYSave = mySharedPreferences.getInt("triangleY", 0);
        triangleRSave = mySharedPreferences.getInt("triangleR", 0);
        SKLog.i("triangleXSave=" + triangleXSave);
        SKLog.i("triangleYSave=" + triangleYSave);
        SKLog.i("triangleRSave=" + triangleRSave);
        circleXSave = mySharedPreferences.getInt("circleX", 0);
        circleYSave = mySharedPreferences.getInt("circleY", 0);
        circleRSave = mySharedPreferences.getInt("circleR", 0);
        SKLog.i("circleXSave=" + circleXSave);
        SKLog.i("circleYSave=" + circleYSave);
        SKLog.i("circleRSave=" + circleRSave);
        recXSave = mySharedPreferences.getInt("recX", 0);
        recYSave = mySharedPreferences.getInt("recY", 0);
        recRSave = mySharedPreferences.getInt("recR", 0);
        XXSave = mySharedPreferences.getInt("XX", 0);
        XYSave = mySharedPreferences.getInt("XY", 0);
        XRSave = mySharedPreferences.getInt("XR", 0);
        SKLog.i("XXSave=" + XXSave);
        SKLog.i("XYSave=" + XYSave);
        SKLog.i("XRSave=" + XRSave);
        return true;

    }


    /**
     * Returns true when the positions are not set. It tests only the center X of direction,
     * triangle, circle and X; rec and the Y and R values are not checked. As a side effect it sets
     * mGameKeyState, which the switch in both key handlers then reads.
     */
    private boolean checkGameKeySetting() {
        boolean checkGameKeyNoSet = false;
        SKLog.d("directionXSave = " + directionXSave);
        SKLog.d("triangleXSave = " + triangleXSave);
        SKLog.d("circleXSave = " + circleXSave);
        SKLog.d("XXSave = " + XXSave);

        if ((directionXSave != 0) && (triangleXSave != 0) && (circleXSave != 0) && (XXSave != 0)) {
            mGameKeyState = GAME_KEY_STATE_ON;
            checkGameKeyNoSet = false;
        } else {
            mGameKeyState = GAME_KEY_STATE_OFF;
            checkGameKeyNoSet = true;
        }
        return checkGameKeyNoSet;
    }


    /**
     * button indexes mGameKeyPressState. A down for a button that is already pressing is dropped,
     * so auto-repeated key downs add no duplicate point. Otherwise the point is appended as
     * pressed and the whole list is sent.
     */
    private void doKeyDown(float rawX, float rawY, int button, Device device) {
        if (mGameKeyPressState[button] == GAME_KEY_NOPRESS) {
            mGameKeyPressState[button] = GAME_KEY_PRESSING;
            SKLog.d("[handleKeyDown] keyType = " + button);

            // Indexes 0 to 3 are the four d-pad directions.
            if (button < 4) {
                handleDirectionKeyDown(rawX, rawY);
            }
            mGameKeyEventList.add(new GameKeyEvent(rawX, rawY, true));
            // send touch info cmd
            handleGameKeyClick(GAME_KEY_PRESSING, device);
        }
    }

    private void handleDirectionKeyDown(float rawX, float rawY) {
        SKLog.d("[handleDirectionKeyDown]");
    }

    /**
     * Ignored unless that button is pressing. Matching entries are flagged released rather than
     * removed, so handleGameKeyClick can report the lift once before dropping them. The match is
     * by exact coordinates, so handleOnKeyUp must pass the same point that handleOnKeyDown passed
     * for the key.
     */
    private void doKeyUp(float rawX, float rawY, int button, Device device) {
        if (mGameKeyPressState[button] == GAME_KEY_PRESSING) {
            mGameKeyPressState[button] = GAME_KEY_NOPRESS;
            SKLog.d("[handleKeyUp] keyType = " + button);
            for (int i = 0; i < mGameKeyEventList.size(); i++) {
                if ((rawX == mGameKeyEventList.get(i).getX())
                        && (rawY == mGameKeyEventList.get(i).getY())) {
                    mGameKeyEventList.get(i).setPressState(false);
                }
            }
            // send touch info cmd
            handleGameKeyClick(GAME_KEY_NOPRESS, device);
        }
    }

    // maps the pressed keys to touch points on a 1280x720 screen and sends them as a multi-touch event
    private void handleGameKeyClick(int pressState, Device device) {
        SKLog.d("[handleGameKeyClick] press = " + pressState);
        int press = 0;
        int size = mGameKeyEventList.size();
        boolean noneRemoved = true;
        // Every entry in the list becomes one finger, indexed by its position in the list.
        for (int i = 0; i < size; i++) {
            int rawX = (int) mGameKeyEventList.get(i).getX();
            int rawY = (int) mGameKeyEventList.get(i).getY();
            // Scales window pixels to a 1280x720 space with integer division. For example, on a
            // 1920x1080 screen, (960,540) becomes (640,360).
            int x = rawX * 1280 / mScreenWidth;
            int y = rawY * 720 / mScreenHeight;
            // With several points, a press reports every point as down, while a release reports
            // each point by its own flag, so only the released one goes up. A single point simply
            // takes pressState.
            if ((size > 1)) {
                if (GAME_KEY_PRESSING == pressState) { // press
                    press = pressState;
                } else if (GAME_KEY_NOPRESS == pressState) {// up
                    if (mGameKeyEventList.get(i).isPress()) {
                        press = GAME_KEY_PRESSING;
                    } else {
                        press = GAME_KEY_NOPRESS;
                    }
                }
            } else {
                press = pressState;
            }
            // The finger count is set to the full list size before any finger is filled in, so the
            // event always covers every listed point.
            mMultiGameKeyInfo.setFingerNum(size);
            mMultiGameKeyInfo.setFingerInfo(i, x, y, press);
            SKLog.d("[handleGameKeyClickTest] p:" + i + " , x:" + x + " , y:" + y + " , press:" + press);
        }
        // send touch info cmd
        if (device != null) {
            device.adapter().touch(device, mMultiGameKeyInfo);
            SKLog.d("[handleGameKeyClick] =======>>> send touch...");
        }

        // i-- after a removal rechecks the index that the next entry shifts into, so consecutive
        // released entries are all removed.
        for (int i = 0; i < mGameKeyEventList.size(); i++) {
            if (!mGameKeyEventList.get(i).isPress()) {
                mGameKeyEventList.remove(i--);
                noneRemoved = false;
            }
        }

        // noneRemoved is false only when a released point was dropped. The remaining points are
        // then resent as all held with the smaller finger count, so the target's touch set matches
        // what is still pressed.
        if (!noneRemoved) {
            // For example, hold up and then B, and release B. The first send carries 2 fingers,
            // with B up and up still down. B is then removed, and this resend carries 1 finger,
            // up, still held.
            if (mGameKeyEventList.size() > 0) {
                size = mGameKeyEventList.size();
                for (int i = 0; i < size; i++) {
                    int rawX = (int) mGameKeyEventList.get(i).getX();
                    int rawY = (int) mGameKeyEventList.get(i).getY();
                    int x = rawX * 1280 / mScreenWidth;
                    int y = rawY * 720 / mScreenHeight;
                    mMultiGameKeyInfo.setFingerNum(size);
                    mMultiGameKeyInfo.setFingerInfo(i, x, y, GAME_KEY_PRESSING);
                    SKLog.d("*** [handleGameKeyClickTest] p:" + i + " , x:" + x + " , y:" + y + " , press:" + GAME_KEY_PRESSING);
                }
                // send touch info cmd
                if (device != null) {
                    device.adapter().touch(device, mMultiGameKeyInfo);
                    SKLog.d("*** [handleGameKeyClick] =======>>> send touch...");
                }
            }
        }
    }

    /**
     * game controller
     *
     * @param keyCode
     * @param event
     * @param device
     * @return true if the key was handled, false otherwise
     */
    public boolean handleOnKeyUp(int keyCode, KeyEvent event, Device device) {
        // Stays true for the eight mapped keys; only other key codes return false.
        boolean ret = true;

        // Without the property the check never runs: mGameKeyState keeps its last value (OFF at
        // start), and keys go to the adapter as key codes.
        if (PropertyUtil.isExistProp("mkq")) { // PA20 or M2
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode // up
                    || KeyEvent.KEYCODE_DPAD_DOWN == keyCode // down
                    || KeyEvent.KEYCODE_DPAD_LEFT == keyCode // left
                    || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode // right
                    || KeyEvent.KEYCODE_DPAD_CENTER == keyCode // press
                    || KeyEvent.KEYCODE_BUTTON_B == keyCode
                    || KeyEvent.KEYCODE_BUTTON_X == keyCode
                    || KeyEvent.KEYCODE_BUTTON_Y == keyCode
                    ) {
                // check whether the game key positions are set
                if (checkGameKeySetting()) {
                    SKLog.d("onKeyUp ---> game key control no set");
                }
            }
        }

        SKLog.d("mGameKeyState = " + mGameKeyState);
        // Each key maps to a control center or a d-pad edge and to a fixed button index; these
        // must match handleOnKeyDown exactly, or doKeyUp finds no entry to release.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BUTTON_B:
                SKLog.d("[onKeyUp] KEYCODE_BUTTON_B 右");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyUp(recXSave, recYSave, 6, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
                SKLog.d("[onKeyUp] KEYCODE_BUTTON_X 左");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyUp(circleXSave, circleYSave, 5, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                SKLog.d("[onKeyUp] KEYCODE_BUTTON_Y 上");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyUp(triangleXSave, triangleYSave, 4, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:// HandController OK
                SKLog.d("[onKeyUp] KEYCODE_DPAD_CENTER 下");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyUp(XXSave, XYSave, 7, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT: // left key
                SKLog.d("[onKeyUp] KEYCODE_DPAD_LEFT ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    // Left is the direction center moved left by its radius. For example, center
                    // (300,400) with R 50 gives (250,400); right, up and down shift by R the same
                    // way.
                    doKeyUp(directionXSave - directionRSave, directionYSave, 1, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT: // right key
                SKLog.d("[onKeyUp] KEYCODE_DPAD_RIGHT ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyUp(directionXSave + directionRSave, directionYSave, 3, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP: // up key
                SKLog.d("[onKeyUp] KEYCODE_DPAD_UP ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyUp(directionXSave, directionYSave - directionRSave, 0, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                SKLog.d("[onKeyUp] KEYCODE_DPAD_DOWN ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyUp(directionXSave, directionYSave + directionRSave, 2, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyUp(device, keyCode);
                    }
                }
                break;
            default:
                // False lets the caller handle keys this class does not map.
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * game controller
     *
     * @param keyCode
     * @param event
     * @param device
     * @return true if the key was handled, false otherwise
     */
    public boolean handleOnKeyDown(int keyCode, KeyEvent event, Device device) {
        boolean ret = true;

        // A null device is only logged: nothing is sent, but press states and the point list still
        // change.
        if (null == device) {
            SKLog.e("onKeyDown ---> device is null...");
        }

        if (PropertyUtil.isExistProp("mkq")) { // PA20 or M2
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode // up
                    || KeyEvent.KEYCODE_DPAD_DOWN == keyCode // down
                    || KeyEvent.KEYCODE_DPAD_LEFT == keyCode // left
                    || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode // right
                    || KeyEvent.KEYCODE_DPAD_CENTER == keyCode // press
                    || KeyEvent.KEYCODE_BUTTON_B == keyCode
                    || KeyEvent.KEYCODE_BUTTON_X == keyCode
                    || KeyEvent.KEYCODE_BUTTON_Y == keyCode
                    ) {
                // check whether the game key positions are set
                if (checkGameKeySetting()) {
                    SKLog.d("onKeyDown ---> game key control no set");
                }
            }
        }

        // Same mapping as handleOnKeyUp: B to rec (6), X to circle (5), Y to triangle (4), center
        // to X (7), and the d-pad to the four edges of the direction control (0 to 3).
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                SKLog.d("[onKeyDown] KEYCODE_BUTTON_B 右");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(recXSave, recYSave, 6, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
                SKLog.d("[onKeyDown] KEYCODE_BUTTON_X 左");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(circleXSave, circleYSave, 5, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                SKLog.d("[onKeyDown] KEYCODE_BUTTON_Y 上");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(triangleXSave, triangleYSave, 4, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:// HandController OK
                SKLog.d("[onKeyDown] KEYCODE_DPAD_CENTER 下");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(XXSave, XYSave, 7, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                SKLog.d("[onKeyDown] KEYCODE_DPAD_LEFT ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(directionXSave - directionRSave, directionYSave, 1, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                SKLog.d("[onKeyDown] KEYCODE_DPAD_RIGHT ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(directionXSave + directionRSave, directionYSave, 3, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                SKLog.d("[onKeyDown] KEYCODE_DPAD_UP ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(directionXSave, directionYSave - directionRSave, 0, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                SKLog.d("[onKeyDown] KEYCODE_DPAD_DOWN ");
                if (GAME_KEY_STATE_ON == mGameKeyState) {
                    doKeyDown(directionXSave, directionYSave + directionRSave, 2, device);
                } else {
                    if ((device != null) && (device.adapter() != null)) {
                        device.adapter().keyDown(device, keyCode);
                    }
                }
                break;
            default:
                // Unmapped keys return false so the caller can process them itself.
                ret = false;
                break;
        }

        return ret;
    }
}
