// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.common.io.Files;

/** Helpers for files and paths. */
public class FileSystemUtils {

	/** Joins two paths with a single slash between them. */
	public static String concatenatePaths(String first, String second) {
		if (first.isEmpty()) {
			return second;
		}
		if (second.isEmpty()) {
			return first;
		}
		return first.replaceAll("[/\\\\]+$", "") + "/" + second.replaceAll("^[/\\\\]+", "");
	}

	/** Deletes the file or directory with all its content, as far as it can. */
	public static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/** Returns the extension of the file name without the dot, or the empty string if it has none. */
	public static String getFileExtension(String fileName) {
		return Files.getFileExtension(fileName);
	}

	/** Reads the stream to its end as UTF-8 text. */
	public static String readStream(InputStream stream) throws IOException {
		return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Returns the fully qualified names of the top-level classes in the jar file. */
	public static List<String> listTopLevelClassesInJarFile(File file) throws IOException {
		List<String> classNames = new ArrayList<>();
		try (JarFile jarFile = new JarFile(file)) {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.endsWith(".class") && !name.contains("$")) {
					classNames.add(ClassPathUtils.toClassName(name));
				}
			}
		}
		return classNames;
	}

	/** Replaces backslashes by forward slashes. */
	public static String normalizeSeparators(String path) {
		return path.replace('\\', '/');
	}
}
