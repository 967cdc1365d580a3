package com.melnevo.ide.commons.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/** Helpers for {@link URI}s. */
public class UriUtils {

	/**
	 * Returns the decoded segments of the URI's path, without a leading empty segment for an absolute path; a path
	 * ending in a slash ends with an empty segment.
	 */
	public static List<String> getPathSegments(URI uri) {
		String path = uri.getPath();
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return Arrays.asList(path.split("/", -1));
	}

	/** Returns the URI with a slash appended to its path unless it ends with one already. */
	public static URI ensurePathHasTrailingSlash(URI uri) {
		String path = uri.getPath();
		if (path != null && path.endsWith("/")) {
			return uri;
		}
		try {
			return new URI(uri.getScheme(), uri.getAuthority(), path + "/", uri.getQuery(), uri.getFragment());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Cannot append a slash to " + uri, e);
		}
	}
}
