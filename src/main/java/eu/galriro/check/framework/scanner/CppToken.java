/*
 * C and C++ flavour of Token: getLanguage reports CPP, and newToken builds another CppToken from a
 * type, position, text and origin.
 */
package eu.galriro.check.framework.scanner;

/** A token of C and C++. */
public class CppToken extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	CppToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.CPP;
	}

	@Override
	public CppToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		return new CppToken(type, offset, lineNumber, text, originId);
	}
}
