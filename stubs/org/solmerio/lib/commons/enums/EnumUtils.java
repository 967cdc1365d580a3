// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.enums;

/** Helpers for enums. */
public class EnumUtils {

	/** Returns the constant whose name equals the given one ignoring case, or null if there is none. */
	public static <E extends Enum<E>> E valueOfIgnoreCase(Class<E> enumType, String name) {
		for (E constant : enumType.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(name)) {
				return constant;
			}
		}
		return null;
	}
}
