// Stand-in for the libclang binding's opaque void pointer (eu.galriro.clang), used for CXIndex and CXDiagnostic.
package eu.galriro.clang;

import com.sun.jna.PointerType;

/**
 * An opaque libclang handle (CXIndex or CXDiagnostic).
 */
public class SWIGTYPE_p_void extends PointerType {
	// JNA fills the pointer
}
