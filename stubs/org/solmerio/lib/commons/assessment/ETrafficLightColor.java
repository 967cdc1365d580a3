// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.assessment;

/** The colors of a traffic light assessment. */
public enum ETrafficLightColor {

	/** Red: a severe problem. */
	RED,

	/** Yellow: a problem of lesser weight. */
	YELLOW,

	/** Green: no problem. */
	GREEN
}
