package com.melnevo.ide.commons.plugin.tasks;

import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.IWebBrowserService;
import com.melnevo.ide.commons.plugin.services.TaskBase;

import java.net.URI;
import java.util.Optional;

/** Opens the URI that a subclass creates in the web browser. */
public abstract class OpenInBrowserTaskBase extends TaskBase {

	/** Tells the user about problems. */
	protected final INotificationService notificationService;

	/** Opens the URI; {@code null} if the registry has no browser service. */
	private final IWebBrowserService webBrowserService;

	/** Constructor. */
	protected OpenInBrowserTaskBase(IServiceRegistry serviceRegistry, String label) {
		super(null, label);
		this.notificationService = serviceRegistry.getService(INotificationService.class);
		if (serviceRegistry.hasService(IWebBrowserService.class)) {
			this.webBrowserService = serviceRegistry.getService(IWebBrowserService.class);
		} else {
			this.webBrowserService = null;
		}
	}

	@Override
	protected void run() {
		Optional<URI> uri = createUri();
		if (!uri.isPresent()) {
			return;
		}
		if (webBrowserService == null) {
			notificationService.reportUserFriendlyError("Cannot open <" + uri.get() + ">: no web browser is available.");
			return;
		}
		webBrowserService.open(uri.get());
	}

	/** Returns the URI to open, or empty if there is none (the subclass has told the user why). */
	protected abstract Optional<URI> createUri();
}
