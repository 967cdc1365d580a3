// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.reflect;

import com.google.common.primitives.Primitives;

/** Helpers for reflection. */
public class ReflectionUtils {

	/** Returns whether a value of the source type can be assigned to the target type, boxing primitives. */
	public static boolean isAssignable(Class<?> source, Class<?> target) {
		return Primitives.wrap(target).isAssignableFrom(Primitives.wrap(source));
	}
}
