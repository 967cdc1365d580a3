package com.melnevo.ide.eclipse.util.runtime;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Contains helper methods to create status objects. */
public class StatusUtils {

	/** Returns a new status according to the given arguments. */
	public static IStatus formatStatusMessage(int severity, String messagePattern, Object... arguments) {
		return new Status(severity, "com.melnevo.ide",
				MessageFormat.format(messagePattern, arguments));
	}

}
