/*
 * Hosts a native engine loaded from the OLOM library. Each lifecycle callback, touch and key event
 * is passed to a native method after the framework's own work. Methods such as getAppVersion,
 * launchURL, makeAnnouncement, getDeviceWidth and nativeCrashed provide platform services. On the
 * first creation in a process, a logo image is layered over a SytatoSurfaceView, which hides it on
 * its first buffer swap; while the logo is visible, input is not forwarded.
 */
package com.sytato.OLOMLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SytatoActivity extends Activity
{
	// Used in debugging, this can be used anywhere in the java code
    public static final String TAG = "SytatoEngine";

    /**
     * Static, so it outlives this instance: the first onCreate in the process clears it, and every
     * later instance in the same process starts without the logo.
     */
    private static boolean sShowSplashScreen = true;
    private AccessibilityManager mAccessMgr = null;
    private String mLangCode = "";
    private ImageView mImageView = null;
    
    static {
        // Runs when the class is initialized, so the library is loaded before any native method
        // below can be called; a load failure throws UnsatisfiedLinkError here.
        System.loadLibrary("OLOM");
    }
    
    /**
     * Looks up this package's versionName through the PackageManager; a failed lookup yields the
     * fixed text instead of throwing.
     */
    public String getAppVersion()
    {
    	String ans;
    	try {
    		ans = getPackageManager().getPackageInfo(getApplicationInfo().packageName,0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		ans = "Invalid Version";
    	}
    	return ans;
    }
    
    public String getInternalDataPath()
    {
    	return getFilesDir().getAbsolutePath();
    }
    
    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it; with no such activity,
     * startActivity throws ActivityNotFoundException.
     */
    public void launchURL(String url)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(i);
    }
    
    public void makeAnnouncement(String text)
    {  
    	if(talkbackActive())
    	{
	    	Log.v(TAG, "makeAnnouncement: " + text);
	    	AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
	    	e.setClassName(getClass().getCanonicalName());
	    	e.setPackageName(getApplicationInfo().packageName);
	    	e.setEventTime(System.currentTimeMillis());
	    	e.getText().add(text);
	    	// Interrupting first cuts off feedback already being spoken, so this text is heard now
	    	// rather than queued behind it.
	    	mAccessMgr.interrupt();
	    	mAccessMgr.sendAccessibilityEvent(e);
	    	Log.v(TAG, "makeAnnouncement:  done");
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    { 
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView (frameLayout);

        // The flag is cleared at once, so only this instance shows the logo.
        if(sShowSplashScreen)
        {
            sShowSplashScreen = false;
            mImageView = new ImageView(this);
            mImageView.setBackgroundResource(R.raw.logo);
            // The surface view keeps the image so that its first buffer swap can hide it.
            SytatoSurfaceView surfaceView = new SytatoSurfaceView(this,mImageView);
            frameLayout.addView(surfaceView);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
            		FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            frameLayout.addView(mImageView, lp);
            // Added after the surface and brought to the front so the logo draws over it, centered
            // at its own size.
            frameLayout.bringChildToFront(mImageView);
        }
        else
        {
            SytatoSurfaceView surfaceView = new SytatoSurfaceView(this,null);
            setContentView (surfaceView);
        }
        // Until this is set, talkbackActive returns false and every accessibility sender does
        // nothing.
        mAccessMgr = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        
        // Hardware volume keys then change the media stream while this activity is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        
        // Called last, once the views and the accessibility manager exist.
        NativeMain();
    }
    
    @Override
    public void onDestroy()
    {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
        
        AndroidOnDestroy();
    }
    
    @Override
    public void onStart()
    {
        Log.v(TAG, "onStart");
        super.onStart();
        
        AndroidOnStart();
    }
    
    @Override
    public void onResume()
    {
        Log.v(TAG, "onResume");
        super.onResume();
        
        AndroidOnResume();
    }

    @Override
    public void onPause()
    {
        Log.v(TAG, "onPause");
        super.onPause();

        AndroidOnPause();        
    }
    
    @Override
    public void onStop()
    {
        Log.v(TAG, "onStop");
        super.onStop();
        
        AndroidOnStop();
    }
    
    @Override
    public void onLowMemory()
    {
        Log.v(TAG, "onLowMemory");
        super.onLowMemory();
        
        AndroidOnLowMemory();
    }
    /**
     * True only after onCreate has set the manager and accessibility is enabled on the device.
     */
    public boolean talkbackActive()
    {
    	if(mAccessMgr == null)
    	{
    		return false;
    	}
    	else
    	{
    		return mAccessMgr.isEnabled();
    	}
    }
    /**
     * Sends a window-state event named Screen with empty before-text; unlike the other senders, it
     * does not interrupt current feedback.
     */
    public void windowChanged()
    {
    	if(talkbackActive())
    	{
	    	AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
	    	e.setClassName("Screen");
	    	e.setPackageName(getApplicationInfo().packageName);
	    	e.setEventTime(System.currentTimeMillis());
	    	e.setBeforeText("");
	    	mAccessMgr.sendAccessibilityEvent(e);
    	}
    }
    
    /**
     * Builds a focus event that carries the text as both before-text and spoken text, never marked
     * checked or as a password.
     */
    public void onFocusGained(String text, String contentDescription, boolean enabled, int count, int index)
    {
    	if(talkbackActive())
    	{
		    Log.v(TAG, "onFocuseGain: " + text);
	    	AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
	    	e.setClassName(getClass().getCanonicalName());
	    	e.setPackageName(getApplicationInfo().packageName);
	    	e.setEventTime(System.currentTimeMillis());
	    	e.setBeforeText(text);
	    	e.getText().add(text);
	    	e.setChecked(false);
	    	e.setEnabled(enabled);
	    	e.setPassword(false);
	    	// A missing or empty count is reported as one item: count 0 gives 1, count 5 gives 5.
	    	if(count > 0)
	    	{
	    		e.setItemCount(count);
	    	}
	    	else
	    	{
	    		e.setItemCount(1);
	    	}
	    	// An index of 0 or below is not set, so the event keeps its default index.
	    	if(index > 0)
	    	{
	    		e.setCurrentItemIndex(index);
	    	}
	    	e.setContentDescription(contentDescription);
	    	mAccessMgr.interrupt();
	    	mAccessMgr.sendAccessibilityEvent(e);
	    	Log.v(TAG, "onFocuseGained:  done");
    	}
    }
    
    public void setLanguageCode(String l)
    {
    	mLangCode = l;
    }
    
    /**
     * Reads the language of the current configuration's locale, for example en for an English
     * locale.
     */
    public String getLanguageCode()
    {
    	return getResources().getConfiguration().locale.getLanguage();
    }
    
    /**
     * Starting the crash screen and finishing this activity both go through runOnUiThread, so they
     * run on the UI thread.
     */
    void nativeCrashed()
    {
    	// The engine may call this from its own thread.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			startActivity(new Intent(SytatoActivity.this, SytatoCrashActivity.class));
    			finish();
    		}
    	});
    }
    
    void forceExit()
    {
    	finish();
    }
    
    /**
     * Width in pixels from the default display's metrics; getDeviceHeight reads the height the
     * same way.
     */
    int getDeviceWidth()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return(metrics.widthPixels);
    }

    int getDeviceHeight()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return(metrics.heightPixels);
    }
    
    /**
     * While the logo shows, every touch is consumed and dropped. Otherwise each pointer is
     * reported with its id, its own x and y, and an action: 1 for down, 2 for up, 3 for move.
     * Pointers whose action stays -1 are skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
    	// keep from screwing with the splash screen
    	if( (mImageView != null) && (mImageView.getVisibility() == View.VISIBLE) )
    	{
    		return true;
    	}
    	for(int i = 0; i < e.getPointerCount(); i++)
    	{
            int id = e.getPointerId(i);
            int idx = e.findPointerIndex(id);
    		int action = e.getAction();
    		int output_action = -1;
    		if(action == MotionEvent.ACTION_DOWN) // only for one-pointer case
    		{
    			output_action = 1;
    		}
    		else if(action == MotionEvent.ACTION_UP) /// same as above
    		{
    			output_action = 2;
    		}
    		else if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
    		{
    			// The index bits name the pointer that changed. A second finger going down at
    			// index 1 marks only the pointer with idx 1 as down, and the first finger is not
    			// reported.
    			if(((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT) == idx)
    			{
	    			output_action = 1;
    			}
    		}
    		else if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
    		{
    			if(((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT) == idx)
    			{
	    			output_action = 2;
    			}
    		}
    		else if(action == MotionEvent.ACTION_MOVE)
    		{
    			// A move reports every pointer's current position.
    			output_action = 3;
    		}
    		if(output_action != -1)
    		{
        		AndroidOnTouchEvent(id, output_action, e.getX(i),e.getY(i));
    		}
    	}
    	return true;
    }
    
    /**
     * While the logo shows, keys take the default path. A key with a Unicode character is sent as
     * that code with isMeta false, so 'a' is sent as 97. Otherwise the seven navigation keys map
     * to meta codes 1 to 7, and any other key falls through to default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// hand splash screen
    	if( (mImageView != null) && (mImageView.getVisibility() == View.VISIBLE) )
    	{
    		return super.dispatchKeyEvent(event);
    	}
    	boolean handled = false;
    	int key = event.getUnicodeChar(); 
    	// if convert to char not enabled:
    	if(key == 0)
    	{
    		key = event.getKeyCode();
    		Log.v(TAG, "dispatchKeyEvent: raw code: " + key);
    		int meta = 0;
    		if(key == KeyEvent.KEYCODE_DPAD_LEFT)
    		{
    			meta = 1;
    		}
    		if(key == KeyEvent.KEYCODE_DPAD_RIGHT)
    		{
    			meta = 2;
    		}
    		if(key == KeyEvent.KEYCODE_DPAD_DOWN)
    		{
    			meta = 3;
    		}
    		if(key == KeyEvent.KEYCODE_DPAD_UP)
    		{
    			meta = 4;
    		}
    		if(key == KeyEvent.KEYCODE_DPAD_CENTER)
    		{
    			meta = 5;
    		}
    		if(key == KeyEvent.KEYCODE_BACK)
    		{
    			meta = 6;
    		}
    		if(key == KeyEvent.KEYCODE_MENU)
    		{
    			meta = 7;
    		}
    		if(meta != 0)
    		{
    			Log.v(TAG, "dispatchKeyEvent: metaKey ");
    			// Pressed is true for every action except ACTION_UP, so ACTION_MULTIPLE also
    			// counts as a press.
    			AndroidOnKeyEvent(meta, true, event.getAction() != KeyEvent.ACTION_UP);
    			handled = true;
    		}    			
    	}
    	else
    	{
    		Log.v(TAG, "dispatchKeyEvent: regular key ");
    		AndroidOnKeyEvent(key, false, event.getAction() != KeyEvent.ACTION_UP);
    		handled = true;
    	}
    	if(!handled)
    	{
    		return super.dispatchKeyEvent(event);
    	}
    	else
    	{
    		return true;
    	}
    }
    
    private native void NativeMain();
    private native void AndroidOnPause();
    private native void AndroidOnResume();
    private native void AndroidOnDestroy();
    private native void AndroidOnStart();
    private native void AndroidOnStop();
    private native void AndroidOnLowMemory();
    private native void AndroidOnTouchEvent(int id, int action, float x, float y);
    private native void AndroidOnKeyEvent(int key, boolean isMeta, boolean pressed);
}
