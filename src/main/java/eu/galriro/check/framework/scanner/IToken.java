package eu.galriro.check.framework.scanner;

/** A token of a scanned text. */
public interface IToken {

	/** Returns the type. */
	ETokenType getType();

	/** Returns the text. */
	String getText();

	/** Returns the offset of the first character in the scanned text. */
	int getOffset();

	/** Returns the offset of the last character (inclusive). */
	int getEndOffset();

	/** Returns the 0-based line number of the first character. */
	int getLineNumber();

	/** Returns the id of the origin (e.g. the file) of the scanned text. */
	String getOriginId();

	/** Returns the language of the scanned text. */
	ELanguage getLanguage();

	/** Creates a new token of the same language with the given values. */
	IToken newToken(ETokenType type, int offset, int lineNumber, String text, String originId);
}
