package io.vov.vitamio;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the speed add-on's library loader (the add-on itself is not shipped). It knows
 * only where the add-on's library is kept and whether it has been downloaded there.
 */
public class Vitamio {

	/** True once the add-on's library file lies in its folder. */
	public static boolean hasLibPlayer(Context context) {
		String[] files = new File(getLibARMPath(context)).list();
		return files != null && files.length > 0;
	}

	/** The folder the add-on's library is downloaded into. */
	public static String getLibARMPath(Context context) {
		return context.getDir("libs", Context.MODE_PRIVATE).getPath() + "/";
	}
}
