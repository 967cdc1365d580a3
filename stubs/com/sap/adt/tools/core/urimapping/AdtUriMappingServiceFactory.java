// Stand-in for SAP ABAP Development Tools' AdtUriMappingServiceFactory (Eclipse plug-in com.sap.adt.tools.core).
package com.sap.adt.tools.core.urimapping;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Creates the URI mapping service. Without an ABAP back end, a resource's ADT URI is its path in the project: the
 * file {@code sap/bc/adt/oo/classes/zcl_a/source/main} of a project has the ADT URI
 * {@code /sap/bc/adt/oo/classes/zcl_a/source/main}.
 */
public final class AdtUriMappingServiceFactory {

	/** No instances. */
	private AdtUriMappingServiceFactory() {
	}

	/** Returns a mapping service. */
	public static IAdtUriMappingService createUriMappingService() {
		return resource -> {
			try {
				return new URI(null, null, "/" + resource.getProjectRelativePath().toString(), null);
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("No ADT URI for " + resource, e);
			}
		};
	}
}
