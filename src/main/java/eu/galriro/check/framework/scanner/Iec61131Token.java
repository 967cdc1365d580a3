package eu.galriro.check.framework.scanner;

/** A token of IEC 61131-3 Structured Text. */
public class Iec61131Token extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	Iec61131Token(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.IEC61131;
	}

	@Override
	public Iec61131Token newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		return new Iec61131Token(type, offset, lineNumber, text, originId);
	}
}
