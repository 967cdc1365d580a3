// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.string;

import java.util.ArrayList;
import java.util.List;

/** Converts 1-based line numbers of a text into the character offsets where the lines start. */
public class LineOffsetConverter {

	/** The start offsets of the lines; the last entry is the offset a line after the text would start at. */
	private final List<Integer> lineStarts = new ArrayList<>();

	/** Constructor. Line breaks are \n, \r\n and \r. */
	public LineOffsetConverter(String text) {
		lineStarts.add(0);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))) {
				lineStarts.add(i + 1);
			}
		}
		if (lineStarts.get(lineStarts.size() - 1) != text.length() || text.isEmpty()) {
			// the text ends without a line break: a following line would start after one
			lineStarts.add(text.length() + 1);
		}
	}

	/** Returns the offset at which the 1-based line starts; the line after the last gives the end of the text plus one. */
	public int getOffset(int line) {
		return lineStarts.get(line - 1);
	}
}
