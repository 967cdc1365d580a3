// Stand-in for the libclang binding's CXCursorKind enum (eu.galriro.clang); one interned instance per libclang value.
package eu.galriro.clang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kind of a cursor (enum CXCursorKind). Instances are interned, so kinds compare with {@code ==}.
 */
public final class CXCursorKind {

	/** Interned instances by value. */
	private static final Map<Integer, CXCursorKind> KINDS = new ConcurrentHashMap<>();

	/** An enumerator constant. */
	public static final CXCursorKind CXCursor_EnumConstantDecl = of(7);

	/** An expression whose kind libclang does not expose, e.g. an implicit cast. */
	public static final CXCursorKind CXCursor_UnexposedExpr = of(100);

	/** A reference to a declaration, e.g. a variable. */
	public static final CXCursorKind CXCursor_DeclRefExpr = of(101);

	/** A character literal. */
	public static final CXCursorKind CXCursor_CharacterLiteral = of(110);

	/** A parenthesized expression. */
	public static final CXCursorKind CXCursor_ParenExpr = of(111);

	/** A unary operator. */
	public static final CXCursorKind CXCursor_UnaryOperator = of(112);

	/** A binary operator. */
	public static final CXCursorKind CXCursor_BinaryOperator = of(114);

	/** A compound assignment such as +=. */
	public static final CXCursorKind CXCursor_CompoundAssignOperator = of(115);

	/** The libclang value. */
	private final int value;

	private CXCursorKind(int value) {
		this.value = value;
	}

	/** Returns the interned kind for a libclang value. */
	public static CXCursorKind of(int value) {
		return KINDS.computeIfAbsent(value, CXCursorKind::new);
	}

	/** Returns the libclang value. */
	public int swigValue() {
		return value;
	}

	/** Returns libclang's name of the kind, e.g. "BinaryOperator". */
	@Override
	public String toString() {
		return Clang.clang_getCString(ClangJniLoader.lib().clang_getCursorKindSpelling(value));
	}
}
