package com.melnevo.ide.eclipse.util.contexts;

import java.lang.annotation.Annotation;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.services.IServiceConstants;

/** Runs e4 handlers outside of commands, with a selection of the caller's choice. */
public final class InjectionUtils {

	/** No instances. */
	private InjectionUtils() {
	}

	/**
	 * Creates the handler in a child of the given context whose active selection is the given object, invokes its
	 * method with the given annotation (e.g. {@code @CanExecute} or {@code @Execute}) in that context and returns the
	 * result, or the default value if the handler has no such method.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T makeAndInvokeWithSelection(Class<?> handlerClass, Class<? extends Annotation> qualifier,
			IEclipseContext context, Object selection, T defaultValue) {
		IEclipseContext selectionContext = context.createChild("selection for " + handlerClass.getName());
		selectionContext.set(IServiceConstants.ACTIVE_SELECTION, selection);
		try {
			Object handler = ContextInjectionFactory.make(handlerClass, selectionContext);
			return (T) ContextInjectionFactory.invoke(handler, qualifier, selectionContext, defaultValue);
		} finally {
			selectionContext.dispose();
		}
	}
}
