package eu.galriro.check.framework.preprocessor.c;

/** Supplies macros known before preprocessing starts, e.g. from the build configuration. */
public interface IMacroProvider {

	/** Returns whether a macro of the given name is known. */
	boolean isDefined(String name);

	/**
	 * Returns the definition text of the macro without the leading "#define", e.g. "MAX(a,b) ((a)&gt;(b)?(a):(b))", or
	 * null if the macro is unknown.
	 */
	String getDefinition(String name);
}
