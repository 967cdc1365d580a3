package com.melnevo.ide.properties;

import com.melnevo.ide.EclipseUtils;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.commons.model.PrefixMapping;

import java.util.ArrayList;
import java.util.Set;

import org.solmerio.ide.commons.ui.jface.DialogUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;

/** Handles the results from the {@link AutoMappingJob}. */
public class AutoMappingResultHandler {

	/** The project to map. */
	private final IProject project;

	/** The flag to open the property page if no mapping can be found. */
	private final Boolean openPropertyPageIfFails;

	/** Constructor */
	public AutoMappingResultHandler(IProject project,
			Boolean openPropertyPageIfFails) {
		this.project = project;
		this.openPropertyPageIfFails = openPropertyPageIfFails;
	}

	/**
	 * Updates the {@link PrefixMappingRegistry} for the selected project if a
	 * mapping could be found.
	 */
	public void handleMapping(Set<PrefixMapping> mappings, String servername) {
		if (mappings.isEmpty()) {
			showAutoMappingFailed();
			return;
		}

		PrefixMapping mapping = getMappingFromPossibleMappings(mappings);
		if (mapping == null) {
			return;
		}

		PrefixMappingRegistry registry = PrefixMappingRegistry
				.getInstance(project);
		registry.removeAll();
		registry.addMapping(mapping);
		registry.setMelnevoProject(mapping.getProjectId());
		registry.setMelnevoServer(servername);
	}

	/** Displays a user notification to be shown if the automapping failed. */
	private void showAutoMappingFailed() {
		PrefixMappingRegistry registry = PrefixMappingRegistry
				.getInstance(project);
		String message;
		if (registry.getMappings().isEmpty()) {
			registry.addMapping(new PrefixMapping("", ""));
			message = "Added default mapping instead.";
		} else {
			message = "Please set the prefixes manually.";
		}

		MessageDialog.openError(EclipseUtils.getActiveShell(),
				"Auto-mapping was not successful", message);
		if (openPropertyPageIfFails) {
			EclipseUtils.openMelnevoProjectPreferencePage(project);
		}
	}

	/** Shows a dialog to select one mapping in case of multiple possibilities. */
	private static PrefixMapping getMappingFromPossibleMappings(
			Set<PrefixMapping> allPossibleMappings) {
		if (allPossibleMappings.size() > 1) {
			return DialogUtils.showListDialog(
					new ArrayList<>(allPossibleMappings),
					"Select a matching mapping for this project.",
					"Select a matching below.", new LabelProvider());
		} else if (allPossibleMappings.size() == 1) {
			for (PrefixMapping mapping : allPossibleMappings) {
				return mapping;
			}
		}
		return null;
	}
}
