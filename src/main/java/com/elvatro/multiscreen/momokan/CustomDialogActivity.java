/*
 * Shows a light-themed alert dialog whose message comes from the launching intent's "msg" extra,
 * falling back to a default string when that extra is absent. onCreate reads the message and
 * onResume builds and shows the dialog. Any dismissal of the dialog finishes the activity, and its
 * single button also clears the application's currently opened on-TV object.
 */
package com.elvatro.multiscreen.momokan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.util.log.SKLog;

public class CustomDialogActivity extends Activity {
	private String message;
	private LinearLayout mSimDialogLayout;
	private Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SKLog.d("[onCreate]");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change);
		getIntentExtra();
	}

	protected void onResume() {
		super.onResume();
		SKLog.d("[onResume]");
		showCustomDialog();
	};

	protected void onPause() {
		super.onPause();
		SKLog.d("[onPause]");
		// Dismissing and finishing on pause means the dialog never outlives the screen; a later
		// launch builds it again.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		this.finish();
	}

	private void getIntentExtra() {

		String msg = getIntent().getStringExtra("msg");
		if (msg != null) {
			message = msg;
		} else {
			message = getString(R.string.mmk_noreponse_tips);
		}
	}

	private void showCustomDialog() {
		// Returning early stops a second onResume from stacking another dialog on top of one that
		// is still showing.
		if (mDialog != null && mDialog.isShowing()) {
			SKLog.d("[showSimDialog] dialog has showing");
			return;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setView(mSimDialogLayout);
			builder.setTitle(R.string.mmk_exit_title)
					.setMessage(message)
					.setNegativeButton(R.string.exit_sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The only button registered is the negative one, so this
									// check is true for every click routed here.
									if (DialogInterface.BUTTON_NEGATIVE == which) {
										SKLog.d("dismiss()");
										mDialog.dismiss();
										// 先关掉当前的
										BaseApplication.getInstance().setCurOpendOnTVObj(
												null);
									}
								}
							});

			mDialog = builder.create();


			// This fires on every dismissal (the button, the back key, or the dismiss in onPause),
			// so the activity never stays open without its dialog.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					CustomDialogActivity.this.finish();
				}
			});

			mDialog.show();

			SKLog.d("[showSimDialog]");

		}

	}
}
