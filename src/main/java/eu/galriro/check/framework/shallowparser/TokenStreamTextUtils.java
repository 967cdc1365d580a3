package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;
import java.util.stream.Collectors;

/** Text operations on token streams. */
public class TokenStreamTextUtils {

	/** Returns the texts of the tokens joined without separator. */
	public static String concatTokenTexts(List<IToken> tokens) {
		StringBuilder builder = new StringBuilder();
		for (IToken token : tokens) {
			builder.append(token.getText());
		}
		return builder.toString();
	}

	/** Returns the texts of the tokens joined with the given separator. */
	public static String concatTokenTexts(List<IToken> tokens, String separator) {
		return tokens.stream().map(IToken::getText).collect(Collectors.joining(separator));
	}
}
