/*
 * Checks that lifecycle, surface, touch and key events given to SytatoActivity reach the engine,
 * by comparing the lines the engine appended to Engine.trace in order. Setup writes three lines
 * first: NativeMain, then AndroidOnStart and AndroidOnResume. That is why the lifecycle slice
 * starts at index 1 and the input slices start at index 3. Launching without the splash lets input
 * through; the last test shows the splash holds input back.
 */
package com.sytato.OLOMLite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest
{
	@Test
	public void lifecycleReachesTheEngine() throws Exception
	{
		ActivityController<SytatoActivity> c = Engine.launch(false);
		// Called directly between resume and pause, so its line falls between those two in the
		// trace.
		c.get().onLowMemory();
		c.pause().stop().destroy();
		assertEquals(Arrays.asList("AndroidOnStart", "AndroidOnResume", "AndroidOnLowMemory", "AndroidOnPause",
				"AndroidOnStop", "AndroidOnDestroy"), Engine.trace(c.get()).subList(1, 7));
	}

	@Test
	public void surfaceCallbacksReachTheEngine() throws Exception
	{
		SytatoActivity a = Engine.launch(false).get();
		SytatoSurfaceView view = (SytatoSurfaceView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Runs every callback the activity registered, in the create, change, destroy order a real
		// surface goes through.
		for(SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
			callback.surfaceDestroyed(holder);
		}
		assertEquals(Arrays.asList("AndroidOnSurfaceCreated", "AndroidOnSurfaceChanged", "AndroidOnSurfaceDestroyed"),
				Engine.trace(a).subList(3, 6));
	}

	/**
	 * Builds an event with one pointer per x,y pair. Pointer i gets id 5*i, so the trace shows ids
	 * and not indexes: the second pointer is index 1 but id 5.
	 */
	private static MotionEvent touch(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i * 5;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEnginePerPointer() throws Exception
	{
		SytatoActivity a = Engine.launch(false).get();
		// Puts pointer index 1 into the action's index bits, so the pointer-down and pointer-up
		// refer to the second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 200));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 200, 30, 400));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 210, 31, 410));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 210, 31, 410));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 220));
		// The trace uses action 1 for down, 2 for up and 3 for move. A move reports every pointer,
		// while a pointer-down or pointer-up reports only the pointer at the action index.
		assertEquals(Arrays.asList(
				"AndroidOnTouchEvent id=0 action=1 x=10.0 y=200.0",
				"AndroidOnTouchEvent id=5 action=1 x=30.0 y=400.0",
				"AndroidOnTouchEvent id=0 action=3 x=11.0 y=210.0",
				"AndroidOnTouchEvent id=5 action=3 x=31.0 y=410.0",
				"AndroidOnTouchEvent id=5 action=2 x=31.0 y=410.0",
				"AndroidOnTouchEvent id=0 action=2 x=12.0 y=220.0"), Engine.trace(a).subList(3, 9));
	}

	@Test
	public void keysReachTheEngineAsMetaCodesOrCharacters() throws Exception
	{
		SytatoActivity a = Engine.launch(false).get();
		// The trace gives these keys the meta codes 1 to 7 in this order, so MENU is 7.
		int[] metaKeys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU};
		for(int key : metaKeys)
		{
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// The trace ends with the letter, so volume-up adds no line.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		List<String> trace = Engine.trace(a);
		for(int meta = 1; meta <= 7; meta++)
		{
			// The meta keys follow the three setup lines, so code n is at trace index 2+n.
			assertEquals("AndroidOnKeyEvent key=" + meta + " isMeta=1 pressed=1", trace.get(2 + meta));
		}
		assertEquals(Arrays.asList("AndroidOnKeyEvent key=7 isMeta=1 pressed=0",
				"AndroidOnKeyEvent key=" + (int) 'a' + " isMeta=0 pressed=1"), trace.subList(10, trace.size()));
	}

	@Test
	public void touchesAndKeysDoNotReachTheEngineWhileTheSplashShows() throws Exception
	{
		SytatoActivity a = Engine.launch(true).get();
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 200));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Only the three setup lines are there, so neither the touch nor the key got through.
		assertEquals(3, Engine.trace(a).size());
	}
}
