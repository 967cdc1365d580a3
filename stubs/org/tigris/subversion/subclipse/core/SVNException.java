// Stand-in for Subclipse core's SVNException (Eclipse plug-in org.tigris.subversion.subclipse.core).
package org.tigris.subversion.subclipse.core;

/** A failure of the Subversion team provider. */
public class SVNException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Creates an exception for the given cause. */
	public SVNException(Throwable cause) {
		super(cause);
	}
}
