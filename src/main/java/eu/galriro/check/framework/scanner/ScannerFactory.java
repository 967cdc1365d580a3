package eu.galriro.check.framework.scanner;

/** Creates scanners. */
public class ScannerFactory {

	/**
	 * Returns a scanner for the given text that never fails: characters that start no token become
	 * {@link ETokenType#ILLEGAL_CHARACTER} tokens and unterminated literals and comments end at the line or text end.
	 *
	 * @throws IllegalArgumentException
	 *             if the language has no scanner (e.g. Simulink)
	 */
	public static IScanner newLenientScanner(ELanguage language, String text, String originId) {
		return new LenientScanner(LanguageTable.forLanguage(language), text, originId);
	}
}
