/*
 * Opens URIs in the workbench's external browser. open queues doOpen on the SWT display thread and
 * returns at once, and doOpen reports any failure to the user through the notification service
 * instead of to the caller.
 */
package com.melnevo.ide.eclipse.plugin.services;

import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.services.IWebBrowserService;

import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Service which opens {@link URI}s in an external web browser. */
public class EclipseWebBrowserService implements IWebBrowserService {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Set only by the constructor and used only for error reports in doOpen.
	 */
	private INotificationService notificationService;

	/** The constructor. */
	public EclipseWebBrowserService(INotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@Override
	public void open(URI uri) {
		LOGGER.traceEntry(null, uri);

		try {
			// asyncExec runs doOpen later on the UI thread, so open returns before the browser is
			// opened and cannot see the outcome.
			Display.getDefault().asyncExec(() -> doOpen(uri));
		} finally {
			LOGGER.traceExit();
		}
	}

	private void doOpen(URI uri) {
		LOGGER.traceEntry(null, uri);

		try {
			// toURL throws MalformedURLException when no protocol handler exists for the URI's
			// scheme, which is reported like a failure to open the browser.
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(uri.toURL());
		} catch (PartInitException | MalformedURLException e) {
			LOGGER.catching(e);
			notificationService.reportUserFriendlyError(MessageFormat.format("Failed to open URI <{0}>", uri));
		} finally {
			LOGGER.traceExit();
		}
	}

}
