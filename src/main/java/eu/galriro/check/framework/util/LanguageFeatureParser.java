package eu.galriro.check.framework.util;

import eu.galriro.check.framework.util.abap.AbapLanguageFeatureParser;

/** The shared language feature parsers. */
public final class LanguageFeatureParser {

	/** The parser for ABAP. */
	public static final AbapLanguageFeatureParser ABAP = new AbapLanguageFeatureParser();

	private LanguageFeatureParser() {
		// static only
	}
}
