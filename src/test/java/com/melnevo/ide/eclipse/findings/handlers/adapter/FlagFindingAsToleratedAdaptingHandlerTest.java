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
 * Tests when the finding context menu enables "Flag as Tolerated...": the menu asks the adapting handler through
 * {@link InjectionUtils} with the selection, which must adapt to a single finding, and the e4 handler decides on that
 * finding.
 */
class FlagFindingAsToleratedAdaptingHandlerTest {

	/** A single finding with a base branch can be flagged; one without, several, or no finding cannot. */
	@Test
	void enabledOnlyForSingleFindingWithBaseBranch() {
		ServiceRegistry registry = new ServiceRegistry();
		registry.registerService((ITaskExecutor) task -> {
			// no task runs while the enablement is computed
		});
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IServiceRegistry.class, registry);

		assertTrue(canFlag(context, new StructuredSelection(finding("main"))));
		assertFalse(canFlag(context, finding(null)));
		assertFalse(canFlag(context, new StructuredSelection(new Object[] { finding("main"), finding("main") })));
		assertFalse(canFlag(context, "no finding"));
	}

	/** Asks the adapting handler whether it can flag the selection. */
	private static boolean canFlag(IEclipseContext context, Object selection) {
		return InjectionUtils.makeAndInvokeWithSelection(FlagFindingAsToleratedAdaptingHandler.class,
				CanExecute.class, context, selection, true);
	}

	/** Creates a finding on the given base branch (null for none). */
	private static Finding finding(String baseBranch) {
		return new Finding("f1", EAssessment.YELLOW, "Long method", "Structure", "Method length", baseBranch, 3, 9,
				ResourceReference.forFile(URI.create("file:///work/src/A.java")), RemoteResourceReference.forFile(
						"server", "project", "main", UniformPathCompatibilityUtil.convert("src/A.java")));
	}
}
