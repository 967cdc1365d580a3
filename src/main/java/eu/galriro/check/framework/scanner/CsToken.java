/*
 * C# flavour of Token: getLanguage reports CS, and newToken builds another CsToken from a type,
 * position, text and origin.
 */
package eu.galriro.check.framework.scanner;

/** A token of C#. */
public class CsToken extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	CsToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.CS;
	}

	@Override
	public CsToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		return new CsToken(type, offset, lineNumber, text, originId);
	}
}
