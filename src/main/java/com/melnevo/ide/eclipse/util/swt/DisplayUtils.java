package com.melnevo.ide.eclipse.util.swt;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/** Runs code on the UI thread. */
public final class DisplayUtils {

	/** No instances. */
	private DisplayUtils() {
	}

	/** Runs the action on the UI thread of the default display, without waiting for it. */
	public static void asyncExec(Consumer<Display> action) {
		Display display = Display.getDefault();
		display.asyncExec(() -> action.accept(display));
	}
}
