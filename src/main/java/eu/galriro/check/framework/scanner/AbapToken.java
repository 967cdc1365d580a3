/*
 * ABAP flavour of Token: getLanguage reports ABAP, and newToken builds another AbapToken from a
 * type, position, text and origin.
 */
package eu.galriro.check.framework.scanner;

/** A token of ABAP. */
public class AbapToken extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	AbapToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.ABAP;
	}

	@Override
	public AbapToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		return new AbapToken(type, offset, lineNumber, text, originId);
	}
}
