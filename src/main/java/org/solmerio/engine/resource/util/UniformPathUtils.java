package org.solmerio.engine.resource.util;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Helpers for uniform paths: strings of segments separated by {@code /}. */
public class UniformPathUtils {

	/** The separator of segments. */
	private static final String SEPARATOR = "/";

	/** Utility class. */
	private UniformPathUtils() {
		// not instantiated
	}

	/** Returns the segments of the path (empty segments are dropped). */
	public static String[] splitPath(String path) {
		return Arrays.stream(path.split(SEPARATOR)).filter(segment -> !segment.isEmpty()).toArray(String[]::new);
	}

	/** Returns the path without its last {@code count} segments; the empty string if no segment is left. */
	public static String removeLastSegments(String path, int count) {
		String[] segments = splitPath(path);
		return concatenate(Arrays.copyOf(segments, Math.max(0, segments.length - count)));
	}

	/** Joins the parts with {@code /}; empty parts and slashes at the ends of parts are dropped. */
	public static String concatenate(String... parts) {
		return Arrays.stream(parts).map(part -> String.join(SEPARATOR, splitPath(part)))
				.filter(part -> !part.isEmpty()).collect(Collectors.joining(SEPARATOR));
	}

	/** Returns the last segment of the path. */
	public static String getElementName(String path) {
		String[] segments = splitPath(path);
		if (segments.length == 0) {
			return "";
		}
		return segments[segments.length - 1];
	}

	/** Turns backslashes into {@code /} and removes repeated and leading separators. */
	public static String normalizeAllSeparators(String path) {
		String normalized = path.replace('\\', '/').replaceAll("/{2,}", SEPARATOR);
		if (normalized.startsWith(SEPARATOR)) {
			return normalized.substring(1);
		}
		return normalized;
	}
}
