package com.melnevo.ide.commons.plugin.services;

import com.melnevo.ide.commons.plugin.IPluginService;

/** Runs tasks, calling {@link TaskBase#start()} in the background. */
public interface ITaskExecutor extends IPluginService {

	/** Schedules the task. */
	void execute(TaskBase task);
}
