// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.assertion;

import java.util.function.Supplier;

/** Assertions that throw an {@link AssertionError} when they fail. */
public class CCSMAssert {

	/** Fails if the object is null. */
	public static void isNotNull(Object object) {
		isNotNull(object, "Object must not be null");
	}

	/** Fails with the message if the object is null. */
	public static void isNotNull(Object object, String message) {
		isTrue(object != null, message);
	}

	/** Fails with the message if the condition does not hold. */
	public static void isTrue(boolean condition, String message) {
		if (!condition) {
			fail(message);
		}
	}

	/** Fails with the supplied message if the condition does not hold. */
	public static void isTrue(boolean condition, Supplier<String> message) {
		if (!condition) {
			fail(message.get());
		}
	}

	/** Fails with the message if the condition holds. */
	public static void isFalse(boolean condition, String message) {
		isTrue(!condition, message);
	}

	/** Fails if the object is not an instance of the class. */
	public static void isInstanceOf(Object object, Class<?> type) {
		isTrue(type.isInstance(object), () -> object + " is not an instance of " + type.getName());
	}

	/** Always fails with the message. */
	public static void fail(String message) {
		throw new AssertionError(message);
	}

	/** Returns the object cast to the type, failing if it is not an instance of it. */
	public static <T> T checkedCast(Object object, Class<T> type) {
		isInstanceOf(object, type);
		return type.cast(object);
	}
}
