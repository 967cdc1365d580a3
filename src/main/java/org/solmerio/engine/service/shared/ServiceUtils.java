package org.solmerio.engine.service.shared;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Helpers for building service URLs. */
public class ServiceUtils {

	/** Utility class. */
	private ServiceUtils() {
		// not instantiated
	}

	/** Percent-encodes a value for a URL query (UTF-8; a space becomes {@code %20}). */
	public static String encodeQueryParameter(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Percent-encodes one URL path segment; a {@code /} in it is encoded as well. */
	public static String encodePathSegment(String segment) {
		return encodeQueryParameter(segment);
	}

	/** Percent-encodes each segment of a uniform path and keeps the {@code /} between them. */
	public static String encodeUniformPath(String uniformPath) {
		return Arrays.stream(uniformPath.split("/", -1)).map(ServiceUtils::encodePathSegment)
				.collect(Collectors.joining("/"));
	}

	/** Returns whether the text is an absolute http or https URL with a host. */
	public static boolean isValidServerAddress(String address) {
		try {
			URI uri = new URI(address);
			return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
