package com.sytato.OLOMLite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opened by SytatoActivity.nativeCrashed. Offers to clear the saved state, to e-mail a report with
 * the device log, or to close. It is an activity of its own because SytatoActivity sends every key
 * to the engine.
 */
public class SytatoCrashActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(SytatoActivity.TAG, "crash screen");
		super.onCreate(savedInstanceState);
		setTitle(R.string.crashtitle);
		setContentView(R.layout.crashhandler);

		findViewById(R.id.forget).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The engine saves its state in the internal data path.
				for(File f : getFilesDir().listFiles())
				{
					f.delete();
				}
				finish();
			}
		});
		findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendReport();
				finish();
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void sendReport()
	{
		Toast.makeText(this, R.string.getting_log, Toast.LENGTH_SHORT).show();
		StringBuilder body = new StringBuilder(getString(R.string.crash_preamble));
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				Runtime.getRuntime().exec(new String[] {"logcat", "-d"}).getInputStream()))) {
			String line;
			while((line = r.readLine()) != null)
			{
				body.append(line).append('\n');
			}
		} catch (IOException e) {
			// The report goes without the log.
			Toast.makeText(this, R.string.get_log_failed, Toast.LENGTH_SHORT).show();
		}
		Toast.makeText(this, R.string.starting_email, Toast.LENGTH_SHORT).show();
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.bug_report_email)});
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.crash_subject));
		i.putExtra(Intent.EXTRA_TEXT, body.toString());
		startActivity(i);
	}
}
