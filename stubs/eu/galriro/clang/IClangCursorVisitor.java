// Stand-in for the libclang binding's cursor visitor interface (eu.galriro.clang).
package eu.galriro.clang;

/**
 * Visits the children of a cursor (see {@link ClangBinding#visitChildren(CXCursor, IClangCursorVisitor)}).
 */
@FunctionalInterface
public interface IClangCursorVisitor {

	/** Visits one cursor below the visited root and tells how to go on. */
	CXChildVisitResult visit(CXCursor cursor, CXCursor parent);
}
