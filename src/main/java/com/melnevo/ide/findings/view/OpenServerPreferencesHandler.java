/*
 * Backs a toolbar command that opens the preferences dialog on the server preference page and
 * keeps the button icon in step with the global server status. Creating a handler registers it as
 * a status listener, and dispose removes it again. Each status change asks the command service to
 * refresh the UI elements of the command id used there. The workbench then calls updateElement on
 * the handler, which picks the icon from the current status.
 */
package com.melnevo.ide.findings.view;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.EMelnevoGlobalServerStatus;
import com.melnevo.ide.client.IMelnevoServerStatusChangeListener;
import com.melnevo.ide.client.MelnevoServerStatus;
import com.melnevo.ide.ui.images.EMelnevoImage;

import java.util.Map;

import org.solmerio.engine.commons.util.CommonUtils;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.UIElement;

/**
 * Handler through which the toolbar button opens the Melnevo server preference page. It also updates its button
 * icon according to the status of configured Melnevo servers (connected, disabled etc.).
 */
public class OpenServerPreferencesHandler extends AbstractHandler implements IElementUpdater, IMelnevoServerStatusChangeListener {

	public OpenServerPreferencesHandler() {
		// Registration happens in the constructor, so each instance listens for status changes
		// until dispose unregisters it.
		MelnevoServerStatus.getInstance().addStatusChangeListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ICommandService commandService = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		IHandlerService handlerService = PlatformUI.getWorkbench()
				.getService(IHandlerService.class);
		// If either workbench service is unavailable, the handler does nothing and still returns
		// null.
		if (commandService != null && handlerService != null) {
			Command openPreferences = commandService.getCommand("org.eclipse.ui.window.preferences");
			try {
				// The standard preferences command takes the page to open as its preferencePageId
				// parameter, which is filled here with the server page id.
				IParameter param = openPreferences.getParameter("preferencePageId");
				Parameterization[] parameters = new Parameterization[] { new Parameterization(param,
						"com.melnevo.ide.IndexServerPreferencePage") };

				ParameterizedCommand command = new ParameterizedCommand(openPreferences, parameters);
				// The command runs with no trigger event; failures to find, enable or handle it
				// are only logged, never rethrown to the caller.
				handlerService.executeCommand(command, null);
			} catch (NotDefinedException | NotEnabledException | NotHandledException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void updateElement(UIElement element, Map parameters) {
		EMelnevoGlobalServerStatus status = MelnevoServerStatus.getInstance().getGlobalStatus();
		ImageDescriptor iconDescriptor = status.getIconDescriptor();
		// A reachable or mixed status normally shows its own icon, but when showing findings is
		// switched off the fetching-disabled icon replaces it. Every other status keeps its own
		// icon whatever that setting is.
		if (CommonUtils.isOneOf(status, EMelnevoGlobalServerStatus.REACHABLE, EMelnevoGlobalServerStatus.MIXED)
				&& !MelnevoIDEActivator.isShowFindingsCommandEnabled()) {
			iconDescriptor = EMelnevoImage.FETCHING_DISABLED.getImageDescriptor();
		}
		element.setIcon(iconDescriptor);
	}

	@Override
	public void statusChanged() {
		updateMelnevoConnectionStatus();
	}

	/**
	 * Refreshes the toolbar button so that its icon reflects the current global Melnevo server status received
	 * from the {@link MelnevoServerStatus}.
	 */
	public static void updateMelnevoConnectionStatus() {
		// Static so code without a handler instance can also trigger the icon update; nothing
		// happens when the command service is unavailable.
		ICommandService commandService = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		if (commandService != null) {
			commandService.refreshElements("com.melnevo.ide.openServerPreferences", null);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		MelnevoServerStatus.getInstance().removeStatusChangeListener(this);
		super.dispose();
	}
}
