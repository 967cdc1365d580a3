package eu.galriro.check.framework.util.tokens;

import eu.galriro.check.framework.scanner.ETokenType.ETokenClass;
import eu.galriro.check.framework.scanner.IToken;

/** Helpers for single tokens. */
public class TokenUtils {

	/** Whether the token is a comment. */
	public static boolean isCommentToken(IToken token) {
		return token.getType().getTokenClass() == ETokenClass.COMMENT;
	}
}
