/*
 * Implements the engine's Platform interface on Android: it keeps the Activity context and
 * forwards engine requests for dialogs, video, payment, login, exit, feedback and device facts to
 * Android APIs and the U8 SDK. Most UI work is posted to the UI thread, either through
 * Activity.runOnUiThread or through Utility.runOnUiThread. Purchases pass through shared static
 * state. purchase stores the product key in AndroidLauncher.sharedMessage, and launchPayment then
 * reads that field to fill PayParams. The constructor must receive an Activity, because it and
 * several methods cast the context to one.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.View;
import android.widget.Button;

import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.Platform;
import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.utilities.Utility;
import com.u8.sdk.PayParams;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8Platform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlatformBridge implements Platform
{
	/**
	 * Static, so every instance and every anonymous runnable sees the context passed to the most
	 * recent constructor call.
	 */
	public static Context appContext;
	private View view;
	String lastMessage="";
	/**
	 * Read once in the constructor from the default display's metrics.
	 */
	int screenWidth, screenHeight;
	
	
	//For Choice Dialog
	
	ButtonDialog choiceDialog;
	Button[] choiceButtons;
	/**
	 * Static, and reset to -1 each time a choice dialog opens, so -1 is the value before any
	 * choice is made on the current dialog.
	 */
	static int pendingChoice=-1;
	
	
	
	/**
	 * The context is cast to Activity here to reach the window manager, so passing a context that
	 * is not an Activity throws ClassCastException.
	 */
	public PlatformBridge(Context context) {
		appContext=context;
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) appContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	@Override
	public void setView(Object v)
	{
		view=(View)v;
		
		
	}
	
	@Override
	public void purchase(final String message)
	{
		
		// The key must be stored in AndroidLauncher.sharedMessage before launchPayment runs,
		// because launchPayment reads the product from that static field and takes no parameter. A
		// Thread object is handed to Utility.runOnUiThread as the task.
		Utility.runOnUiThread(new Thread(new Runnable() 
		{
			  public void run() 
			  {	AndroidLauncher.sharedMessage = message;
				  	launchPayment();
	
			  }
		  }));
	}
	
	@Override
	public void showChoiceDialog(final String title, final String message, final String[] items) 
	{
		((Activity) appContext).runOnUiThread(new Runnable() 
		{
		 
			public void run()
			{
				
				// pendingChoice is cleared before the dialog is built, so a value left over from
				// an earlier dialog is not read as this dialog's answer.
				pendingChoice=-1;
				choiceButtons = new Button[items.length];
				choiceDialog = new ButtonDialog(appContext, title, message, items);
				// Not cancelable, so the back key and taps outside the dialog cannot dismiss it.
				choiceDialog.setCancelable(false);

				try {
					choiceDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
 			}
		});

	}
	
	@Override
	public void playCinematic(String videoName, boolean showButton)
	{
		// The Intent's component is built from AppCore.activity, while startActivity uses
		// appContext. The videoName and showButton extras are what CinematicVideoView receives.
		final Intent intent = new Intent((Activity) AppCore.activity, CinematicVideoView.class);
		intent.putExtra("videoName", videoName);
		intent.putExtra("showButton", showButton);
		
		((Activity) appContext).runOnUiThread(new Runnable() 
		{
		 
			public void run()
			{ 
				// play a video
				try {
					appContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}	
 			}
		});

		
		
	}
	
	@Override
	public void setOption(String name, boolean value)
	{
	}

	@Override
	public boolean hasGamepad() {
		List<Integer> gamepadIds = new ArrayList<Integer>();

		// Returns true at the first input device whose source bits include all SOURCE_GAMEPAD bits
		// or all SOURCE_JOYSTICK bits. It returns false when no device matches.
		for (int deviceId : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(deviceId);
			int sources = device.getSources();

			// Verify that the device has gamepad buttons, control sticks, or both.
			if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
					|| ((sources & InputDevice.SOURCE_JOYSTICK)
							== InputDevice.SOURCE_JOYSTICK)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getAudioDuration(String path)
	{
		int duration=-1;
		try
		{
			// Normalizes the asset path by dropping a leading slash and appending .ogg unless the
			// name already ends in ogg. For example, /sfx/door becomes sfx/door.ogg, and music.ogg
			// is kept as it is.
			path=(path.startsWith("/"))? path.substring(1):path;
			path=( path.endsWith("ogg"))? path:path+".ogg";
			
			android.content.res.AssetManager am=appContext.getAssets();
			android.content.res.AssetFileDescriptor afd = am.openFd(path);
			long startOffset = afd.getStartOffset();
			long FileDescriptorLength=afd.getLength();
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			// The offset and length are passed because an asset opened with openFd is a region
			// inside the package file, not a file of its own.
			mmr.setDataSource(afd.getFileDescriptor(),startOffset,FileDescriptorLength);
			String durStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration metadata is in milliseconds. If the asset cannot be opened, the
			// IOException leaves the initial -1 to be returned.
			duration=Integer.parseInt(durStr);
		}
		catch (IOException ex)
		{
		ex.printStackTrace();
		}
		return duration;

	}
	
	@Override
	public void invalidateView()
	{
 		// view is set by setView and must be set before this runnable runs, or invalidate throws
 		// NullPointerException.
 		Utility.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				view.invalidate();
			}
		});

		
	}
	
	@Override
	public void login()
	{
		Utility.runOnUiThread(new Thread(new Runnable()
		{
			public void run() 
			{
				U8Platform.getInstance().login((Activity)appContext);

			}
		}));
	}

	@Override
	public void exitGame()
	{
		// The confirmation dialog appears only when the SDK calls onGameExit. Its single Runnable
		// pairs with the first label, Yes, and calls AnimRegistry.exitGame.
		U8Platform.getInstance().exitSDK(new U8ExitListener() {			
			@Override
			public void onGameExit() {
				AnimRegistry.showDialogWithActions(1, "Barren Lab", "Do you want to exit the lab?", new String[]{"Yes","No"}, new Runnable[]{new Runnable() {
					@Override
					public void run() {
						AnimRegistry.exitGame();
					}
				}});
			}
		});
	}

	@Override
	public String getAppName() {
		android.content.pm.ApplicationInfo aInfo = appContext.getApplicationInfo();
	    int stringId = aInfo.labelRes;
	    // labelRes is used as a string resource ID to look up the app's label.
	    return appContext.getString(stringId);	
	}

	@Override
	public String getVersionName()
	{
		String version = "";

		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {

		}	
		// Concatenating with an empty string turns a null versionName into the text null. Any
		// exception from the lookup leaves the empty string.
		return ""+version;
	}

	@Override
	public void sendFeedback()
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);       
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@gamestudio.example" });
		// The subject is the app name, then v, then the version, then Android Feedback, built from
		// the two methods above.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppName()+" v"+getVersionName()+" Android Feedback");
		appContext.startActivity(emailIntent);
	}

	@Override
	public void rateApp()
	{
		appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appContext.getApplicationContext().getPackageName())));
	}
	
	@Override
	public String getDeviceModel()
	{
		return Build.MODEL;
	}

	@Override
	public void onResume() {
		
		
	}
	
	@Override
	public int getTotalMemoryMb()
	{
		// 100 is returned when the API level is below Jelly Bean or when the lookup throws.
		int toReturn=100;
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			{
				ActivityManager activityManager = (ActivityManager)appContext.getSystemService(appContext.ACTIVITY_SERVICE);    
				ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(mem);
				// totalMem is in bytes, and dividing by 1024 * 1024 gives whole megabytes. For
				// example, 3,221,225,472 bytes yields 3072.
				toReturn=(int) (mem.totalMem/ (1024 * 1024));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return toReturn;
	}
	
	/**
	 * Fills PayParams according to the product key in AndroidLauncher.sharedMessage, which
	 * purchase sets, then hands them to U8Platform.pay together with the Activity.
	 */
	public void launchPayment() {
		   PayParams payParams = new PayParams();
		   // Two keys are handled, keyCard and buyGame, and they differ in price, product ID, name
		   // and description. Each sets the extension to the current time in milliseconds, and pay
		   // is called after the switch whatever the key.
		   switch (AndroidLauncher.sharedMessage){  
		   case "keyCard":
			payParams.setBuyNum(1);
			payParams.setCoinNum(100);
			payParams.setExtension( ""+System.currentTimeMillis());
			payParams.setPrice(2);
			payParams.setProductId("keycard");
			payParams.setProductName("1张秘钥卡");
			payParams.setProductDesc("1 Key Card");
			payParams.setRoleId("1");
			payParams.setRoleLevel(1);
			payParams.setRoleName("jack");
			payParams.setServerId("10");
			payParams.setServerName("Test1");
			payParams.setVip("vip1");
			payParams.setPayNotifyUrl("http://www.game.com/pay/callback");
			 break;
			 
		   case "buyGame":
				payParams.setBuyNum(1);
				payParams.setCoinNum(100);
				payParams.setExtension( ""+System.currentTimeMillis());
				payParams.setPrice(29);
				payParams.setProductId("full_game");
				payParams.setProductName("无限秘钥卡");
				payParams.setProductDesc("Buy Full Game");
				payParams.setRoleId("1");
				payParams.setRoleLevel(1);
				payParams.setRoleName("jack");
				payParams.setServerId("10");
				payParams.setServerName("Test1");
				payParams.setVip("vip1");
				payParams.setPayNotifyUrl("http://www.game.com/pay/callback");
				 break;
			 }
		   U8Platform.getInstance().pay((Activity)appContext, payParams);
   }

}
