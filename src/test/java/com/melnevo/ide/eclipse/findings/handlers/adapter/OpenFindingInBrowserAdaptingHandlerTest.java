package com.melnevo.ide.eclipse.findings.handlers.adapter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.findings.EAssessment;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.eclipse.util.contexts.InjectionUtils;

import java.net.URI;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * Tests when the finding context menu (job P6) enables "Open in Web Browser": the menu asks the adapting handler
 * through {@link InjectionUtils} with the selection, which must adapt to a single finding.
 */
class OpenFindingInBrowserAdaptingHandlerTest {

	/** A finding, alone or as the only element of a selection, can be opened; other selections cannot. */
	@Test
	void enabledOnlyForSingleFinding() {
		ServiceRegistry registry = new ServiceRegistry();
		registry.registerService((ITaskExecutor) task -> {
			// no task runs while the enablement is computed
		});
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IServiceRegistry.class, registry);

		assertTrue(canOpen(context, new StructuredSelection(finding())));
		assertTrue(canOpen(context, finding()));
		assertFalse(canOpen(context, new StructuredSelection(new Object[] { finding(), finding() })));
		assertFalse(canOpen(context, "no finding"));
	}

	/** Asks the adapting handler whether it can open the selection. */
	private static boolean canOpen(IEclipseContext context, Object selection) {
		return InjectionUtils.makeAndInvokeWithSelection(OpenFindingInBrowserAdaptingHandler.class,
				CanExecute.class, context, selection, true);
	}

	/** Creates a finding. */
	private static Finding finding() {
		return new Finding("f1", EAssessment.YELLOW, "Long method", "Structure", "Method length", "main", 3, 9,
				ResourceReference.forFile(URI.create("file:///work/src/A.java")), RemoteResourceReference.forFile(
						"server", "project", "main", UniformPathCompatibilityUtil.convert("src/A.java")));
	}
}
