/*
 * Hands the finding in the active selection to an OpenFindingInBrowserTask and runs it through the
 * task executor. The handler builds the task and does no other work itself.
 */
package com.melnevo.ide.eclipse.findings.handlers;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.tasks.OpenFindingInBrowserTask;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;

public class OpenFindingInBrowserHandler {

	private final IServiceRegistry serviceRegistry;
	private final ITaskExecutor taskExecutor;

	@Inject
	public OpenFindingInBrowserHandler(IServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
		// Resolved once at construction, so ITaskExecutor must already be registered when the
		// handler is injected.
		this.taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SELECTION) Finding finding) {
		// There is no CanExecute method, so this runs whenever the injector can supply a Finding
		// as the active selection.
		taskExecutor.execute(new OpenFindingInBrowserTask(serviceRegistry, finding));
	}
}
