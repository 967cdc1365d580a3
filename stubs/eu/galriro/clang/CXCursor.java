// Stand-in for the libclang binding's CXCursor proxy (eu.galriro.clang); the struct passed by value through JNA.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/**
 * A cursor into the AST of a translation unit (struct CXCursor).
 */
@FieldOrder({ "kind", "xdata", "data" })
public class CXCursor extends Structure implements Structure.ByValue {

	/** The cursor kind (enum CXCursorKind). */
	public int kind;

	/** Private libclang data. */
	public int xdata;

	/** Private libclang data. */
	public Pointer[] data = new Pointer[3];

	/** Returns the kind of this cursor. */
	public CXCursorKind getKind() {
		return CXCursorKind.of(kind);
	}

	/** Returns a copy in own memory (a callback's argument memory is gone after the callback). */
	CXCursor copy() {
		CXCursor copy = new CXCursor();
		copy.kind = kind;
		copy.xdata = xdata;
		copy.data = data.clone();
		return copy;
	}
}
