// Part of the stand-in for the libclang binding (eu.galriro.clang): the CXToken struct that clang_tokenize fills.
package eu.galriro.clang;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/**
 * A lexical token (struct CXToken), read from libclang's token array.
 */
@FieldOrder({ "int_data", "ptr_data" })
public class CXToken extends Structure implements Structure.ByValue {

	/** Private libclang data. */
	public int[] int_data = new int[4];

	/** Private libclang data. */
	public Pointer ptr_data;

	/** Creates a token view on native memory. */
	CXToken(Pointer memory) {
		super(memory);
		read();
	}

	/** Creates an empty token (JNA needs this for arrays). */
	public CXToken() {
		super();
	}
}
