package net.lorronix.android.irplus.infrared;

import android.content.Context;

import net.lorronix.android.irplus.loader.IrCommandTask;

/**
 * Launches external commands in a background task
 */
public class IrCommandLauncher {

	public static void launch(Context context, String command) {
		// The command string and context are passed to IrCommandTask, which runs in the
		// background.
		new IrCommandTask().execute(command, context);
	}
}
