// Stand-in for the libclang binding's CXSourceRange proxy (eu.galriro.clang); the struct passed by value through JNA.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/**
 * A half-open range in the source (struct CXSourceRange).
 */
@FieldOrder({ "ptr_data", "begin_int_data", "end_int_data" })
public class CXSourceRange extends Structure implements Structure.ByValue {

	/** Private libclang data. */
	public Pointer[] ptr_data = new Pointer[2];

	/** Private libclang data. */
	public int begin_int_data;

	/** Private libclang data. */
	public int end_int_data;
}
