package org.solmerio.engine.sourcecode.coverage;

import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Converts between the path of a test and its uniform path under the artificial root {@value #TEST_ROOT}. */
public class TestUniformPathUtils {

	/** The artificial root segment of test uniform paths. */
	public static final String TEST_ROOT = "-test-";

	/** Utility class. */
	private TestUniformPathUtils() {
		// not instantiated
	}

	/** Returns the path of the test, without the artificial root. */
	public static String convertToTestUniformPathString(String uniformPath) {
		if (uniformPath.startsWith(TEST_ROOT + "/")) {
			return uniformPath.substring(TEST_ROOT.length() + 1);
		}
		return uniformPath;
	}

	/** Returns the uniform path of the test under the artificial root. */
	public static UniformPath convertToUniformPath(String uniformPath) {
		return UniformPathCompatibilityUtil.convert(TEST_ROOT + "/" + convertToTestUniformPathString(uniformPath));
	}
}
