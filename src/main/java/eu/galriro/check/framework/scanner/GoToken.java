/*
 * Token class for Go sources: it reports the Go language, and its newToken creates further
 * GoTokens, so tokens derived from it keep that language.
 */
package eu.galriro.check.framework.scanner;

public class GoToken extends Token {

	/** Serialization version ID*/
	private static final long serialVersionUID = 1L;

	GoToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.GO;
	}

	@Override
	public GoToken newToken(ETokenType type, int offset, int lineNumber,
			String text, String originId) {
		return new GoToken(type, offset, lineNumber, text, originId);
	}
}
