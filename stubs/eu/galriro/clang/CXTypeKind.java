// Stand-in for the libclang binding's CXTypeKind enum (eu.galriro.clang); one interned instance per libclang value.
package eu.galriro.clang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kind of a type (enum CXTypeKind). Instances are interned, so kinds compare with {@code ==}.
 */
public final class CXTypeKind {

	/** Interned instances by value. */
	private static final Map<Integer, CXTypeKind> KINDS = new ConcurrentHashMap<>();

	/** A typedef name. */
	public static final CXTypeKind CXType_Typedef = of(107);

	/** The libclang value. */
	private final int value;

	private CXTypeKind(int value) {
		this.value = value;
	}

	/** Returns the interned kind for a libclang value. */
	public static CXTypeKind of(int value) {
		return KINDS.computeIfAbsent(value, CXTypeKind::new);
	}

	/** Returns the libclang value. */
	public int swigValue() {
		return value;
	}

	/** Returns libclang's name of the kind, e.g. "Int" or "Char_S". */
	@Override
	public String toString() {
		return Clang.clang_getCString(ClangJniLoader.lib().clang_getTypeKindSpelling(value));
	}
}
