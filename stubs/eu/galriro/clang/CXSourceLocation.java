// Stand-in for the libclang binding's CXSourceLocation proxy (eu.galriro.clang); the struct passed by value through JNA.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/**
 * A location in the source (struct CXSourceLocation).
 */
@FieldOrder({ "ptr_data", "int_data" })
public class CXSourceLocation extends Structure implements Structure.ByValue {

	/** Private libclang data. */
	public Pointer[] ptr_data = new Pointer[2];

	/** Private libclang data. */
	public int int_data;
}
