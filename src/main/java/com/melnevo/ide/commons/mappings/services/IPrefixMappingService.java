package com.melnevo.ide.commons.mappings.services;

import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.plugin.IPluginService;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.List;
import java.util.Set;

/** Lists the files of an IDE project that automatic prefix mapping is computed from. */
public interface IPrefixMappingService extends IPluginService {

	/** Returns the source files of the project in the given languages. */
	List<IPhysicalResource> getIDESourceFiles(IIDEProject project, Set<ELanguage> languages);
}
