// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.region;

/** A region of a text between two character offsets. */
public class OffsetBasedRegion {

	/** The start offset. */
	private final int start;

	/** The end offset. */
	private final int end;

	/** Constructor. */
	public OffsetBasedRegion(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/** Returns the start offset. */
	public int getStart() {
		return start;
	}

	/** Returns the end offset. */
	public int getEnd() {
		return end;
	}
}
