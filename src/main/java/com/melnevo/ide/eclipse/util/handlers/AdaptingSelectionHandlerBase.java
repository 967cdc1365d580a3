package com.melnevo.ide.eclipse.util.handlers;

import com.melnevo.ide.eclipse.util.contexts.InjectionUtils;
import com.melnevo.ide.eclipse.util.viewers.SelectionUtils;

import javax.inject.Named;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Bridges an e4 handler that takes its selection as {@code T} to places that offer other selections: as a 3.x
 * {@link org.eclipse.core.commands.IHandler} (for commands declared in plugin.xml) and as an e4 handler (for
 * {@link InjectionUtils}). The selection (a single element of a structured selection, or an object) is adapted to
 * {@code T} and the e4 handler is run with it as active selection; without such an element the handler is disabled.
 */
public abstract class AdaptingSelectionHandlerBase<T> extends AbstractHandler {

	/** The class of the e4 handler. */
	private final Class<?> e4HandlerClass;

	/** The type the e4 handler expects as selection. */
	private final Class<T> adaptedType;

	/** Constructor. */
	protected AdaptingSelectionHandlerBase(Class<?> e4HandlerClass, Class<T> adaptedType) {
		this.e4HandlerClass = e4HandlerClass;
		this.adaptedType = adaptedType;
	}

	/** Returns whether the selection adapts and the e4 handler can execute with it. */
	@CanExecute
	public boolean canExecute(IEclipseContext context,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		T adapted = adapt(selection);
		return adapted != null
				&& InjectionUtils.makeAndInvokeWithSelection(e4HandlerClass, CanExecute.class, context, adapted, true);
	}

	/** Runs the e4 handler with the adapted selection. */
	@Execute
	public void execute(IEclipseContext context, @Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		T adapted = adapt(selection);
		if (adapted != null) {
			InjectionUtils.makeAndInvokeWithSelection(e4HandlerClass, Execute.class, context, adapted, null);
		}
	}

	/** Runs the e4 handler for a 3.x command. */
	@Override
	public Object execute(ExecutionEvent event) {
		execute(getActiveContext(), HandlerUtil.getCurrentSelection(event));
		return null;
	}

	/** Updates the enabled state for a 3.x command from the current selection. */
	@Override
	public void setEnabled(Object evaluationContext) {
		Object selection = null;
		if (evaluationContext instanceof IEvaluationContext) {
			selection = ((IEvaluationContext) evaluationContext).getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
		}
		setBaseEnabled(canExecute(getActiveContext(), selection));
	}

	/** Returns the selected element adapted to {@code T}, or null. */
	private T adapt(Object selection) {
		Object element = selection;
		if (selection instanceof IStructuredSelection) {
			element = SelectionUtils.getSingleElement((IStructuredSelection) selection).orElse(null);
		}
		if (element == null) {
			return null;
		}
		return Adapters.adapt(element, adaptedType);
	}

	/** Returns the active leaf of the workbench's context. */
	private static IEclipseContext getActiveContext() {
		return PlatformUI.getWorkbench().getService(IEclipseContext.class).getActiveLeaf();
	}
}
