package com.melnevo.ide.commons.client;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.solmerio.engine.service.shared.client.ServiceCallException;

/** Helpers for calls to a Melnevo server. */
public class ServiceCallUtils {

	/** A call that may have no result yet. */
	@FunctionalInterface
	public interface IServiceCallPoll<T> {

		/** Makes the call; empty if the result is not ready yet. */
		Optional<T> poll() throws ServiceCallException;
	}

	/**
	 * Makes the call again and again, waiting the given time between two calls, until it has a result. Ends with an
	 * {@link InterruptedException} when the thread is interrupted, e.g. because the task is cancelled.
	 */
	public static <T> T pollRepeatedly(IServiceCallPoll<T> call, long interval, TimeUnit unit)
			throws ServiceCallException, InterruptedException {
		while (true) {
			Optional<T> result = call.poll();
			if (result.isPresent()) {
				return result.get();
			}
			unit.sleep(interval);
		}
	}
}
