package eu.galriro.check.framework.scanner;

import java.io.Serializable;
import java.util.Objects;

/** Base class of the tokens; each language has a subclass that names the language. This type is immutable. */
public abstract class Token implements IToken, Serializable {

	/** Serialization version ID. */
	private static final long serialVersionUID = 1L;

	/** The type. */
	private final ETokenType type;

	/** The offset of the first character. */
	private final int offset;

	/** The 0-based line number. */
	private final int lineNumber;

	/** The text. */
	private final String text;

	/** The origin id. */
	private final String originId;

	/** Constructor. */
	Token(ETokenType type, int offset, int lineNumber, String text, String originId) {
		this.type = type;
		this.offset = offset;
		this.lineNumber = lineNumber;
		this.text = text;
		this.originId = originId;
	}

	@Override
	public ETokenType getType() {
		return type;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getEndOffset() {
		return offset + text.length() - 1;
	}

	@Override
	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public String getOriginId() {
		return originId;
	}

	@Override
	public abstract ELanguage getLanguage();

	@Override
	public abstract Token newToken(ETokenType type, int offset, int lineNumber, String text, String originId);

	@Override
	public boolean equals(Object other) {
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		Token token = (Token) other;
		return type == token.type && offset == token.offset && lineNumber == token.lineNumber
				&& text.equals(token.text) && Objects.equals(originId, token.originId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, offset, lineNumber, text, originId);
	}

	@Override
	public String toString() {
		return type + " '" + text + "' (" + originId + ":" + lineNumber + ", offset " + offset + ")";
	}
}
