package eu.galriro.check.framework.core.phase;

/**
 * The view of a file's tokens a check works on.
 */
public enum ECodeViewOption {

	/** Tokens without comments and other tokens irrelevant to checks, not preprocessed. */
	FILTERED,

	/** All tokens after preprocessing. */
	UNFILTERED_PREPROCESSED,

	/** Filtered tokens after preprocessing. */
	FILTERED_PREPROCESSED;

	/**
	 * The view of a file's text that offsets refer to.
	 */
	public enum ETextViewOption {

		/** The text the filtered tokens come from. */
		FILTERED_CONTENT,

		/** The file text as it is. */
		UNFILTERED_CONTENT
	}
}
