// Stand-in for the libclang binding's hand-written helpers (eu.galriro.clang): child visiting and spelling locations.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Calls of libclang that need a callback, out-parameters or arrays.
 */
public final class ClangBinding {

	private ClangBinding() {
		// static only
	}

	/** The visitors of the running visits of this thread, innermost first (visits nest). */
	private static final ThreadLocal<Deque<IClangCursorVisitor>> VISITORS = ThreadLocal.withInitial(ArrayDeque::new);

	/** The error a visitor threw in the innermost running visit of this thread. */
	private static final ThreadLocal<RuntimeException> FAILURE = new ThreadLocal<>();

	/** The one native callback; it hands each cursor to the innermost visitor of the calling thread. */
	private static final LibClang.CursorVisitor CALLBACK = (child, parent, clientData) -> {
		try {
			return VISITORS.get().peek().visit(child.copy(), parent.copy()).ordinal();
		} catch (RuntimeException e) {
			FAILURE.set(e);
			return CXChildVisitResult.CXChildVisit_Break.ordinal();
		}
	};

	/**
	 * Visits the children of a cursor (clang_visitChildren); the visitor's result steers the walk. A runtime exception
	 * of the visitor ends the walk and is thrown on.
	 */
	public static void visitChildren(CXCursor cursor, IClangCursorVisitor visitor) {
		Deque<IClangCursorVisitor> visitors = VISITORS.get();
		visitors.push(visitor);
		try {
			ClangJniLoader.lib().clang_visitChildren(cursor, CALLBACK, null);
		} finally {
			visitors.pop();
		}
		RuntimeException failure = FAILURE.get();
		if (failure != null) {
			FAILURE.remove();
			throw failure;
		}
	}

	/**
	 * Returns file, character offset and line of a location (clang_getSpellingLocation). libclang counts bytes; the
	 * offset is the number of characters that the file's bytes before it, as its translation unit parsed them, decode
	 * to as UTF-8.
	 */
	public static ClangSpellingLocationProperties getSpellingLocationProperties(CXSourceLocation location) {
		PointerByReference file = new PointerByReference();
		IntByReference line = new IntByReference();
		IntByReference column = new IntByReference();
		IntByReference offset = new IntByReference();
		ClangJniLoader.lib().clang_getSpellingLocation(location, file, line, column, offset);
		String fileName = null;
		int characterOffset = offset.getValue();
		if (file.getValue() != null) {
			fileName = Clang.clang_getCString(ClangJniLoader.lib().clang_getFileName(file.getValue()));
			characterOffset = toCharacterOffset(file.getValue(), offset.getValue());
		}
		return new ClangSpellingLocationProperties(fileName, characterOffset, line.getValue());
	}

	/**
	 * Returns the number of characters in the first bytes of a file, read from the parsed translation unit that holds
	 * the file; the byte count if none does.
	 */
	private static int toCharacterOffset(Pointer file, int byteOffset) {
		for (SWIGTYPE_p_CXTranslationUnitImpl unit : Clang.PARSED_UNITS) {
			Pointer contents = ClangJniLoader.lib().clang_getFileContents(unit, file, null);
			if (contents != null) {
				return new String(contents.getByteArray(0, byteOffset), StandardCharsets.UTF_8).length();
			}
		}
		return byteOffset;
	}

	/** Returns the spellings of the tokens in a source range. */
	public static String[] getTokenSpellings(SWIGTYPE_p_CXTranslationUnitImpl unit, CXSourceRange range) {
		LibClang lib = ClangJniLoader.lib();
		PointerByReference tokens = new PointerByReference();
		IntByReference count = new IntByReference();
		lib.clang_tokenize(unit, range, tokens, count);
		String[] result = new String[count.getValue()];
		if (result.length == 0) {
			return result;
		}
		Pointer array = tokens.getValue();
		CXToken[] views = (CXToken[]) new CXToken(array).toArray(result.length);
		for (int i = 0; i < result.length; i++) {
			result[i] = Clang.clang_getCString(lib.clang_getTokenSpelling(unit, views[i]));
		}
		lib.clang_disposeTokens(unit, array, result.length);
		return result;
	}
}
