package com.melnevo.ide.eclipse.plugin.services;

import com.melnevo.ide.commons.plugin.services.ETaskVisibility;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.plugin.services.TaskBase;

import java.text.MessageFormat;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Implementation of {@link ITaskExecutor} that uses {@link Job}s for asynchronously executing
 * tasks.
 */
public class EclipseTaskExecutor implements ITaskExecutor {

	private static final Logger LOGGER = LogManager.getLogger();

	@Override
	public void execute(TaskBase task) {
		LOGGER.traceEntry(null, task);

		Job.getJobManager().cancel(JobFamily.create(task));

		new TaskJob(task).schedule();

		LOGGER.traceExit();
	}

	/** Wrapper for Eclipse {@link Job}. */
	private static class TaskJob extends Job {

		private final TaskBase task;

		private final Object family;

		private TaskJob(TaskBase task) {
			super(task.getLabel());
			super.setRule(JobFamilySchedulingRule.create(task));
			super.setSystem(ETaskVisibility.INVISIBLE.equals(task.getVisibility()));
			super.setUser(ETaskVisibility.OBVIOUS.equals(task.getVisibility()));

			this.task = task;
			this.family = JobFamily.create(task);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(task.getLabel(), IProgressMonitor.UNKNOWN);
			try {
				task.start();
				if (task.isCancelRequested()) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			} catch (Exception e) {
				return new Status(IStatus.ERROR, "com.melnevo.ide",
						MessageFormat.format("An unexpected error occurred while executing ''{0}''.", task.getLabel()),
						e);
			} finally {
				monitor.done();
			}
		}

		@Override
		protected void canceling() {
			task.cancel();
		}

		@Override
		public boolean belongsTo(Object family) {
			if (!(family instanceof JobFamily)) {
				/* We are only interested in JobFamily objects here. */
				return false;
			}

			/* return tasks based on equality of family objects */
			return Objects.equals(this.family, family);
		}

	}

	/**
	 * Job family that uniquely identifies a given task or a set of tasks. Tasks of the same family
	 * must not be executed at the same time.
	 */
	private static final class JobFamily {

		private final Class<? extends TaskBase> taskClass;

		private final Object token;

		private JobFamily(Class<? extends TaskBase> taskClass, Object token) {
			this.taskClass = taskClass;
			this.token = token;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			JobFamily other = (JobFamily) obj;
			return Objects.equals(taskClass, other.taskClass) && Objects.equals(token, other.token);
		}

		@Override
		public int hashCode() {
			return Objects.hash(taskClass, token);
		}

		private static Object create(TaskBase task) {
			return new JobFamily(task.getClass(), task.getToken());
		}

	}

	/**
	 * Scheduling rule that makes sure that no two tasks in the same task family are scheduled to run at
	 * the same time.
	 */
	private static class JobFamilySchedulingRule implements ISchedulingRule {

		private final Object family;

		public JobFamilySchedulingRule(Object family) {
			this.family = family;
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (!(rule instanceof JobFamilySchedulingRule)) {
				return false;
			}
			JobFamilySchedulingRule other = (JobFamilySchedulingRule) rule;
			return Objects.equals(family, other.family);
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return contains(rule);
		}

		private static ISchedulingRule create(TaskBase task) {
			return new JobFamilySchedulingRule(JobFamily.create(task));
		}

	}

}
