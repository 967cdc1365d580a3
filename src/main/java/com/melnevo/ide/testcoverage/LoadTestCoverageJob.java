/*
 * Shows server-side test coverage on a local file as a background job that fetches the file's line
 * coverage and then the server's source text at that coverage's timestamp on the project's branch.
 * It hands both to the annotation model, which maps coverage lines onto the local document.
 * Callers go through the static schedule method, because the constructor is private. The job stops
 * quietly when coverage is null or lacks a timestamp, or when the source is null. A
 * ServiceCallException is logged and reported through the plug-in rather than thrown.
 */
package com.melnevo.ide.testcoverage;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.EclipseMelnevoConnectorServiceFacade;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.ResourceJobBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/** Loads the test coverage information for a resource from Melnevo. */
public class LoadTestCoverageJob extends ResourceJobBase {

	private static final Logger LOGGER = LogManager.getLogger();

	private TestCoverageAnnotationModel model;

	/** Schedules a job to load test coverage annotations. */
	public static void schedule(IFile file, TestCoverageAnnotationModel model) {
		// A null file schedules no job, so the model is left without coverage annotations.
		if (file != null) {
			LoadTestCoverageJob job = new LoadTestCoverageJob(file, model);

			schedule(job);
		}
	}

	/** Creates new instance. */
	private LoadTestCoverageJob(IResource resource, TestCoverageAnnotationModel model) {
		super("Load test coverage...", resource);
		this.model = model;
	}

	/** {@inheritDoc} */
	@Override
	protected void doJob() {
		LOGGER.traceEntry();
		try {
			LOGGER.debug("Fetching test coverage for {}", resource);
			LineCoverageInfo coverage = EclipseMelnevoConnectorServiceFacade.getTestCoverage(resource);
			if (coverage == null) {
				LOGGER.debug("Got no coverage (null)");
				return;
			}
			// A negative timestamp means the server has no coverage for this file; continuing
			// would build a commit from an invalid time.
			if (coverage.getTimestamp() < 0) {
				LOGGER.debug("Got no coverage (coverage missing, timestamp {})", coverage.getTimestamp());
				return;
			}
			LOGGER.debug("Got coverage: {}", coverage.toLineString());

			// determine date for which we fetch the content
			CommitDescriptor commit = new CommitDescriptor(
					PrefixMappingRegistry.getInstance(resource.getProject()).getBranch(),
					coverage.getTimestamp());

			LOGGER.debug("Fetching content for {} at {}", resource, commit);
			// Content is fetched at the coverage timestamp so its line numbers match the coverage;
			// the model later adjusts them to the local document text.
			String content = EclipseMelnevoConnectorServiceFacade.getSourceCode(commit, resource);
			if (content == null) {
				LOGGER.debug("Got no content");
				return;
			}
			LOGGER.debug("Got content (length {})", content.length());

			// Adds the annotations and fires a model-changed event; this is the only path by which
			// coverage reaches the editor.
			model.addAnnotations(coverage, content);
		} catch (ServiceCallException e) {
			LOGGER.catching(e);
			// Only service failures are caught; the finally block also runs on the early returns
			// above.
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		} finally {
			LOGGER.traceExit();
		}
	}

}
