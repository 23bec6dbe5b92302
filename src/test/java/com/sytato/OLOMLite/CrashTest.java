/*
 * Follows a crash from start to end. nativeCrashed is called off the main thread, and after the
 * main looper runs, the game is finishing and has started SytatoCrashActivity. Then each of the
 * crash screen's three buttons is tried on a new screen built from that same intent, and each must
 * finish its screen.
 */
package com.sytato.OLOMLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashTest
{
	@Test
	public void nativeCrashedOpensTheCrashScreenWhichReportsForgetsOrCloses() throws Exception
	{
		SytatoActivity game = Engine.launch(false).get();
		// The engine crashes on a thread of its own.
		Thread engine = new Thread(game::nativeCrashed);
		engine.start();
		// Joining first means the call has returned before the main looper is idled, so whatever
		// it posted there runs before the checks.
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		Intent crash = shadowOf(game).getNextStartedActivity();
		assertEquals(SytatoCrashActivity.class.getName(), crash.getComponent().getClassName());

		SytatoCrashActivity screen = Robolectric.buildActivity(SytatoCrashActivity.class, crash).setup().get();
		assertEquals(screen.getString(R.string.crashtitle), screen.getTitle().toString());
		screen.findViewById(R.id.report).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {screen.getString(R.string.bug_report_email)},
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(screen.getString(R.string.crash_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.crash_preamble)));
		// Running logcat fails here, so sendReport shows the failure toast and the mail still goes
		// out, starting with the preamble.
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.get_log_failed)));
		assertTrue(screen.isFinishing());

		// The game and the crash screen share one files directory, which forget empties entry by
		// entry.
		File saved = new File(game.getFilesDir(), "save.dat");
		assertTrue(saved.createNewFile());
		screen = Robolectric.buildActivity(SytatoCrashActivity.class, crash).setup().get();
		screen.findViewById(R.id.forget).performClick();
		assertFalse(saved.exists());
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(SytatoCrashActivity.class, crash).setup().get();
		screen.findViewById(R.id.close).performClick();
		assertTrue(screen.isFinishing());
	}
}
