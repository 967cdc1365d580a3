// Stand-in for the libclang binding's hand-written helpers (eu.galriro.clang): child visiting and spelling locations.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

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

	/** Returns file, byte offset and line of a location (clang_getSpellingLocation). */
	public static ClangSpellingLocationProperties getSpellingLocationProperties(CXSourceLocation location) {
		PointerByReference file = new PointerByReference();
		IntByReference line = new IntByReference();
		IntByReference column = new IntByReference();
		IntByReference offset = new IntByReference();
		ClangJniLoader.lib().clang_getSpellingLocation(location, file, line, column, offset);
		String fileName = null;
		if (file.getValue() != null) {
			fileName = Clang.clang_getCString(ClangJniLoader.lib().clang_getFileName(file.getValue()));
		}
		return new ClangSpellingLocationProperties(fileName, offset.getValue(), line.getValue());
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
