package com.sytato.OLOMLite;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** Launches SytatoActivity as the host does and reads what reached the stand-in engine. */
final class Engine
{
	/** sShowSplashScreen lives as long as the sandbox; a new process starts with it set. */
	static ActivityController<SytatoActivity> launch(boolean newProcess)
	{
		ReflectionHelpers.setStaticField(SytatoActivity.class, "sShowSplashScreen", newProcess);
		return Robolectric.buildActivity(SytatoActivity.class).setup();
	}

	static List<String> trace(Activity a) throws IOException
	{
		List<String> lines = Files.readAllLines(new File(a.getFilesDir(), "engine-trace.txt").toPath());
		for(String line : lines)
		{
			System.out.println("engine trace: " + line);
		}
		return lines;
	}
}
