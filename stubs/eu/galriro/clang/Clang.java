// Stand-in for the libclang binding's function class (eu.galriro.clang); each call hands on to libclang through JNA.
package eu.galriro.clang;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The libclang C functions under their C names (unsigned values as long, like the replaced binding).
 */
public final class Clang {

	/** The translation units parsed and not disposed yet; the byte offsets of locations are counted in their files. */
	static final Set<SWIGTYPE_p_CXTranslationUnitImpl> PARSED_UNITS = ConcurrentHashMap.newKeySet();

	private Clang() {
		// static only
	}

	/** Creates an index that holds translation units. */
	public static SWIGTYPE_p_void clang_createIndex(int excludeDeclarationsFromPCH, int displayDiagnostics) {
		return ClangJniLoader.lib().clang_createIndex(excludeDeclarationsFromPCH, displayDiagnostics);
	}

	/** Disposes an index. */
	public static void clang_disposeIndex(SWIGTYPE_p_void index) {
		ClangJniLoader.lib().clang_disposeIndex(index);
	}

	/** Parses a file, using the given unsaved files instead of the disk; returns null on failure. */
	public static SWIGTYPE_p_CXTranslationUnitImpl clang_parseTranslationUnit(SWIGTYPE_p_void index, String path, String[] args, int numArgs,
			CXUnsavedFile[] unsavedFiles, long numUnsavedFiles, long options) {
		int entrySize = 2 * Native.POINTER_SIZE + NativeLong.SIZE;
		Memory files = numUnsavedFiles == 0 ? null : new Memory(numUnsavedFiles * entrySize);
		Memory[] strings = new Memory[2 * (int) numUnsavedFiles];
		for (int i = 0; i < numUnsavedFiles; i++) {
			CXUnsavedFile file = unsavedFiles[i];
			strings[2 * i] = toCString(file.getFilename());
			strings[2 * i + 1] = toCString(file.getContents());
			files.setPointer((long) i * entrySize, strings[2 * i]);
			files.setPointer((long) i * entrySize + Native.POINTER_SIZE, strings[2 * i + 1]);
			files.setNativeLong((long) i * entrySize + 2L * Native.POINTER_SIZE, new NativeLong(file.getLength()));
		}
		SWIGTYPE_p_CXTranslationUnitImpl unit = ClangJniLoader.lib().clang_parseTranslationUnit(index, path, args, numArgs, files,
				(int) numUnsavedFiles, (int) options);
		if (unit != null) {
			PARSED_UNITS.add(unit);
		}
		return unit;
	}

	/** Copies a string into native memory as UTF-8 with a terminating zero. */
	private static Memory toCString(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		Memory memory = new Memory(bytes.length + 1);
		memory.write(0, bytes, 0, bytes.length);
		memory.setByte(bytes.length, (byte) 0);
		return memory;
	}

	/** Disposes a translation unit. */
	public static void clang_disposeTranslationUnit(SWIGTYPE_p_CXTranslationUnitImpl unit) {
		PARSED_UNITS.remove(unit);
		ClangJniLoader.lib().clang_disposeTranslationUnit(unit);
	}

	/** Returns the cursor of the whole translation unit. */
	public static CXCursor clang_getTranslationUnitCursor(SWIGTYPE_p_CXTranslationUnitImpl unit) {
		return ClangJniLoader.lib().clang_getTranslationUnitCursor(unit);
	}

	/** Returns the translation unit a cursor belongs to. */
	public static SWIGTYPE_p_CXTranslationUnitImpl clang_Cursor_getTranslationUnit(CXCursor cursor) {
		return ClangJniLoader.lib().clang_Cursor_getTranslationUnit(cursor);
	}

	/** Returns the number of diagnostics of a translation unit. */
	public static long clang_getNumDiagnostics(SWIGTYPE_p_CXTranslationUnitImpl unit) {
		return Integer.toUnsignedLong(ClangJniLoader.lib().clang_getNumDiagnostics(unit));
	}

	/** Returns a diagnostic of a translation unit. */
	public static SWIGTYPE_p_void clang_getDiagnostic(SWIGTYPE_p_CXTranslationUnitImpl unit, long index) {
		return ClangJniLoader.lib().clang_getDiagnostic(unit, (int) index);
	}

	/** Formats a diagnostic as clang prints it. */
	public static CXString clang_formatDiagnostic(SWIGTYPE_p_void diagnostic, int options) {
		return ClangJniLoader.lib().clang_formatDiagnostic(diagnostic, options);
	}

	/** Returns the text of a libclang string and disposes the string (each is read once). */
	public static String clang_getCString(CXString string) {
		String text = ClangJniLoader.lib().clang_getCString(string);
		ClangJniLoader.lib().clang_disposeString(string);
		return text;
	}

	/** Returns the kind of a cursor. */
	public static CXCursorKind clang_getCursorKind(CXCursor cursor) {
		return cursor.getKind();
	}

	/** Returns the source range of a cursor. */
	public static CXSourceRange clang_getCursorExtent(CXCursor cursor) {
		return ClangJniLoader.lib().clang_getCursorExtent(cursor);
	}

	/** Returns the start of a range. */
	public static CXSourceLocation clang_getRangeStart(CXSourceRange range) {
		return ClangJniLoader.lib().clang_getRangeStart(range);
	}

	/** Returns the end of a range. */
	public static CXSourceLocation clang_getRangeEnd(CXSourceRange range) {
		return ClangJniLoader.lib().clang_getRangeEnd(range);
	}

	/** Returns non-zero if the location is in the main file of its translation unit. */
	public static int clang_Location_isFromMainFile(CXSourceLocation location) {
		return ClangJniLoader.lib().clang_Location_isFromMainFile(location);
	}

	/** Returns the name of the entity a cursor stands for. */
	public static CXString clang_getCursorSpelling(CXCursor cursor) {
		return ClangJniLoader.lib().clang_getCursorSpelling(cursor);
	}

	/** Returns the cursor that semantically contains the cursor, e.g. the enum of an enum constant. */
	public static CXCursor clang_getCursorSemanticParent(CXCursor cursor) {
		return ClangJniLoader.lib().clang_getCursorSemanticParent(cursor);
	}

	/** Returns non-zero if the cursor declares an anonymous record, enum or namespace (no name, no typedef). */
	public static int clang_Cursor_isAnonymous(CXCursor cursor) {
		return ClangJniLoader.lib().clang_Cursor_isAnonymous(cursor);
	}

	/** Returns the type of a cursor. */
	public static CXType clang_getCursorType(CXCursor cursor) {
		return ClangJniLoader.lib().clang_getCursorType(cursor);
	}

	/** Returns the spelling of a type, e.g. "unsigned int". */
	public static CXString clang_getTypeSpelling(CXType type) {
		return ClangJniLoader.lib().clang_getTypeSpelling(type);
	}

	/** Returns the type with all typedefs and sugar removed. */
	public static CXType clang_getCanonicalType(CXType type) {
		return ClangJniLoader.lib().clang_getCanonicalType(type);
	}

	/** Returns the cursor a reference refers to, or a null cursor. */
	public static CXCursor clang_getCursorReferenced(CXCursor cursor) {
		return ClangJniLoader.lib().clang_getCursorReferenced(cursor);
	}

	/** Returns the declaration of a type. */
	public static CXCursor clang_getTypeDeclaration(CXType type) {
		return ClangJniLoader.lib().clang_getTypeDeclaration(type);
	}

	/** Returns the type a typedef declaration names. */
	public static CXType clang_getTypedefDeclUnderlyingType(CXCursor cursor) {
		return ClangJniLoader.lib().clang_getTypedefDeclUnderlyingType(cursor);
	}

	/** Returns non-zero if the cursor kind is an expression. */
	public static int clang_isExpression(CXCursorKind kind) {
		return ClangJniLoader.lib().clang_isExpression(kind.swigValue());
	}
}
