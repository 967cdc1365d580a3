package eu.galriro.check.framework.core.util;

/**
 * Helpers for check metadata.
 */
public final class CheckUtils {

	/** Separates the parts of a check identifier. */
	private static final String IDENTIFIER_SEPARATOR = "#:#";

	private CheckUtils() {
		// static only
	}

	/** Builds a check identifier "category#:#group#:#name". */
	public static String buildIdentifier(String categoryName, String groupName, String name) {
		return String.join(IDENTIFIER_SEPARATOR, categoryName, groupName, name);
	}
}
