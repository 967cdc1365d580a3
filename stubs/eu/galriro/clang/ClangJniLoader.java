// Stand-in for the libclang binding's native loader (eu.galriro.clang); loads the system's libclang through JNA.
package eu.galriro.clang;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Loads libclang once, by a plain library search for the names in {@link #LIBRARY_NAMES}.
 */
public final class ClangJniLoader {

	/** Library names tried in turn: the unversioned name, then Debian's versioned one. */
	private static final String[] LIBRARY_NAMES = { "clang", "clang-14" };

	/**
	 * Keeps libclang from installing its crash-recovery signal handlers, which re-raise the signals the JVM uses
	 * internally and so kill it.
	 */
	private static final String DISABLE_CRASH_RECOVERY = "LIBCLANG_DISABLE_CRASH_RECOVERY";

	/** The C library, for setenv. */
	private interface LibC extends Library {
		/** setenv(3) */
		int setenv(String name, String value, int overwrite);
	}

	/** The loaded library, null until {@link #ensureLoaded()} succeeds. */
	private static LibClang library;

	private ClangJniLoader() {
		// static only
	}

	/** Loads libclang if not done yet; throws {@link UnsatisfiedLinkError} if it cannot be found. */
	public static synchronized void ensureLoaded() {
		if (library != null) {
			return;
		}
		Native.load("c", LibC.class).setenv(DISABLE_CRASH_RECOVERY, "1", 1);
		UnsatisfiedLinkError error = null;
		for (String name : LIBRARY_NAMES) {
			try {
				library = Native.load(name, LibClang.class);
				return;
			} catch (UnsatisfiedLinkError e) {
				error = e;
			}
		}
		throw error;
	}

	/** Returns the loaded library, loading it first. */
	static LibClang lib() {
		ensureLoaded();
		return library;
	}
}
