/*
 * Wraps a SurfaceView with an EGL display, window surface and context, held in three fields shared
 * by its methods. A caller runs graphicsInit once the holder's surface is valid, then
 * graphicsSetContext to bind the context on its thread, graphicsSwapBuffers for each frame, and
 * graphicsTeardown to release everything. Each of these returns 0 or a negative code for the step
 * that failed. Holder callbacks go straight to native hooks.
 */
package com.sytato.OLOMLite;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class SytatoSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback {

	static String TAG = "SytatoEngine";
	
	private EGLDisplay mDisplay = null;
	private EGLSurface mSurface = null;
	private EGLContext mContext = null;
	private ImageView mSplashView = null;
	
	/**
	 * Return codes: -9 surface not yet valid, -1 no display, -2 initialize failed, -5 config
	 * choice failed, -3 window surface failed, -4 context failed.
	 */
	public int graphicsInit() {
		Log.v(TAG, "graphicsInit Start: display=" + this.mDisplay + " surface=" + this.mSurface + " mContext=" + this.mContext);
		if(!getHolder().getSurface().isValid()) {
			Log.v(TAG, "graphicsInit: invalid surface");
			return -9;
		}
	
		EGL10 egl = (EGL10) EGLContext.getEGL();
		this.mDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		if (this.mDisplay == EGL10.EGL_NO_DISPLAY) {
			return -1;
		}

		boolean res;

		// Receives the EGL major and minor version.
		int versions[] = new int[2];
		res = egl.eglInitialize(this.mDisplay, versions);
		if(!res) {
			return -2;
		}

		// Asks for a window-capable config with 8 bits each of red, green, blue and alpha.
		int attribs[] = new int[] {
			EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_NONE
		};
		
		int numConfigs[] = new int[1];
		EGLConfig configs[] = new EGLConfig[1];
		// Only the first matching config is used. numConfigs receives the number of matches.
		res = egl.eglChooseConfig(this.mDisplay, attribs, configs, 1, numConfigs);
		if(!res) {
			return -5;
		}
		Log.v(TAG,"Choose config: " + numConfigs[0]);
		// Sets the holder's pixel format to 8-bit RGBA before the window surface is created on it.
		getHolder().setFormat(PixelFormat.RGBA_8888);

		this.mSurface = egl.eglCreateWindowSurface(this.mDisplay, configs[0],
				                                   getHolder(), null);
		Log.v(TAG,"current surface:" + this.mSurface);
		if (this.mSurface == EGL10.EGL_NO_SURFACE) {
			Log.v(TAG,"error creating window surface: " + egl.eglGetError());
			// Teardown skips without a context, so the initialized display is released here.
			egl.eglTerminate(this.mDisplay);
			return -3;
		}
		Log.v(TAG,"Surface created");
	
		this.mContext = egl.eglCreateContext(this.mDisplay, configs[0],
		                                    EGL10.EGL_NO_CONTEXT, null);
		
		if (this.mContext == EGL10.EGL_NO_CONTEXT) {
			return -4;
		}
	
	
		Log.v(TAG, "graphicsInit: display=" + this.mDisplay + " surface=" + this.mSurface + " mContext=" + this.mContext);
		return 0;
	}
	
	/**
	 * Releases the context, then the surface, then the display, clearing each field only on
	 * success. The first failure returns -1, -2 or -3 and leaves the remaining handles in place.
	 */
	public int graphicsTeardown() {
		Log.v(TAG, "graphicsTeardown: display=" + this.mDisplay + " surface=" + this.mSurface + " mContext=" + this.mContext);
		
		// Any missing handle means there is nothing complete to release, so this returns 0. After
		// a teardown that got past its first step, this check also stops a repeat call.
		if ((this.mDisplay == null) || (this.mContext == null) || (this.mSurface == null)) {
			Log.v(TAG, "graphicsTeardown: not tearing down");
			return 0;
		}
		
		EGL10 egl = (EGL10) EGLContext.getEGL();
		
		boolean res = egl.eglDestroyContext(this.mDisplay, this.mContext);
		if (!res) {
			return -1;
		} else {
			this.mContext = null;
			Log.v(TAG, "graphicsTeardown: tore down context");
		}
		
		res = egl.eglDestroySurface(this.mDisplay, this.mSurface);
		if (!res) {
			return -2;
		} else {
			this.mSurface = null;
			Log.v(TAG, "graphicsTeardown: tore down surface");
		}

		res = egl.eglTerminate(this.mDisplay);
		if (!res) {
			return -3;
		} else {
			this.mDisplay = null;
			Log.v(TAG, "graphicsTeardown: tore down display");
		}
		return 0;
	}

    public SytatoSurfaceView(Context context, ImageView splashView) {
        super(context);

        // Registers itself so that holder create, change and destroy events reach the native
        // hooks.
        getHolder().addCallback(this);
        mSplashView = splashView;
    }

    /** Called when the surface is created for the first time. */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG,"surfaceCreated");
        AndroidOnSurfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG,"surfaceDestroyed");
        AndroidOnSurfaceDestroyed();
    }

     public void surfaceChanged(SurfaceHolder holder,
                                int format,
                                int width, int height) {
        Log.v(TAG,"surfaceChanged");
        AndroidOnSurfaceChanged();
         Log.v(TAG,"surfaceChanged: over");
    }
    
    /**
     * Returns 0 after a swap, or -1 if the swap failed for any reason other than a bad native
     * window.
     */
    int graphicsSwapBuffers()
    {
    	if(mSplashView != null)
    	{
    	// View changes must run on the UI thread, and post queues this one there. The field is
    	// cleared here, so later swaps queue nothing more.
    	final ImageView splashView = mSplashView;
    	mSplashView = null;
    	splashView.post(new Runnable() {
            public void run() {
            	splashView.setVisibility(GONE);
            	if(splashView.getBackground() != null)
            	{
            		// Unhooks the drawable's callback from the hidden view.
            		splashView.getBackground().setCallback(null);
            	}
            }
        });
    	}
    	
    	int ans = 0;
    	
    	EGL10 egl = (EGL10) EGLContext.getEGL();
		boolean res = egl.eglSwapBuffers(this.mDisplay, this.mSurface); 
		if(!res) 
    	{
    		// A bad native window is not reported as an error.
    		if(egl.eglGetError() != EGL10.EGL_BAD_NATIVE_WINDOW) 
    		{
    			ans = -1;
    		}
    	}
		return ans;
    }
    
    /**
     * Makes the context current on the calling thread, with the window surface used for both
     * drawing and reading. Return codes: -2 no context, -1 no surface, -3 bind failed.
     */
    int graphicsSetContext() {
 	   Log.v(TAG, "graphicsSetContext: display=" + this.mDisplay + " surface=" + this.mSurface + " mContext=" + this.mContext);
 	   
 	   if (this.mContext == EGL10.EGL_NO_CONTEXT) {
 		   return -2;
 	   }
 	   if (this.mSurface == EGL10.EGL_NO_SURFACE) {
 		   return -1;
 	   }
 	   EGL10 egl = (EGL10) EGLContext.getEGL();

		boolean res = egl.eglMakeCurrent(this.mDisplay, this.mSurface,
				                         this.mSurface, this.mContext);
		if(!res) {
			Log.v(TAG,"graphicsSetContext: error: " + egl.eglGetError());
			return -3;
		}
 		
 	   return 0;
 	}

    private native void AndroidOnSurfaceCreated();
    private native void AndroidOnSurfaceDestroyed();
    private native void AndroidOnSurfaceChanged();
}
