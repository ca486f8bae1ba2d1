/*
 * Builds the dialog from AppCore.activity on its first show and reuses it afterwards. The message
 * is also kept in Dialog2, so a message set before the first show still appears.
 */
package com.taltavik.riextensions.ui.dialogs.views;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.ui.dialogs.Dialog2;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A wait dialog: a progress bar and the message, not cancelable. Style 0 is a spinner, 1 a
 * horizontal bar. Showing and hiding run on the UI thread.
 */
public class ProgressDialog extends Dialog2 {
	private final int style;
	private AlertDialog dialog;
	private TextView text;

	public ProgressDialog(int style) {
		this.style = style;
	}

	@Override
	public void setMessage(final String message) {
		super.setMessage(message);
		// Before the first show text is still null; build then uses the stored message instead.
		Utility.runOnUiThread(new Runnable() {
			public void run() {
				if (text != null)
					text.setText(message);
			}
		});
	}

	@Override
	public void setVisible(final boolean visible) {
		Utility.runOnUiThread(new Runnable() {
			public void run() {
				if (visible) {
					// Built only once, so later shows reuse the same dialog and TextView.
					if (dialog == null)
						build();
					dialog.show();
				} else if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	private void build() {
		Context context = (Context) AppCore.activity;
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(40, 40, 40, 40);
		// Any style other than 1 gives the spinner.
		ProgressBar bar = style == 1 ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) : new ProgressBar(context);
		bar.setIndeterminate(true);
		layout.addView(bar);
		text = new TextView(context);
		text.setPadding(40, 0, 0, 0);
		text.setText(message);
		layout.addView(text);
		// Not cancelable, so the back key and outside touches leave it open; only
		// setVisible(false) closes it.
		dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
	}
}
