// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.math;

/** A numeric range between a lower and an upper bound. */
public class Range {

	/** The lower bound. */
	private final double lower;

	/** The upper bound. */
	private final double upper;

	/** Constructor. */
	public Range(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
	}

	/** Returns the lower bound. */
	public double getLower() {
		return lower;
	}

	/** Returns the upper bound. */
	public double getUpper() {
		return upper;
	}
}
