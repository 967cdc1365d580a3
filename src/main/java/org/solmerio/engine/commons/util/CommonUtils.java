package org.solmerio.engine.commons.util;

import java.util.Arrays;

/** General helpers. */
public class CommonUtils {

	/** Utility class. */
	private CommonUtils() {
		// not instantiated
	}

	/** Returns whether the value equals one of the candidates. */
	@SafeVarargs
	public static <T> boolean isOneOf(T value, T... candidates) {
		return Arrays.asList(candidates).contains(value);
	}
}
