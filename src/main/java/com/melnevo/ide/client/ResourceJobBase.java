package com.melnevo.ide.client;

import com.melnevo.ide.MelnevoIDEActivator;

import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Base class for jobs that conceptually relate to a resource.
 */
public abstract class ResourceJobBase extends Job {

	/** The resource. */
	protected final IResource resource;

	/** A mutual exclusion scheduling rule for this job. */
	private static final ISchedulingRule RULE = new ISchedulingRule() {
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == RULE) {
				return true;
			}

			return false;
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == RULE) {
				return true;
			}

			return false;
		}
	};

	/** Constructor. */
	protected ResourceJobBase(String name, IResource resource) {
		super(name);

		CCSMAssert.isNotNull(resource);

		this.resource = resource;
		setPriority(Job.DECORATE);
		setRule(RULE);
	}

	/**
	 * Helper, that only schedules a job if there is no other job with the same resource in execution queue.
	 */
	protected static void schedule(ResourceJobBase job) {
		if (isJobScheduledForResource(job)) {
			/*
			 * This job is already queued. There is no need to trigger the update again (i.e. it is sufficient to
			 * execute this job once after all actions have been fired).
			 */
			return;
		}

		job.schedule();
	}

	/**
	 * Returns whether the given job with the given type is already scheduled for the given resource and has not yet
	 * started, so that it will see the latest state of the resource.
	 */
	private static boolean isJobScheduledForResource(ResourceJobBase jobToSchedule) {
		Job[] sameTypeJobs = Job.getJobManager().find(jobToSchedule.getClass());
		for (Job job : sameTypeJobs) {
			CCSMAssert.isInstanceOf(job, ResourceJobBase.class);
			ResourceJobBase currentJob = (ResourceJobBase) job;

			if (currentJob.getState() != Job.RUNNING && currentJob.resource.equals(jobToSchedule.resource)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether Melnevo integration is generally disabled for the resource.
	 */
	private boolean isMelnevoDisabled() {
		return !PrefixMappingRegistry.getInstance(resource.getProject()).isMelnevoEnabled();
	}

	/**
	 * Actual execution code of the job.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (!resource.isAccessible() || isMelnevoDisabled()) {
			// We fail silently if the resource is inaccessible or
			// Melnevo integration is disabled
			return Status.OK_STATUS;
		}
		try {
			doJob();
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			return new Status(IStatus.ERROR, "com.melnevo.ide", e.getMessage());
		}

		return Status.OK_STATUS;
	}

	/**
	 * Executes the job. May assume that the resource is accessible.
	 */
	protected abstract void doJob() throws CoreException;

	@Override
	public boolean belongsTo(Object family) {
		return getClass().equals(family);
	}

}
