/*
 * Python token that ties the immutable base token to its language, while newToken lets shared code
 * make a token without knowing its subclass.
 */
package eu.galriro.check.framework.scanner;

/** A token of Python. */
public class PythonToken extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	PythonToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.PYTHON;
	}

	@Override
	public PythonToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		// Same subclass, so the class check in the base equals still matches other Python tokens.
		return new PythonToken(type, offset, lineNumber, text, originId);
	}
}
