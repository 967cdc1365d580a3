package eu.galriro.check.framework.scanner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Helpers for scanning texts into token lists. */
public class ScannerUtils {

	/** Returns the tokens of the given text (without the end token), with an empty origin id. */
	public static List<IToken> getTokens(String text, ELanguage language) {
		return getTokens(text, language, "");
	}

	/** Returns the tokens of the given text (without the end token). */
	public static List<IToken> getTokens(String text, ELanguage language, String originId) {
		try {
			return readTokens(ScannerFactory.newLenientScanner(language, text, originId));
		} catch (IOException e) {
			// the lenient scanner reads from a string and does not fail
			throw new UncheckedIOException(e);
		}
	}

	/** Reads all tokens from the scanner up to (without) the end token. */
	public static List<IToken> readTokens(IScanner scanner) throws IOException {
		List<IToken> tokens = new ArrayList<>();
		for (IToken token = scanner.getNextToken(); token.getType() != ETokenType.EOF; token = scanner
				.getNextToken()) {
			tokens.add(token);
		}
		return tokens;
	}
}
