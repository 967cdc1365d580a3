package eu.galriro.check.framework.core;

/**
 * What a check or phase needs from its context beyond tokens and text (see {@link Check#parameters()}).
 */
public enum ECheckParameter {

	/** A libclang translation unit of the file. */
	CLANG,

	/** The shallow-parsed entities of the file. */
	ABSTRACT_SYNTAX_TREE,

	/** Type information of variables, resolved on the entities. */
	TYPE_RESOLUTION
}
