package com.melnevo.ide.commons;

import com.melnevo.ide.commons.plugin.services.ITaskCallback;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The fixture of the IDE-core tests: a {@link CoreCaller} in a temporary folder for each test. */
abstract class CoreCallerTestBase {

	/** Temporary folder. */
	@TempDir
	Path temp;

	/** The caller. */
	CoreCaller caller;

	/** Sets up the caller. */
	@BeforeEach
	void setUp() throws Exception {
		caller = new CoreCaller(temp, "alice", "alice-token");
	}

	/** Stops the server. */
	@AfterEach
	void tearDown() {
		caller.close();
	}

	/** A callback that keeps the result or the error. */
	static <T> ITaskCallback<T> callback(AtomicReference<Object> result) {
		return new ITaskCallback<T>() {

			@Override
			public void success(T value) {
				result.set(value);
			}

			@Override
			public void error(Throwable e) {
				result.set(e);
			}
		};
	}
}
