// Stand-in for the libclang binding's CXType proxy (eu.galriro.clang); the struct passed by value through JNA.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/**
 * The type of an AST element (struct CXType).
 */
@FieldOrder({ "kind", "data" })
public class CXType extends Structure implements Structure.ByValue {

	/** The type kind (enum CXTypeKind). */
	public int kind;

	/** Private libclang data. */
	public Pointer[] data = new Pointer[2];

	/** Returns the kind of this type. */
	public CXTypeKind getKind() {
		return CXTypeKind.of(kind);
	}
}
