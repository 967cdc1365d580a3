package eu.galriro.check.framework.shallowparser.framework;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

/**
 * One step of a parser rule: it matches tokens at an offset. A rule of a {@link ParserState} is a sequence of
 * recognizers, each starting where the one before ended.
 *
 * @param <S>
 *            the parser states of the language
 */
public abstract class RecognizerBase<S extends Enum<S>> {

	/**
	 * Matches the tokens from the start offset on and returns the offset after the match, or -1 if there is none.
	 * This base matches without consuming tokens, so a subclass that only tests a condition returns this result.
	 */
	protected int matchesLocally(ParserState<S> parserState, List<IToken> tokens, int startOffset) {
		return startOffset;
	}
}
