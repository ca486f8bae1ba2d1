package com.taltavik.riextensions.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Message dialog of the extensions, callable from any thread. Up to three buttons: the first is
 * the positive, the second the negative, the third the neutral one; the listener (may be null)
 * gets the pressed button.
 */
public class MessageBox {
	/**
	 * buttons must not be null. Entries past the third are ignored, and an empty array gives a
	 * dialog with no buttons.
	 */
	public static void show(final int id, final String title, final String message, final String[] buttons,
			final DialogInterface.OnClickListener listener, final DialogInterface.OnDismissListener dismissListener) {
		Utility.runOnUiThread(new Runnable() {
			public void run() {
				// AppCore.activity must be an Android Context by the time this runs on the UI
				// thread.
				AlertDialog.Builder builder = new AlertDialog.Builder((Context) AppCore.activity).setTitle(title).setMessage(message);
				if (buttons.length > 0)
					builder.setPositiveButton(buttons[0], listener);
				if (buttons.length > 1)
					builder.setNegativeButton(buttons[1], listener);
				if (buttons.length > 2)
					builder.setNeutralButton(buttons[2], listener);
				builder.setOnDismissListener(dismissListener);
				builder.show();
			}
		});
	}
}
