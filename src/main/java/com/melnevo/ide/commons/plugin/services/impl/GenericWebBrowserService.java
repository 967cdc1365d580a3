/*
 * Opens a URI in the system's default Web browser through java.awt.Desktop, and reports failures
 * through the injected INotificationService instead of throwing. open checks support with
 * isBrowsingSupported and then browses. An IOException is logged and turned into an error
 * notification. The finally block pairs the trace exit with the trace entry on every path,
 * including the early return.
 */
package com.melnevo.ide.commons.plugin.services.impl;

import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.services.IWebBrowserService;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GenericWebBrowserService implements IWebBrowserService {

    private static final Logger LOGGER = LogManager.getLogger(GenericWebBrowserService.class);
    private final INotificationService notificationService;

    public GenericWebBrowserService(INotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public void open(URI uri) {
        LOGGER.traceEntry(null, uri);

        try {
            // An unsupported system gets an error notification and no browse attempt, because
            // Desktop.getDesktop would throw UnsupportedOperationException there.
            if (!isBrowsingSupported()) {
                this.notificationService
                        .reportUserFriendlyError(MessageFormat.format("Cannot open URI <{0}>; opening a Web browser" +
                                                                              " is not supported on this system", uri));
                return;
            }

            Desktop.getDesktop().browse(uri);
        } catch (IOException e) {
            LOGGER.catching(e);
            this.notificationService.reportUserFriendlyError(MessageFormat.format("Failed to open URI <{0}>", uri));
        } finally {
            LOGGER.traceExit();
        }
    }

    /**
     * Returns {@code true} if opening a Web browser is supported.
     */
    private static boolean isBrowsingSupported() {
        // Both checks are needed: the Desktop API may be absent entirely, or present without the
        // BROWSE action. Each case is logged only at debug level.
        if (!Desktop.isDesktopSupported()) {
            LOGGER.debug("Desktop API is not supported.");
            return false;
        }
        if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            LOGGER.debug("Browse Action is not supported.");
            return false;
        }
        return true;
    }
}
