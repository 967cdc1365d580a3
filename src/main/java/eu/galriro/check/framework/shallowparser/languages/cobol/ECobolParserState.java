package eu.galriro.check.framework.shallowparser.languages.cobol;

/** Parser states of the COBOL grammar. */
public enum ECobolParserState {

	/** Among the statements of the procedure division. */
	IN_PROCEDURE_DIVISION
}
