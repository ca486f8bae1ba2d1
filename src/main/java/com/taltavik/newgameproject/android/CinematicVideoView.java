/*
 * Reads the two intent extras, builds a black frame holding a full-size VideoView and, when asked,
 * a skip button in the bottom-right corner, then starts playback. The completion, error and skip
 * paths all call finish().
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a cinematic full screen: the raw resource named by the "videoName" extra. With the
 * "showButton" extra a skip button is shown. The activity finishes when the video ends, fails or
 * is skipped.
 */
public class CinematicVideoView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView further down, or Android rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String videoName = getIntent().getStringExtra("videoName");
		// Without the extra the default is false, so no skip button.
		boolean showButton = getIntent().getBooleanExtra("showButton", false);

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		VideoView video = new VideoView(this);
		layout.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});

		if (showButton) {
			Button skip = new Button(this);
			skip.setText("Skip");
			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			layout.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
		}

		setContentView(layout);
		// The raw resource is addressed by name, without a file extension, inside this app's own
		// package.
		video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/" + videoName));
		video.start();
	}
}
