package com.melnevo.ide.commons.plugin.services;

import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;

/**
 * The task base is a generic class representing a unit of work that can be
 * requested to be cancelled.
 */
public abstract class TaskBase {

    /** Default label of tasks. */
    private static final String DEFAULT_LABEL = "Melnevo Task";

    /**
     * Tasks can be rendered visible or invisible such as whether the user is
     * notified.
     */
    private ETaskVisibility visibility;

    /** Only task with distinct tokens can be executed concurrently. */
    private Object token;

    /** Displayed as status of the task. */
    private String label;

    /**
     * The thread running the job, used for interrupting the thread upon
     * cancellation.
     */
    private volatile Thread thread;

    /**
     * True if cancellation of the task has been requested.
     *
     * @see #thread
     */
    private volatile boolean cancelRequested = false;

    /**
     * Creates a task with default settings.
     *
     * @param token
     *            Only tasks with distinct tokens can be executed concurrently.
     *            {@code token} may be {@code null} in which case a unique token
     *            will be created.
     */
    protected TaskBase(Object token) {
        this(token, DEFAULT_LABEL, ETaskVisibility.UNOBSTRUSIVE);
    }

    /**
     * Creates a task with the given {@code visibility} and default label.
     *
     * @param token
     *            Only tasks with distinct tokens can be executed concurrently.
     *            {@code token} may be {@code null} in which case a unique token
     *            will be created.
     * @param visibility
     *            Tasks can be rendered visible or invisible such as whether the
     *            user is notified.
     */
    protected TaskBase(Object token, ETaskVisibility visibility) {
        this(token, DEFAULT_LABEL, visibility);
    }

    /**
     * Creates a task with the given {@code label} and default visibility
     * {@link ETaskVisibility#UNOBSTRUSIVE}.
     *
     * @param token
     *            Only tasks with distinct tokens can be executed concurrently.
     *            {@code token} may be {@code null} in which case a unique token
     *            will be created.
     * @param label
     *            Displayed as status of the task.
     */
    protected TaskBase(Object token, String label) {
        this(token, label, ETaskVisibility.UNOBSTRUSIVE);
    }

    /**
     * Creates a task with custom settings.
     *
     * @param token
     *            Only tasks with distinct tokens can be executed concurrently.
     *            {@code token} may be {@code null} in which case a unique token
     *            will be created.
     * @param label
     *            Displayed as status of the task.
     * @param visibility
     *            Tasks can be rendered visible or invisible such as whether the
     *            user is notified.
     */
    protected TaskBase(Object token, String label, ETaskVisibility visibility) {
        if (token == null) {
            this.token = new Object();
        } else {
            this.token = token;
        }

        this.label = Objects.requireNonNull(label);
        this.visibility = Objects.requireNonNull(visibility);
    }

    /**
     * Starts this task. This method saves the {@link #thread} first (for
     * proper cancellation handling) and {@link #run()}s this task's job.
     * Does nothing if the task has been cancelled prior to start.
     */
    public final void start() {
        // do nothing if task has been cancelled prior to start
        if (this.cancelRequested) {
            return;
        }

        this.thread = Thread.currentThread();
        this.run();
    }

    /**
     * The actual work of the task.
     */
    protected abstract void run();

    /** Cancels the task by setting a flag and interrupting the thread. */
    public final void cancel() {
        this.cancelRequested = true;
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    /**
     * Lets tasks query whether they should (ought to) cancel their work.
     *
     * @return {@code true} if {@link #cancel()} has been called or the task's
     *         thread has been interrupted outside of {@link #cancel()}.
     */
    public final boolean isCancelRequested() {
        return this.cancelRequested || (this.thread != null && this.thread.isInterrupted());
    }

    /**
     * Returns the token.
     *
     * @see #token
     */
    public final Object getToken() {
        return this.token;
    }

    /**
     * Returns the label.
     *
     * @see #label
     */
    public final String getLabel() {
        return this.label;
    }

    /**
     * Returns the visibility.
     *
     * @see #visibility
     */
    public final ETaskVisibility getVisibility() {
        return this.visibility;
    }

    @Override
    public String toString() {
        return ToStringHelpers.toReflectiveStringHelper(this).toString();
    }
}
