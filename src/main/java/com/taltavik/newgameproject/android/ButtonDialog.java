package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.taltavik.engine.GameApp;

/**
 * The game's choice dialog: title, message and one button per item. The pressed index is left in
 * PlatformBridge.pendingChoice and taken from there on the render thread, where it goes to
 * GameApp.onDialogResult; a newer dialog resets it first, so a stale answer is dropped.
 */
public class ButtonDialog extends Dialog {

	public ButtonDialog(Context context, String title, String message, String[] items) {
		super(context);
		// Must come before setContentView. The title is drawn as the bold first line instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, not density-scaled units.
		layout.setPadding(32, 32, 32, 32);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(20);
		layout.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setPadding(0, 24, 0, 24);
		layout.addView(messageView);

		LinearLayout buttonPanel = new LinearLayout(context);
		buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < items.length; i++) {
			// Copied to a final local so each listener keeps its own index.
			final int index = i;
			Button button = new Button(context);
			button.setText(items[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(index);
				}
			});
			// Width 0 with weight 1 splits the row evenly: three buttons take a third each.
			buttonPanel.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(buttonPanel);

		setContentView(layout);
	}

	private void choose(int index) {
		dismiss();
		PlatformBridge.pendingChoice = index;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				int choice = PlatformBridge.pendingChoice;
				// -1 means taken or reset. A second run for the same press finds -1 and does
				// nothing.
				if (choice >= 0) {
					PlatformBridge.pendingChoice = -1;
					GameApp.instance.onDialogResult(choice);
				}
			}
		});
	}
}
