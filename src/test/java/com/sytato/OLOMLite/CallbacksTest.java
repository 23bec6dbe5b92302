/*
 * Runs the calls the engine makes back into Java against a SytatoActivity launched through
 * Engine.launch under Robolectric, and checks the Android effect each one has. The calls cover
 * graphics, asset reading, audio, accessibility, device facts, opening links and exiting. Each
 * test launches its own activity. The audio test also reads Engine.trace to see what came back to
 * the engine, and tests whose effect is posted to the main looper idle it before asserting.
 */
package com.sytato.OLOMLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The engine's calls back into the activity and the objects it creates. */
@RunWith(RobolectricTestRunner.class)
public class CallbacksTest
{
	@Test
	public void graphicsSwapHidesTheSplashAndTeardownWithNothingSetUpSucceeds()
	{
		// Launching as a new process puts the splash image in the frame as its second child, next
		// to the surface view.
		SytatoActivity a = Engine.launch(true).get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		SytatoSurfaceView view = (SytatoSurfaceView) frame.getChildAt(0);
		// Teardown before any graphics were set up must still report 0.
		assertEquals(0, view.graphicsTeardown());
		// The render thread may swap several times before the UI thread hides the splash.
		for(int swap = 0; swap < 2; swap++)
		{
			try
			{
				view.graphicsSwapBuffers();
			}
			catch(LinkageError noEglHere)
			{
				// EGL is a device's renderer; only the splash hiding runs here.
			}
		}
		// The check comes after idling the main looper, so hiding the splash may be posted there
		// rather than done on the thread that swaps.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
	}

	/**
	 * Reads up to 16 bytes at the given offset and decodes as ASCII only the count that readFile
	 * returns. At offset 16 of the 27-byte asset that count is 11, which gives "0123456789\n".
	 */
	private static String read(SytatoAssetReader r, long position)
	{
		ByteBuffer buf = ByteBuffer.allocate(16);
		int len = (int) r.readFile(buf, position);
		return new String(buf.array(), 0, len, StandardCharsets.US_ASCII);
	}

	@Test
	public void engineReadsAssets()
	{
		SytatoActivity a = Engine.launch(false).get();
		SytatoAssetReader r = new SytatoAssetReader();
		assertTrue(r.openFile(a, "data.txt"));
		assertEquals(27, r.getFileSize());
		assertEquals("OLOM test data: ", read(r, 0));
		assertEquals("0123456789\n", read(r, 16));
		r.closeFile();
		// A missing asset makes openFile return false rather than throw.
		assertFalse(new SytatoAssetReader().openFile(a, "missing.txt"));
		// openDir accepts a trailing slash and returns names relative to the directory. A missing
		// directory gives null, not an empty array.
		assertArrayEquals(new String[] {"level1.txt"}, SytatoAssetReader.openDir(a, "folder/"));
		assertNull(SytatoAssetReader.openDir(a, "missing"));
	}

	@Test
	public void audioTrackAsksTheEngineForSamples() throws Exception
	{
		SytatoActivity a = Engine.launch(false).get();
		// 1234L is the value the engine gets back in its FillBuffer call, so the last trace line
		// can be matched to this track.
		SytatoAudioTrack track = new SytatoAudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM, 1234L);
		assertEquals(AudioTrack.SUCCESS, track.setupNotification(1024));
		// The host's periodic notification, as AudioTrack's native side posts it.
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				from(Object.class, new WeakReference<>(track)), from(int.class, 4), from(int.class, 0),
				from(int.class, 0), from(Object.class, null));
		// The notification is handled on the main looper, so the FillBuffer line is only in the
		// trace after idling.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> trace = Engine.trace(a);
		assertEquals("FillBuffer ptr=1234", trace.get(trace.size() - 1));
		track.playAfterPause();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		track.closeAudioTrack();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void accessibilityEventsAreSentOnlyWhileEnabled()
	{
		SytatoActivity a = Engine.launch(false).get();
		ShadowAccessibilityManager access =
				shadowOf((AccessibilityManager) a.getSystemService(Context.ACCESSIBILITY_SERVICE));
		a.makeAnnouncement("Level one");
		a.windowChanged();
		a.onFocusGained("Play", "Play button", true, 2, 1);
		// While accessibility is off, none of the three calls sends an event.
		assertTrue(access.getSentAccessibilityEvents().isEmpty());

		access.setEnabled(true);
		a.makeAnnouncement("Level one");
		a.windowChanged();
		// A count of 0 and an index of 0 come out as an item count of 1 and a current index of -1.
		// The later call shows the fourth argument is the count and the fifth the index.
		a.onFocusGained("Play", "Play button", true, 0, 0);
		a.onFocusGained("Quit", "Quit button", false, 3, 2);
		List<AccessibilityEvent> sent = access.getSentAccessibilityEvents();
		// Four calls give four events, in call order.
		assertEquals(4, sent.size());
		assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, sent.get(0).getEventType());
		assertEquals("Level one", sent.get(0).getText().get(0).toString());
		assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, sent.get(1).getEventType());
		AccessibilityEvent play = sent.get(2);
		assertEquals(AccessibilityEvent.TYPE_VIEW_FOCUSED, play.getEventType());
		assertEquals(1, play.getItemCount());
		assertEquals(-1, play.getCurrentItemIndex());
		AccessibilityEvent quit = sent.get(3);
		assertEquals(3, quit.getItemCount());
		assertEquals(2, quit.getCurrentItemIndex());
	}

	/**
	 * The mdpi density makes a dp equal to a pixel, so the 400 by 600 dp screen is reported as 400
	 * by 600.
	 */
	@Test
	@Config(qualifiers = "fr-w400dp-h600dp-mdpi")
	public void deviceFactsComeFromTheManifestAndTheDevice()
	{
		SytatoActivity a = Engine.launch(false).get();
		assertEquals("1.0", a.getAppVersion());
		a.setLanguageCode("de");
		// setLanguageCode does not change what getLanguageCode reports, which still follows the
		// device locale.
		assertEquals("fr", a.getLanguageCode());
		assertEquals(400, a.getDeviceWidth());
		assertEquals(600, a.getDeviceHeight());
	}

	@Test
	public void launchUrlOpensIt()
	{
		SytatoActivity a = Engine.launch(false).get();
		a.launchURL("https://example.com/help");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("https://example.com/help"), i.getData());
	}

	@Test
	public void forceExitFinishesTheGame()
	{
		SytatoActivity a = Engine.launch(false).get();
		// forceExit finishes the activity instead of leaving the process to the engine.
		a.forceExit();
		assertTrue(a.isFinishing());
	}
}
