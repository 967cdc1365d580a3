package com.melnevo.ide.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/** Represents a mapping prototype for auto mapping. */
public class AutoMapping {

	/** The file path to map. */
	private final String path;

	/** The selected server for the mapping. */
	private final String servername;

	/** The project to map. */
	private final IProject project;

	/** The flag that indicates whether to open the property page or not. */
	private Boolean openPropertyPageIfFails = false;

	/** The melnevo project to use. */
	private final String melnevoProject;

	/** Constructor */
	public AutoMapping(IProject project, String servername, String path,
			String melnevoProject) {
		this.project = project;
		this.servername = servername;
		this.path = path;
		this.melnevoProject = melnevoProject;
	}

	/** Constructor */
	public AutoMapping(IProject project, String path, boolean openPropertyPage) {
		this(project, null, path, null);
		this.openPropertyPageIfFails = openPropertyPage;
	}

	/** Constructor */
	public AutoMapping(IProject project, String servername,
			String melnevoProject) {
		this(project, servername, null, melnevoProject);
	}

	/**
	 * Tries it's auto mapping functionality and uses the passed
	 * {@link JobChangeAdapter} for listening to the calculation job.
	 */
	public void tryAutoMapping(JobChangeAdapter adapter) {
		AutoMappingJob job = new AutoMappingJob(servername, project, path,
				new AutoMappingResultHandler(project, openPropertyPageIfFails),
				melnevoProject);
		job.addJobChangeListener(adapter);

		job.setUser(true);
		job.schedule();
	}
}
