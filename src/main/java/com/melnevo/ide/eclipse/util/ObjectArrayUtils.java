package com.melnevo.ide.eclipse.util;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/** Helpers for arrays of mixed objects, such as dialog results. */
public final class ObjectArrayUtils {

	/** No instances. */
	private ObjectArrayUtils() {
	}

	/** Returns the elements of the array that are instances of the given type. */
	public static <T> Set<T> collectInstances(Object[] objects, Class<T> type) {
		return Arrays.stream(objects).filter(type::isInstance).map(type::cast).collect(Collectors.toSet());
	}
}
