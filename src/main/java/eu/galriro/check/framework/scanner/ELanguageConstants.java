package eu.galriro.check.framework.scanner;

/** Regular expressions shared by language definitions. */
class ELanguageConstants {
	final static String CLIKE_COMMENT_REGEX = "(^[ \\t]*(/[*]+\\!?\\<?|//+\\!?\\<?|[*]+(?!/)))|([*]+/$)";

	/** same as {@link #CLIKE_COMMENT_REGEX} but without the trailing '&lt;' after line comment markers */
	final static String CS_COMMENT_REGEX = "(^[ \\t]*(/[*]+\\!?\\<?|//+\\!?|[*]+(?!/)))|([*]+/$)";
}
