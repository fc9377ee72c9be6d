package org.dorvoria.core;

import android.content.Context;

public final class LicenseCheck {

	/**
	 * Stays null until init runs; every query below unboxes it, so calling any of them earlier
	 * throws NullPointerException.
	 */
	private static Boolean isPro;
	private static boolean trialActive=false;

	public static boolean liteOverride =false;

	/** Debug builds show a placeholder instead of the ad banner; this is a release build. */
	public static final boolean isDebugBuild = false;

	public static void init(Context ctx) {
		if (ctx.getPackageName().endsWith(".pro")) {
			isPro = true;
			return;
		}
		isPro = false;
	}

	public static boolean isPro() {
		return isPro;
	}

	public static boolean isFree() {
		return !isPro;
	}

	public static boolean isTrialActive() {
		return trialActive && isFree();
	}

	public static boolean isLite() {
		return isFree() && !trialActive;
	}

}
