package eu.galriro.check.framework.core;

import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/**
 * Default enablement strategy for a check.
 */
@ExportToTypeScript
public enum EFindingEnablement {

	/**
	 * Switch off this finding by default.
	 */
	OFF, 
	
	/**
	 * Enables this finding yellow by default.
	 */
	YELLOW, 
	
	/**
	 * Enables this finding red by default.
	 */
	RED, 
	
	/**
	 * For this check the enablement should be defined by the finding.
	 */
	AUTO
}
