// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.uniformpath;

/** Turns uniform paths that older code keeps as strings into {@link UniformPath}s. */
public class UniformPathCompatibilityUtil {

	/** Converts the string form of a uniform path. */
	public static UniformPath convert(String uniformPath) {
		return new UniformPath(uniformPath);
	}
}
