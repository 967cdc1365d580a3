// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.uniformpath;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A path of an element on the analysis server: segments joined by slashes, a slash or backslash inside a segment
 * escaped by a backslash. A path whose first segment has the form {@code -name-} lies below an artificial root (such
 * as tests or architectures) and is no code path. In JSON a uniform path is its string form.
 */
public final class UniformPath {

	/** The normalized string form. */
	private final String path;

	/** Constructor from a string form; drops leading, trailing and doubled slashes. */
	@JsonCreator
	UniformPath(String path) {
		this.path = path.replaceAll("(?<!\\\\)/+", "/").replaceAll("^/|(?<!\\\\)/$", "");
	}

	/** Returns whether this path denotes code, not an element below an artificial root. */
	public boolean isCodePath() {
		return !path.matches("-[^/]+-(/.*)?");
	}

	/** Escapes slashes and backslashes in a path segment. */
	public static String escapeSegment(String segment) {
		return segment.replace("\\", "\\\\").replace("/", "\\/");
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object other) {
		return other instanceof UniformPath && ((UniformPath) other).path.equals(path);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return path.hashCode();
	}

	/** Returns the string form. */
	@JsonValue
	@Override
	public String toString() {
		return path;
	}
}
