/*
 * Shows a titled alert with a single OK button, built on the context given at construction, and
 * lets the caller decide whether OK also ends the screen.
 */
package com.galvenor.womenprotection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogManager {
	Context myContext;

	public DialogManager(Context context) {
		this.myContext = context;
	}

	/**
	 * With status false the calling screen cannot go on, so OK closes it too.
	 */
	public void showAlertDialog(String title, String message, final boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// With cancelling off, back and outside taps do nothing, so OK is the only way out and the
		// finish for status false can't be skipped.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The cast needs myContext to be an Activity whenever status is false.
				if (!status) {
					((Activity) myContext).finish();
				}
			}
		});
		builder.show();
	}
}
