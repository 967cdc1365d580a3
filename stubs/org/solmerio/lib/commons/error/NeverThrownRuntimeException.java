// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.error;

/** An exception type argument for code that throws nothing; it is never created. */
public final class NeverThrownRuntimeException extends RuntimeException {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** Not to be called. */
	private NeverThrownRuntimeException() {
	}
}
