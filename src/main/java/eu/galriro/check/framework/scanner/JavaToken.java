package eu.galriro.check.framework.scanner;

/** A token of Java. */
public class JavaToken extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	JavaToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.JAVA;
	}

	@Override
	public JavaToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		return new JavaToken(type, offset, lineNumber, text, originId);
	}
}
