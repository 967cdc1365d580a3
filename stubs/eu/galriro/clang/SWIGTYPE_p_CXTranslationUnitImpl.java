// Stand-in for the libclang binding's opaque translation-unit pointer (eu.galriro.clang).
package eu.galriro.clang;

import com.sun.jna.PointerType;

/**
 * An opaque libclang translation unit (CXTranslationUnit).
 */
public class SWIGTYPE_p_CXTranslationUnitImpl extends PointerType {
	// JNA fills the pointer
}
