// Stand-in for the libclang binding's CXChildVisitResult enum (eu.galriro.clang).
package eu.galriro.clang;

/**
 * What a cursor visitor asks next (enum CXChildVisitResult; the ordinal is the libclang value).
 */
public enum CXChildVisitResult {
	/** Stops the traversal. */
	CXChildVisit_Break,
	/** Goes on with the next sibling. */
	CXChildVisit_Continue,
	/** Goes on with the children of this cursor. */
	CXChildVisit_Recurse
}
