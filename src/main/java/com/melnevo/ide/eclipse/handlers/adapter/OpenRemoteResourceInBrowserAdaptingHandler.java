package com.melnevo.ide.eclipse.handlers.adapter;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.eclipse.handlers.OpenRemoteResourceInBrowserHandler;
import com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase;

/** Opens the Melnevo Web-App in a browser for a given remote resource. */
public class OpenRemoteResourceInBrowserAdaptingHandler
		extends AdaptingSelectionHandlerBase<RemoteResourceReference> {

	/** Constructor. */
	public OpenRemoteResourceInBrowserAdaptingHandler() {
		super(OpenRemoteResourceInBrowserHandler.class, RemoteResourceReference.class);
	}
}
