package com.melnevo.ide.commons.findings;

/** Severity of a {@link Finding}. */
public enum EAssessment {

	/** A critical finding. */
	RED,

	/** A finding of minor severity. */
	YELLOW
}
