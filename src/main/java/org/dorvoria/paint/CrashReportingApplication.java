package org.dorvoria.paint;

import android.app.Application;

import org.dorvoria.core.LicenseCheck;

public class CrashReportingApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// The following line triggers the initialization of ACRA
		org.acra.ACRA.init(this);
		
		// Determine pro or free edition from the package name
		LicenseCheck.init(getApplicationContext());
	}
}
