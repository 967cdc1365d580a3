// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for URLs. */
public class UrlUtils {

	/** Splits a URL into scheme, authority, path, query and fragment. */
	private static final Pattern URL_PARTS = Pattern.compile("^(?:([^:/?#]+):)?(?://([^/?#]*))?([^?#]*)(?:\\?([^#]*))?(?:#(.*))?");

	/** Converts a URL string, which may hold characters that a URI must quote (such as spaces), into a URI. */
	public static URI convertUriFromUrl(String url) throws URISyntaxException {
		try {
			return new URI(url);
		} catch (URISyntaxException e) {
			Matcher matcher = URL_PARTS.matcher(url);
			matcher.find();
			return new URI(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4), matcher.group(5));
		}
	}
}
