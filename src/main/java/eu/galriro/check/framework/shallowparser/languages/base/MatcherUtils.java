package eu.galriro.check.framework.shallowparser.languages.base;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.ParserState;

import java.util.List;

/**
 * Utils class to provide matcher functionality
 */
public class MatcherUtils {

	/**
	 * Checks if current matcher matches the grammar of an usual lambda expression.
	 * 
	 * Supported is a simple lambda like {@code  x -> x + 1;} or {@code (x,y) -> x + y;} or <code> (x,y) => x + y;</code> or  <code> x -> (x + 5);</code>
	 *
	 * @return the result of parsing the expression if the current statement matches the lambda grammar, -1 otherwise
	 */
	public static int matchesLambdaWithArrow(ParserState<EGenericParserStates> parserState, List<IToken> tokens,
			int startOffset, ETokenType arrowType) {

		if (TokenStreamUtils.hasTokenTypeSequence(tokens, startOffset, ETokenType.IDENTIFIER, arrowType)) {
			return parserState.parse(EGenericParserStates.IN_EXPRESSION, tokens, startOffset);
		}

		if (TokenStreamUtils.hasTokenTypeSequence(tokens, startOffset, ETokenType.LPAREN)) {
			int closingPosition = TokenStreamUtils.findMatchingClosingToken(tokens, startOffset + 1, ETokenType.LPAREN,
					ETokenType.RPAREN);

			if (closingPosition == -1) {
				return -1;
			}

			if (TokenStreamUtils.hasTokenTypeSequence(tokens, closingPosition + 1, arrowType)) {
				return parserState.parse(EGenericParserStates.IN_EXPRESSION, tokens, startOffset);
			}
		}

		return -1;
	}
}
