// Part of the stand-in for the libclang binding (eu.galriro.clang): the JNA mapping of libclang's C functions.
package eu.galriro.clang;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The libclang functions the binding hands on to (names and layouts of clang-c/Index.h).
 */
interface LibClang extends Library {

	/** The C callback of clang_visitChildren. */
	interface CursorVisitor extends Callback {
		/** Visits a child cursor; returns a CXChildVisitResult value. */
		int invoke(CXCursor cursor, CXCursor parent, Pointer clientData);
	}

	/** clang_createIndex */
	SWIGTYPE_p_void clang_createIndex(int excludeDeclarationsFromPCH, int displayDiagnostics);

	/** clang_disposeIndex */
	void clang_disposeIndex(SWIGTYPE_p_void index);

	/** clang_parseTranslationUnit */
	SWIGTYPE_p_CXTranslationUnitImpl clang_parseTranslationUnit(SWIGTYPE_p_void index, String path, String[] args, int numArgs,
			Pointer unsavedFiles, int numUnsavedFiles, int options);

	/** clang_disposeTranslationUnit */
	void clang_disposeTranslationUnit(SWIGTYPE_p_CXTranslationUnitImpl unit);

	/** clang_getTranslationUnitCursor */
	CXCursor clang_getTranslationUnitCursor(SWIGTYPE_p_CXTranslationUnitImpl unit);

	/** clang_Cursor_getTranslationUnit */
	SWIGTYPE_p_CXTranslationUnitImpl clang_Cursor_getTranslationUnit(CXCursor cursor);

	/** clang_getNumDiagnostics */
	int clang_getNumDiagnostics(SWIGTYPE_p_CXTranslationUnitImpl unit);

	/** clang_getDiagnostic */
	SWIGTYPE_p_void clang_getDiagnostic(SWIGTYPE_p_CXTranslationUnitImpl unit, int index);

	/** clang_formatDiagnostic */
	CXString clang_formatDiagnostic(SWIGTYPE_p_void diagnostic, int options);

	/** clang_getCString */
	String clang_getCString(CXString string);

	/** clang_disposeString */
	void clang_disposeString(CXString string);

	/** clang_getCursorExtent */
	CXSourceRange clang_getCursorExtent(CXCursor cursor);

	/** clang_getRangeStart */
	CXSourceLocation clang_getRangeStart(CXSourceRange range);

	/** clang_getRangeEnd */
	CXSourceLocation clang_getRangeEnd(CXSourceRange range);

	/** clang_Location_isFromMainFile */
	int clang_Location_isFromMainFile(CXSourceLocation location);

	/** clang_getSpellingLocation */
	void clang_getSpellingLocation(CXSourceLocation location, PointerByReference file, IntByReference line, IntByReference column,
			IntByReference offset);

	/** clang_getFileName */
	CXString clang_getFileName(Pointer file);

	/** clang_getFileContents */
	Pointer clang_getFileContents(SWIGTYPE_p_CXTranslationUnitImpl unit, Pointer file, Pointer size);

	/** clang_getCursorSemanticParent */
	CXCursor clang_getCursorSemanticParent(CXCursor cursor);

	/** clang_Cursor_isAnonymous */
	int clang_Cursor_isAnonymous(CXCursor cursor);

	/** clang_getCursorSpelling */
	CXString clang_getCursorSpelling(CXCursor cursor);

	/** clang_getCursorKindSpelling */
	CXString clang_getCursorKindSpelling(int kind);

	/** clang_getTypeKindSpelling */
	CXString clang_getTypeKindSpelling(int kind);

	/** clang_getTypeSpelling */
	CXString clang_getTypeSpelling(CXType type);

	/** clang_getCursorType */
	CXType clang_getCursorType(CXCursor cursor);

	/** clang_getCursorReferenced */
	CXCursor clang_getCursorReferenced(CXCursor cursor);

	/** clang_getTypeDeclaration */
	CXCursor clang_getTypeDeclaration(CXType type);

	/** clang_getTypedefDeclUnderlyingType */
	CXType clang_getTypedefDeclUnderlyingType(CXCursor cursor);

	/** clang_getCanonicalType */
	CXType clang_getCanonicalType(CXType type);

	/** clang_isExpression */
	int clang_isExpression(int kind);

	/** clang_visitChildren */
	int clang_visitChildren(CXCursor parent, CursorVisitor visitor, Pointer clientData);

	/** clang_tokenize */
	void clang_tokenize(SWIGTYPE_p_CXTranslationUnitImpl unit, CXSourceRange range, PointerByReference tokens, IntByReference numTokens);

	/** clang_getTokenSpelling; the token is passed by value as its five words. */
	CXString clang_getTokenSpelling(SWIGTYPE_p_CXTranslationUnitImpl unit, CXToken token);

	/** clang_disposeTokens */
	void clang_disposeTokens(SWIGTYPE_p_CXTranslationUnitImpl unit, Pointer tokens, int numTokens);
}
