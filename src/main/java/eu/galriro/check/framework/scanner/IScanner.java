package eu.galriro.check.framework.scanner;

import java.io.IOException;

/** Turns a text into tokens, one at a time. */
public interface IScanner {

	/** Returns the next token; at the end of the text a token of type {@link ETokenType#EOF}. */
	IToken getNextToken() throws IOException;
}
