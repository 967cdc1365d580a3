package eu.galriro.check.framework.shallowparser.framework;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

/**
 * A recognizer of a shallow parser: matches tokens from a start offset within a {@link ParserState}. Recognizers are
 * chained; a chain matches if each recognizer matches where the one before stopped.
 */
public class RecognizerBase<STATE extends Enum<STATE>> {

	/** The recognizer that has to match after this one, or null at the end of the chain. */
	private RecognizerBase<STATE> next;

	/** Appends the recognizer to this chain and returns it, so that further recognizers can follow. */
	public <R extends RecognizerBase<STATE>> R then(R recognizer) {
		RecognizerBase<STATE> last = this;
		while (last.next != null) {
			last = last.next;
		}
		last.next = recognizer;
		return recognizer;
	}

	/** Returns the offset after the match of the chain from this recognizer on, or -1 if it does not match. */
	public int matches(ParserState<STATE> parserState, List<IToken> tokens, int startOffset) {
		int endOffset = matchesLocally(parserState, tokens, startOffset);
		if (endOffset < 0 || next == null) {
			return endOffset;
		}
		return next.matches(parserState, tokens, endOffset);
	}

	/**
	 * Returns the offset after the tokens this recognizer consumes, or -1 if it does not match. This base consumes
	 * nothing and always matches; subclasses narrow it down.
	 */
	protected int matchesLocally(ParserState<STATE> parserState, List<IToken> tokens, int startOffset) {
		return startOffset;
	}
}
