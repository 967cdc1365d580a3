package eu.galriro.check.util.clang;

import eu.galriro.clang.CXChildVisitResult;
import eu.galriro.clang.CXCursor;
import eu.galriro.clang.ClangBinding;
import eu.galriro.clang.IClangCursorVisitor;

import java.io.PrintStream;

/**
 * Debug printer that prints the debug representation of a cursor.
 */
public class PrintVisitor implements IClangCursorVisitor {

	private final int level;
	private final CursorPrinter cursorPrinter;
	private final PrintStream outputStream;

	/** Input level is used to indicate indentation. This constructor should not be called directly as it modifies the level. */
	private PrintVisitor(int level, CursorPrinter cursorPrinter, PrintStream outputStream) {
		this.level = level;
		this.cursorPrinter = cursorPrinter;
		this.outputStream = outputStream;
	}

	/** Use this constructor instead. */
	public PrintVisitor(CursorPrinter cursorPrinter, PrintStream outputStream) {
		this.level = 0;
		this.outputStream = outputStream;
		this.cursorPrinter = cursorPrinter;
	}

	@Override
	public CXChildVisitResult visit(CXCursor cursor, CXCursor parent) {
		// Four spaces are printed per nesting level. The public constructor starts at level 0.
		for (int i = 0; i < level; ++i) {
			outputStream.print("    ");
		}

		outputStream.println(cursorPrinter.getCursorRepresentation(cursor, parent));

		// Children are printed by a fresh visitor one level deeper. Returning Continue keeps the
		// outer walk from descending and printing them twice.
		ClangBinding.visitChildren(cursor, new PrintVisitor(level + 1, cursorPrinter, outputStream));
		return CXChildVisitResult.CXChildVisit_Continue;
	}
}
