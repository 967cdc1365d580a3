// Stand-in for the libclang binding's CXString proxy (eu.galriro.clang); the struct passed by value through JNA.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/**
 * A string owned by libclang (struct CXString); read it with {@link Clang#clang_getCString(CXString)}.
 */
@FieldOrder({ "data", "private_flags" })
public class CXString extends Structure implements Structure.ByValue {

	/** Private libclang data. */
	public Pointer data;

	/** Private libclang data. */
	public int private_flags;
}
