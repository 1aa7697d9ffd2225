/*
 * Saves and reads the courseware import directory under one preference key, using the preference
 * store inherited from PreferenceManager.
 */
package com.obdera.classroom.cwarepackage.activate;

import com.obdera.frame.extra.PreferenceManager;

public class ActivatePreference extends PreferenceManager {

	private static final String IMPORT_PATH = "importpath";

	/**
	 * checkHasZip passes the external storage root plus the "zippath" property as the default.
	 */
	public static String readImportPath(String defaultValue) {
		return getPreference().getString(IMPORT_PATH, defaultValue);
	}

	public static void writeImportPath(String importPath) {
		getPreference().saveString(IMPORT_PATH, importPath);
	}
}
