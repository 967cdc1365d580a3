/*
 * COBOL flavour of Token: getLanguage reports COBOL, and newToken builds another CobolToken from a
 * type, position, text and origin.
 */
package eu.galriro.check.framework.scanner;

/** A token of COBOL. */
public class CobolToken extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	CobolToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.COBOL;
	}

	@Override
	public CobolToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		return new CobolToken(type, offset, lineNumber, text, originId);
	}
}
