// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.uniformpath;

import java.util.List;

/** A uniform path relative to another one, given by its (escaped) segments. */
public final class RelativeUniformPath {

	/** The segments joined by slashes. */
	private final String path;

	/** Constructor. */
	private RelativeUniformPath(String path) {
		this.path = path;
	}

	/** Creates a relative path of the escaped segments. */
	public static RelativeUniformPath of(List<String> segments) {
		return new RelativeUniformPath(String.join("/", segments));
	}

	/** Returns the segments joined by slashes. */
	@Override
	public String toString() {
		return path;
	}
}
