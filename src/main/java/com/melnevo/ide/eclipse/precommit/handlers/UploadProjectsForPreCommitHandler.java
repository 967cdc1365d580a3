/*
 * Uploads every open project in the workspace for pre-commit analysis through the flow shared with
 * the selection handler.
 */
package com.melnevo.ide.eclipse.precommit.handlers;

import com.melnevo.ide.commons.plugin.IServiceRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.e4.core.di.annotations.Execute;

public class UploadProjectsForPreCommitHandler extends UploadForPreCommitHandlerBase {

	@Inject
	public UploadProjectsForPreCommitHandler(IServiceRegistry serviceRegistry) {
		super(serviceRegistry);
	}

	@Execute
	public void execute(IWorkspace workspace) {
		IProject[] projects = workspace.getRoot().getProjects();
		// Closed projects are dropped here, so an empty workspace or one with only closed projects
		// passes an empty list.
		List<IProject> projectResources = Arrays.stream(projects).filter(IProject::isOpen).collect(Collectors.toList());
		// Unlike the selection handler, this one passes false for the fail flag.
		doExecute(projectResources, false);
	}

}
