package eu.galriro.check.base.string_interpolation;

/**
 * Different types of findings.
 */
public abstract class MethodCallFinding {
	/**
	 * Text message of finding.
	 */
	final public String findingMessage;

	/** Constructor. */
	private MethodCallFinding(String findingMessage) {
		// The constructor is private, so only the nested classes can extend this type.
		this.findingMessage = findingMessage;
	}

	/**
	 * Finding associated with the whole call, e.g. not enough parameters.
	 */
	public static class WholeCallFinding extends MethodCallFinding {
		/** constructor. */
		public WholeCallFinding(String findingMessage) {
			super(findingMessage);
		}
	}

	/**
	 * Finding associated with a specific token index, e.g. unused parameter.
	 */
	public static class IndexFinding extends MethodCallFinding {
		/**
		 * index of the finding
		 */
		final public int index;

		/** constructor. */
		public IndexFinding(String findingMessage, int index) {
			super(findingMessage);
			// Callers use paramList positions here, where 0 is the format string.
			this.index = index;
		}
	}
}
