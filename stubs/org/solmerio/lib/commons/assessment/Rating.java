// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.assessment;

import java.nio.charset.StandardCharsets;

import com.google.common.hash.Hashing;

/** Rates a text content by a hash of it, so that two contents can be compared cheaply. */
public class Rating {

	/** The content with its line breaks made uniform. */
	private final String content;

	/** Constructor. */
	public Rating(String content) {
		this.content = content.replace("\r\n", "\n").replace('\r', '\n');
	}

	/** Returns the hash that a content equal to this one has, as a hex string. */
	public String getExpectedHashString() {
		return Hashing.sha256().hashString(content, StandardCharsets.UTF_8).toString();
	}
}
