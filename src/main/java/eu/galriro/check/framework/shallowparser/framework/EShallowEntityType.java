package eu.galriro.check.framework.shallowparser.framework;

/**
 * The kinds of entities a shallow parser finds; the names are the element names in selection XPaths.
 */
public enum EShallowEntityType {

	/** Declarations outside of code, such as imports or annotations. */
	META,

	/** A type, such as a class, interface or struct. */
	TYPE,

	/** A method, function or other executable block. */
	METHOD,

	/** A statement within a method. */
	STATEMENT
}
