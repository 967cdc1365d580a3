/*
 * Each test parses a fixed C source through libclang into a fresh translation unit and disposes of
 * it afterwards. The tests then query that tree in three ways: binary operators with the essential
 * types of their operands, source regions and offset lookups, and the printed AST dump and
 * diagnostics. Expected offsets come from CODE.indexOf, so they count characters rather than UTF-8
 * bytes.
 */
package eu.galriro.check.util.clang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galriro.check.CheckTextRegionLocation;
import eu.galriro.check.util.clang.misra.EEssentialType;
import eu.galriro.clang.CXCursor;
import eu.galriro.clang.CXCursorKind;
import eu.galriro.clang.ClangBinding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Parses a small C file through libclang and queries its AST. */
class ClangUtilsTest {

	/**
	 * The comment on the first line holds non-ASCII characters, so every later character offset
	 * differs from its UTF-8 byte offset. The top-level declarations are the typedef, the named
	 * enum, the anonymous enum and f, which is why f is child 3.
	 */
	private static final String CODE = "typedef unsigned char u8; /* Gr\u00f6\u00dfe */\n" //
			+ "enum Color { RED };\n" //
			+ "enum { LIMIT = 3 };\n" //
			+ "int f(u8 x, char c, enum Color e, float g) {\n" //
			+ "  int r = (x < 3) && c == 'a';\n" //
			+ "  r += LIMIT + c;\n" //
			+ "  return e == RED ? r : g * r;\n" //
			+ "}\n";

	/**
	 * The unit is set up before each test and disposed after it, so no test sees another's unit.
	 */
	private ClangTranslationUnitWrapper unit;

	@BeforeEach
	void parse() throws Exception {
		unit = ClangTranslationUnitWrapper.createForText("src/f.c", CODE);
	}

	@AfterEach
	void dispose() {
		unit.dispose();
	}

	/** Operators and essential types of all binary operators, in source order. */
	@Test
	void binaryOperatorExpressions() {
		// The walk yields the operators in source order, outer before inner: && first, then x < 3
		// and c == 'a'. LIMIT comes from the anonymous enum and counts as SIGNED, while RED of the
		// named enum counts as ENUM. The += has its own cursor kind, so it is not in this list.
		List<CXCursor> operators = ClangUtils.findChildrenWithKindRecursively(unit.getMainRootCursor(),
				CXCursorKind.CXCursor_BinaryOperator);
		StringBuilder described = new StringBuilder();
		for (CXCursor operator : operators) {
			BinaryOperatorExpression expression = BinaryOperatorExpression.createFromCursor(operator, CODE).get();
			described.append(expression.leftHandOperandEssentialType).append(' ').append(expression.operator).append(' ')
					.append(expression.rightHandOperandEssentialType).append('\n');
		}
		assertEquals("BOOLEAN && BOOLEAN\nUNSIGNED < SIGNED\nCHARACTER == CHARACTER\nSIGNED + CHARACTER\n"
				+ "ENUM == ENUM\nFLOATING * SIGNED\n", described.toString());

		CXCursor compound = ClangUtils
				.findChildrenWithKindRecursively(unit.getMainRootCursor(), CXCursorKind.CXCursor_CompoundAssignOperator).get(0);
		// A compound assignment yields its operator spelling from the same factory, and its
		// essential type is that of the int r.
		assertEquals("+=", BinaryOperatorExpression.createFromCursor(compound, CODE).get().operator);
		assertEquals(Optional.of(EEssentialType.SIGNED), EEssentialType.getEssentialTypeOfCursor(compound));
	}

	/**
	 * Region, text and cursor lookup by character offsets, also after non-ASCII text: only an exact span matches,
	 * token ends are inclusive.
	 */
	@Test
	void regionsAndOffsets() {
		CXCursor function = ClangUtils.getDirectChildren(unit.getMainRootCursor()).get(3);
		CheckTextRegionLocation location = ClangUtils.createTextRegionLocation(function).get();
		assertEquals("src/f.c", location.uniformPath);
		assertEquals(CODE.indexOf("int f"), location.rawStartOffset);
		// The last character of CODE is the newline after the closing brace, so the end offset
		// lies just past that brace.
		assertEquals(CODE.length() - 1, location.rawEndOffset);
		assertEquals(4, location.rawStartLine);
		assertEquals(8, location.rawEndLine);

		int start = CODE.indexOf("x < 3");
		// "x < 3" has 5 characters, so start + 5 lies just past the 3. One less, start + 4, ends
		// inside the node and matches nothing.
		CXCursor comparison = ClangUtils.getCursorForStartEndOffset(start, start + 5, unit.getMainRootCursor()).get();
		assertEquals(Optional.of("x < 3"), ClangUtils.getCompleteNodeText(comparison, CODE));
		assertFalse(ClangUtils.getCursorForStartEndOffset(start, start + 4, unit.getMainRootCursor()).isPresent());
		assertTrue(ClangUtils.isBinaryOperatorOrCompoundAssignment(comparison));
		assertFalse(ClangUtils.isBinaryOperatorOrCompoundAssignment(function));
	}

	/** The AST dump and the diagnostics. */
	@Test
	void printing() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The PrintStream flushes automatically and writes UTF-8, so the buffer holds the whole
		// dump when it is read.
		PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
		ClangBinding.visitChildren(unit.getMainRootCursor(),
				new PrintVisitor(new CursorPrinter(unit.getMainTranslationUnit()), out));
		String ast = bytes.toString(StandardCharsets.UTF_8);
		// The declared type keeps the typedef name u8 rather than its underlying type.
		assertTrue(ast.contains("\nFunctionDecl 'f' : int (u8, char, enum Color, float) [line 4,"), ast);
		int start = CODE.indexOf("x < 3");
		// The 24 spaces are the indentation at the comparison's depth under f. The offsets printed
		// are the same character span as used in the lookup above.
		assertTrue(ast.contains("\n" + " ".repeat(24) + "BinaryOperator : int [line 5, offsets " + start + "-" + (start + 5)
				+ "] x < 3\n"), ast);

		ClangTranslationUnitWrapper broken = ClangTranslationUnitWrapper.createForText("src/g.c", "int g( {\n");
		// Reset drops the AST dump so that only the diagnostics remain in the buffer.
		bytes.reset();
		ClangUtils.debugPrintDiagnostics(broken.getMainTranslationUnit(), out);
		// Disposal must follow the diagnostics call, since that call reads the unit.
		broken.dispose();
		// Column 8 of "int g( {" is the brace. Only the prefix is checked, since the rest of the
		// message is clang's.
		assertTrue(bytes.toString(StandardCharsets.UTF_8).startsWith("src/g.c:1:8: error: "), bytes.toString());
	}
}
