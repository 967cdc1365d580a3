package com.melnevo.ide.commons.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/** Turns file-system paths into escaped URI paths. */
public class UriPathUtils {

	/**
	 * Turns a relative POSIX path into a relative URI path that can be {@link URI#resolve(String) resolved} against a
	 * folder URI.
	 */
	public static String toRelativeUriPath(String posixPath) {
		String uriPath = escape("/" + posixPath.replaceFirst("^/+", "")).substring(1);
		int colon = uriPath.indexOf(':');
		if (colon >= 0 && colon < (uriPath + "/").indexOf('/')) {
			// keeps a first segment with a colon from being read as a scheme
			return "./" + uriPath;
		}
		return uriPath;
	}

	/** Turns an absolute path of the operating system into an absolute URI path, e.g. {@code /C:/dir/file}. */
	public static String toAbsoluteUriPath(String osPath) {
		String path = osPath.replace(File.separatorChar, '/');
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return escape(path);
	}

	/** Escapes the characters that may not stand in the given absolute URI path. */
	private static String escape(String path) {
		try {
			return new URI(null, null, path, null).getRawPath();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Not a valid path: " + path, e);
		}
	}
}
