/*
 * Passes HandlerDelegateBase the injected application, the model service and the command looked up
 * by DELEGATEE_COMMAND_ID; all behaviour comes from that base.
 */
package com.melnevo.ide.eclipse.handlers;

import com.melnevo.ide.eclipse.util.handlers.HandlerDelegateBase;

import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class OpenInBrowserHandlerDelegate extends HandlerDelegateBase {

	private static final String DELEGATEE_COMMAND_ID = "com.melnevo.ide.eclipse.commands.openInBrowser#delegatee";

	@Inject
	public OpenInBrowserHandlerDelegate(MApplication application, EModelService modelService) {
		// getCommand is called in the super argument list, so it is necessarily static; it
		// receives the application and the ID.
		super(application, modelService, getCommand(application, DELEGATEE_COMMAND_ID));
	}
}
