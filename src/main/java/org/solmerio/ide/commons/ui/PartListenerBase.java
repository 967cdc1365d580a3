package org.solmerio.ide.commons.ui;

import org.eclipse.ui.IPartListener2;

/** Base class for part listeners: every event is ignored unless a subclass overrides its method. */
public abstract class PartListenerBase implements IPartListener2 {
	// IPartListener2 provides empty default methods for all events.
}
