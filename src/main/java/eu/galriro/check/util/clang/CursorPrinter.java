package eu.galriro.check.util.clang;

import eu.galriro.clang.CXCursor;
import eu.galriro.clang.CXSourceRange;
import eu.galriro.clang.Clang;
import eu.galriro.clang.ClangBinding;
import eu.galriro.clang.ClangSpellingLocationProperties;
import eu.galriro.clang.SWIGTYPE_p_CXTranslationUnitImpl;

/**
 * Describes cursors of one translation unit in one line each, for debug output of the AST.
 */
public class CursorPrinter {

	/** The translation unit the cursors belong to. */
	private final SWIGTYPE_p_CXTranslationUnitImpl translationUnit;

	/** Constructor. */
	public CursorPrinter(SWIGTYPE_p_CXTranslationUnitImpl translationUnit) {
		this.translationUnit = translationUnit;
	}

	/**
	 * Returns kind, spelling, type and location of the cursor, and for expressions their tokens, e.g.
	 * {@code BinaryOperator : int [line 4, offsets 100-105] x < 3}. The parent is not shown.
	 */
	public String getCursorRepresentation(CXCursor cursor, CXCursor parent) {
		StringBuilder representation = new StringBuilder(cursor.getKind().toString());
		String spelling = Clang.clang_getCString(Clang.clang_getCursorSpelling(cursor));
		if (!spelling.isEmpty()) {
			representation.append(" '").append(spelling).append('\'');
		}
		String type = Clang.clang_getCString(Clang.clang_getTypeSpelling(Clang.clang_getCursorType(cursor)));
		if (!type.isEmpty()) {
			representation.append(" : ").append(type);
		}

		CXSourceRange extent = Clang.clang_getCursorExtent(cursor);
		ClangSpellingLocationProperties start = ClangBinding.getSpellingLocationProperties(Clang.clang_getRangeStart(extent));
		ClangSpellingLocationProperties end = ClangBinding.getSpellingLocationProperties(Clang.clang_getRangeEnd(extent));
		representation.append(" [line ").append(start.getLine()).append(", offsets ").append(start.getOffset()).append('-')
				.append(end.getOffset()).append(']');

		if (Clang.clang_isExpression(cursor.getKind()) != 0) {
			representation.append(' ').append(String.join(" ", ClangBinding.getTokenSpellings(translationUnit, extent)));
		}
		return representation.toString();
	}
}
