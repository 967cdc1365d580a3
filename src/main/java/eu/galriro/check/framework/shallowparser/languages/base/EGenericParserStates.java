package eu.galriro.check.framework.shallowparser.languages.base;

/** Parser states shared by the grammars of several languages. */
public enum EGenericParserStates {

	/** Inside an expression, e.g. the body of a lambda. */
	IN_EXPRESSION
}
