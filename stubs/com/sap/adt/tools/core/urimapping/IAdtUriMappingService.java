// Stand-in for SAP ABAP Development Tools' IAdtUriMappingService (Eclipse plug-in com.sap.adt.tools.core).
package com.sap.adt.tools.core.urimapping;

import java.net.URI;

import org.eclipse.core.resources.IResource;

/** Maps workspace resources of ABAP projects to the URIs of their ABAP objects on the back end. */
public interface IAdtUriMappingService {

	/** Returns the ADT URI of the resource, e.g. {@code /sap/bc/adt/programs/programs/zprog/source/main}. */
	URI getAdtUri(IResource resource);
}
