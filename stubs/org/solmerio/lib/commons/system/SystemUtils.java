// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.system;

/** Helpers for the system the program runs on. */
public class SystemUtils {

	/** Returns a message telling that the native library of the named component could not be linked here. */
	public static String getUnsatisfiedLinkageErrorMessage(String component) {
		return "The native library of " + component + " could not be loaded on " + System.getProperty("os.name")
				+ " (" + System.getProperty("os.arch") + "): it is missing or does not fit this system.";
	}
}
