package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.EnumSet;

/**
 * Knows the languages for which the program running the checks has a shallow parser (the parser behind
 * {@link eu.galriro.check.framework.core.ICheckContext#getRootEntity}); that program registers them.
 */
public final class ShallowParserFactory {

	/** The registered languages. */
	private static final EnumSet<ELanguage> SUPPORTED_LANGUAGES = EnumSet.noneOf(ELanguage.class);

	private ShallowParserFactory() {
		// static only
	}

	/** Registers languages that have a shallow parser. */
	public static synchronized void registerSupportedLanguages(ELanguage... languages) {
		for (ELanguage language : languages) {
			SUPPORTED_LANGUAGES.add(language);
		}
	}

	/** Returns a new set of the languages that have a shallow parser. */
	public static synchronized EnumSet<ELanguage> getSupportedLanguages() {
		return EnumSet.copyOf(SUPPORTED_LANGUAGES);
	}
}
