package com.melnevo.ide.eclipse.util.handlers;

import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/**
 * e4 handler that hands its command on to a delegatee command, whose handlers (e.g. 3.x handlers with different
 * {@code activeWhen} conditions) are chosen in the active context. It is enabled when the delegatee has an enabled
 * handler there.
 */
public abstract class HandlerDelegateBase {

	/** The command that does the work. */
	private final MCommand delegatee;

	/** Constructor; the application and model service are those of the caller's context. */
	protected HandlerDelegateBase(MApplication application, EModelService modelService, MCommand delegatee) {
		this.delegatee = delegatee;
	}

	/** Returns the command of the application with the given id, or null if there is none. */
	protected static MCommand getCommand(MApplication application, String commandId) {
		return application.getCommand(commandId);
	}

	/** Returns whether a handler of the delegatee can execute in the active context. */
	@CanExecute
	public boolean canExecute(ECommandService commandService, EHandlerService handlerService) {
		return delegatee != null && handlerService.canExecute(createCommand(commandService));
	}

	/** Executes the delegatee in the active context. */
	@Execute
	public void execute(ECommandService commandService, EHandlerService handlerService) {
		handlerService.executeHandler(createCommand(commandService));
	}

	/** Creates the executable form of the delegatee. */
	private ParameterizedCommand createCommand(ECommandService commandService) {
		return commandService.createCommand(delegatee.getElementId(), Collections.emptyMap());
	}
}
