package eu.galriro.check.util.clang;

import eu.galriro.check.CheckTextRegionLocation;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.clang.CXChildVisitResult;
import eu.galriro.clang.CXCursor;
import eu.galriro.clang.CXCursorKind;
import eu.galriro.clang.CXSourceLocation;
import eu.galriro.clang.CXSourceRange;
import eu.galriro.clang.CXType;
import eu.galriro.clang.CXTypeKind;
import eu.galriro.clang.Clang;
import eu.galriro.clang.ClangBinding;
import eu.galriro.clang.ClangSpellingLocationProperties;
import eu.galriro.clang.SWIGTYPE_p_CXTranslationUnitImpl;
import eu.galriro.clang.SWIGTYPE_p_void;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Collection of utility methods for clang cursor traversal.
 */
public class ClangUtils {

	/**
	 * Languages supported by clang.
	 */
	public static final EnumSet<ELanguage> CLANG_ENABLED_LANGUAGES = EnumSet.of(ELanguage.CPP, ELanguage.OBJECTIVE_C);

	/** Formatting flags for diagnostics: display source location and column. */
	private static final int DIAGNOSTICS_FLAGS = 3;

	/**
	 * Returns a list of the direct cursor children.
	 */
	public static List<CXCursor> getDirectChildren(CXCursor cursor) {
		final List<CXCursor> result = new ArrayList<CXCursor>();
		// Returning Continue visits only siblings, so grandchildren are never added.
		ClangBinding.visitChildren(cursor, (currentNode, parent) -> {
			result.add(currentNode);
			return CXChildVisitResult.CXChildVisit_Continue;
		});
		return result;
	}

	/**
	 * Recursively visits all children of a node looking for nodes with a specific node type.
	 */
	public static List<CXCursor> findChildrenWithKindRecursively(CXCursor cursor, CXCursorKind cursorKind) {
		List<CXCursor> result = new ArrayList<>();

		// Recurse walks the whole subtree in pre-order. The root cursor itself is never tested.
		ClangBinding.visitChildren(cursor, (currentNode, parent) -> {
			if (currentNode.getKind() == cursorKind) {
				result.add(currentNode);
			}

			return CXChildVisitResult.CXChildVisit_Recurse;
		});

		return result;
	}

	/**
	 * Prints the diagnostics of the translation unit to the given stream.
	 */
	public static void debugPrintDiagnostics(SWIGTYPE_p_CXTranslationUnitImpl translationUnit, PrintStream out) {
		long count = Clang.clang_getNumDiagnostics(translationUnit);
		for (long i = 0; i < count; ++i) {
			SWIGTYPE_p_void diag = Clang.clang_getDiagnostic(translationUnit, i);
			// Flags 3 = 1 | 2, adding the source location and the column to each printed
			// diagnostic.
			out.println(Clang.clang_getCString(Clang.clang_formatDiagnostic(diag, DIAGNOSTICS_FLAGS)));
		}
	}

	/**
	 * Prints the AST representation of a translation unit.
	 */
	public static void debugPrintTranslationUnitAST(SWIGTYPE_p_CXTranslationUnitImpl translationUnit) {
		CXCursor topLevelCursor = Clang.clang_getTranslationUnitCursor(translationUnit);
		ClangBinding.visitChildren(topLevelCursor, new PrintVisitor(new CursorPrinter(translationUnit), System.out));
	}

	/**
	 * Creates a text region location from given Cursor object.
	 */
	public static Optional<CheckTextRegionLocation> createTextRegionLocation(CXCursor cursor)
	{
		CXSourceRange findingLocationExtent = Clang.clang_getCursorExtent(cursor);
		CXSourceLocation findingLocationStart = Clang.clang_getRangeStart(findingLocationExtent);

		// Only the start is checked. A node starting in the main file is accepted even if its end
		// lies elsewhere.
		if(Clang.clang_Location_isFromMainFile(findingLocationStart) == 0)
		{
			// Will only produce locations for the main file of the translation unit, rather than included files as well.
			return Optional.empty();
		}

		ClangSpellingLocationProperties start = ClangBinding.getSpellingLocationProperties(findingLocationStart);
		ClangSpellingLocationProperties end = ClangBinding.getSpellingLocationProperties(Clang.clang_getRangeEnd(findingLocationExtent));

		return Optional.of(new CheckTextRegionLocation(start.getFile(), start.getOffset(), end.getOffset() ,start.getLine(), end.getLine()));
	}

	/**
	 * Returns the complete text area of that cursor. Line breaks are removed.
	 *
	 * Note that the extent of a node might span text that is preprocessed out or included content.
	 */
	public static Optional<String> getCompleteNodeText(CXCursor cursor, String mainFileContent)
	{
		return createTextRegionLocation(cursor)
				.map(textLocation -> {
					// Offsets index the main file text, so this text must be the same content
					// clang parsed or the substring is shifted.
					String textAtLocation = mainFileContent.substring(textLocation.rawStartOffset, textLocation.rawEndOffset);
					return StringUtils.replaceLineBreaks(textAtLocation, "");
				});
	}

	/**
	 * Recursively resolves typedefs until the underlying type is obtained.
	 *
	 * E.g.
	 *
	 *  typedef float thefloat;
	 *  typedef thefloat theotherfloat;
	 *
	 *  and type is 'theotherfloat' -> this would return a 'CXType' of kind 'CXType_Float'.
	 */
	public static CXType resolveTypedefs(CXType type)
	{
		CXType currentType = type;

		while (true)
		{
			if (currentType.getKind() != CXTypeKind.CXType_Typedef)
			{
				return currentType;
			}

			// Each step peels one typedef level. For example, theotherfloat -> thefloat -> float,
			// where the loop stops.
			currentType = Clang.clang_getTypedefDeclUnderlyingType(Clang.clang_getTypeDeclaration(currentType));
		}
	}

	/**
	 * Returns the text that represents the operator of a binary operator or compound assignment operator. The cursor passed in must be of type CXCursor_BinaryOperator or CXCursor_CompoundAssignOperator. Returns
	 * empty if the operator text can not be determined.
	 * 
	 * @param completeFileText
	 *            The complete text of the file the cursor node is located in. This is used for reading out the actual text.
	 */
	public static Optional<String> getOperatorText(CXCursor operatorCursor, String completeFileText) {
		CCSMAssert.isTrue(
				isBinaryOperatorOrCompoundAssignment(operatorCursor),
				() -> "Cursor must be of kind CXCursor_BinaryOperator or CXCursor_CompoundAssignOperator "
						+ "to use this method. It was " + Clang.clang_getCursorKind(operatorCursor).toString() + " instead.");

		List<CXCursor> children = ClangUtils.getDirectChildren(operatorCursor);

		// The operator is located between the end point of the left operand and the start point of the right operand.
		// Extract it from the full text.
		CXSourceLocation startLocation = Clang.clang_getRangeEnd(Clang.clang_getCursorExtent(children.get(0)));
		CXSourceLocation endLocation = Clang.clang_getRangeStart(Clang.clang_getCursorExtent(children.get(1)));

		// Operands that come from another file, such as a header, give offsets that do not belong
		// to completeFileText.
		if (Clang.clang_Location_isFromMainFile(startLocation) == 0 || Clang.clang_Location_isFromMainFile(endLocation) == 0) {
			return Optional.empty();
		}

		ClangSpellingLocationProperties start = ClangBinding.getSpellingLocationProperties(startLocation);
		ClangSpellingLocationProperties end = ClangBinding.getSpellingLocationProperties(endLocation);

		// When there is no gap between the operands, no operator text can be extracted.
		if (start.getOffset() >= end.getOffset()) {
			return Optional.empty();
		}

		String operatorText = completeFileText.substring(start.getOffset(), end.getOffset());
		// The gap includes surrounding whitespace. For example, "a\n  >= b" yields "\n  >= ",
		// which becomes "   >= " and then ">=".
		operatorText = StringUtils.replaceLineBreaks(operatorText, " ").trim();

		return Optional.of(operatorText);
	}

	/**
	 * Searches for a Cursor that matches the given token below the given root cursor.
	 */
	public static Optional<CXCursor> getCursorForToken(IToken token, CXCursor rootCursor) {
		// The token end offset is inclusive, while the search expects an exclusive end. A token
		// spanning offsets 10..12 is searched as [10, 13).
		return getCursorForStartEndOffset(token.getOffset(), token.getEndOffset() + 1, rootCursor);
	}

	/**
	 * Searches for a cursor below the given root cursor that exactly spans the specified offset region. Returns empty if no such cursor exists.
	 */
	public static Optional<CXCursor> getCursorForStartEndOffset(int inclusiveStartOffset, int exclusiveEndOffset, CXCursor rootCursor) {

		List<CXCursor> matches = new ArrayList<>();

		ClangBinding.visitChildren(rootCursor, (childCursor, parent) -> {

			CXSourceRange extent = Clang.clang_getCursorExtent(childCursor);
			try {
				int cursorStartOffset = ClangBinding.getSpellingLocationProperties(Clang.clang_getRangeStart(extent)).getOffset();
				int cursorEndOffset = ClangBinding.getSpellingLocationProperties(Clang.clang_getRangeEnd(extent)).getOffset();

				// extent is outside the region --> break visiting this branch of the ast tree.
				if (cursorStartOffset > inclusiveStartOffset) {
					return CXChildVisitResult.CXChildVisit_Break;
				}

				// aims into the desired area, but we haven't exactly reached it yet.
				if (cursorEndOffset < exclusiveEndOffset) {
					return CXChildVisitResult.CXChildVisit_Continue;
				}

				// spans across the area but is larger, so look into the children.
				if (cursorStartOffset < inclusiveStartOffset || cursorEndOffset > exclusiveEndOffset) {
					return CXChildVisitResult.CXChildVisit_Recurse;
				}

				// Only an exact match on both offsets is recorded. The walk then stops, so at most
				// one cursor is collected.
				matches.add(childCursor);
				return CXChildVisitResult.CXChildVisit_Break;

			} catch (RuntimeException e) {
				return CXChildVisitResult.CXChildVisit_Break;
			}
		});

		return matches.stream().findAny();
	}

	/** Checks if the given cursor is of type binary operator or compound operator (e.g. +=). */
	public static boolean isBinaryOperatorOrCompoundAssignment(CXCursor cursor) {
		// Compound assignments such as += count as binary here, so callers get the same
		// two-operand shape.
		CXCursorKind cursorKind = Clang.clang_getCursorKind(cursor);
		if (cursorKind != CXCursorKind.CXCursor_BinaryOperator && cursorKind != CXCursorKind.CXCursor_CompoundAssignOperator) {
			return false;
		}

		return true;
	}

}
