// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.common.io.Resources;

/** A readable resource (a file or a class path entry) given by its URL. */
public class Resource {

	/** The location of the resource. */
	private final URL url;

	/** Constructor. */
	public Resource(URL url) {
		this.url = url;
	}

	/** Returns the name of the resource: the last segment of its path. */
	public String getName() {
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Returns the content. */
	public byte[] getAsByteArray() {
		try {
			return Resources.toByteArray(url);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Returns the lines of the content read as UTF-8, in a mutable list. */
	public List<String> getLines() {
		try {
			return new ArrayList<>(Resources.readLines(url, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
