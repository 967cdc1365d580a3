// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Helpers for class path entries. */
public class ClassPathUtils {

	/** Returns the fully qualified names of all classes whose class files lie below the directory. */
	public static List<String> getClassNames(File directory) throws IOException {
		Path root = directory.toPath();
		try (Stream<Path> files = java.nio.file.Files.walk(root)) {
			return files.filter(path -> path.toString().endsWith(".class"))
					.map(path -> toClassName(FileSystemUtils.normalizeSeparators(root.relativize(path).toString())))
					.collect(Collectors.toList());
		}
	}

	/** Turns a class file path relative to its class path root into a class name. */
	static String toClassName(String classFilePath) {
		return classFilePath.substring(0, classFilePath.length() - ".class".length()).replace('/', '.');
	}
}
