/*
 * Objective-C token that only ties the immutable base token to its language, while newToken lets
 * language-independent code make tokens of the same subclass.
 */
package eu.galriro.check.framework.scanner;

/** A token of Objective-C. */
public class ObjectiveCToken extends Token {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	ObjectiveCToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		super(type, offset, lineNumber, text, originId);
	}

	@Override
	public ELanguage getLanguage() {
		return ELanguage.OBJECTIVE_C;
	}

	@Override
	public ObjectiveCToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId) {
		// Keeping this class matters because the base equals compares classes, so the new token
		// can equal other Objective-C tokens.
		return new ObjectiveCToken(type, offset, lineNumber, text, originId);
	}
}
