package eu.galriro.check.framework.util;

import eu.galriro.check.framework.scanner.ELanguage;

/** Language-specific analysis of tokens and entities, such as types of parameters or calls. */
public interface ILanguageFeatureParser {

	/** Returns the language this parser handles. */
	ELanguage getLanguage();
}
