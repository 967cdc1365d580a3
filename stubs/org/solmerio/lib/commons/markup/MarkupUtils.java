// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.markup;

/** Helpers for the markup (Markdown) of finding messages. */
public class MarkupUtils {

	/** Formats the text as inline source code. */
	public static String formatAsSourceCode(String text) {
		return "`" + text + "`";
	}
}
