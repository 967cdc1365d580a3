package org.solmerio.ide.commons.ui.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/** Writes messages to the log of a plug-in, where the Error Log view shows them. */
public final class LoggingUtils {

	/** No instances. */
	private LoggingUtils() {
	}

	/** Logs the given throwable as an error, with its message. */
	public static void error(Plugin plugin, Throwable throwable) {
		error(plugin, throwable.getMessage(), throwable);
	}

	/** Logs an error with the given message and (possibly null) cause. */
	public static void error(Plugin plugin, String message, Throwable throwable) {
		log(plugin, IStatus.ERROR, message, throwable);
	}

	/** Logs a warning. */
	public static void warn(Plugin plugin, String message) {
		log(plugin, IStatus.WARNING, message, null);
	}

	/** Logs a status of the given severity under the plug-in's bundle name. */
	private static void log(Plugin plugin, int severity, String message, Throwable throwable) {
		plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, throwable));
	}
}
