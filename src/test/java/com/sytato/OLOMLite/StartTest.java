/*
 * Launches as a new process and checks the layout: a frame holding the surface view, with a
 * centered splash image above it. NativeMain is the first trace line and carries the files path,
 * app version, language and screen size. A second launch without the flag puts the surface view
 * first in the frame again.
 */
package com.sytato.OLOMLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashShowsOverTheSurfaceOnceAndTheEngineStartsLast() throws Exception
	{
		SytatoActivity a = Engine.launch(true).get();
		ViewGroup content = a.findViewById(android.R.id.content);
		FrameLayout frame = (FrameLayout) content.getChildAt(0);
		assertEquals(2, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof SytatoSurfaceView);
		ImageView splash = (ImageView) frame.getChildAt(1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertTrue(splash.getBackground().getIntrinsicWidth() > 0);
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) splash.getLayoutParams()).gravity);

		List<String> trace = Engine.trace(a);
		assertEquals("NativeMain path=" + a.getFilesDir().getAbsolutePath() + " version=1.0 language=en width="
				+ a.getDeviceWidth() + " height=" + a.getDeviceHeight(), trace.get(0));

		// A later launch in the same sandbox starts without the splash flag set, as a restart of
		// the activity in a running process would.
		SytatoActivity second = Engine.launch(false).get();
		assertTrue(((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0) instanceof SytatoSurfaceView);
	}
}
