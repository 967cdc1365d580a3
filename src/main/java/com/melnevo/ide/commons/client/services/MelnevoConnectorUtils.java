package com.melnevo.ide.commons.client.services;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;

import java.net.HttpURLConnection;

import org.solmerio.engine.service.shared.client.ServiceCallException;

/** Utilities for common tasks concerning melnevo by the IDE plugin. */
public class MelnevoConnectorUtils {

	/**
	 * Converts a {@link ServiceCallException}, which occurred when contacting the server behind {@link NamedServerDetails
	 * server}, to a {@link EMelnevoServerState}. This is currently done by its HTTP {@link
	 * ServiceCallException#getStatusCode() status code}.
	 */
	public static EMelnevoServerState deduceServerStateFromException(ServiceCallException e) {
		int statusCode = e.getStatusCode();
		Preconditions.checkArgument(statusCode >= 400 || statusCode == 0, "Non-error code:  %d", statusCode);
		switch (statusCode) {
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN:
				return EMelnevoServerState.NOT_AUTHENTICATED;
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				return EMelnevoServerState.NOT_CONFIGURED;
			default:
				return EMelnevoServerState.UNREACHABLE;
		}
	}

	/** Attempts a {@link IIdeServiceClient#canConnect()} call. */
	private static EMelnevoServerState getStateByConnecting(IIdeServiceClient serviceClient) {
		try {
			if (serviceClient.canConnect()) {
				return EMelnevoServerState.REACHABLE;
			}
		} catch (ServiceCallException e) {
			return deduceServerStateFromException(e);
		}
		return EMelnevoServerState.UNREACHABLE;
	}

	/**
	 * Returns the server state for the given client. This also performs a {@link IIdeServiceClient#canConnect()}
	 * call, in order to ensure that the answer is accurate.
	 */
	public static EMelnevoServerState getServerState(IIdeServiceClient client) {
		return getStateByConnecting(client);
	}

	/**
	 * The lookup in the {@link IServerStateBroadcastService} is comparatively fast, compared to attempting to
	 * connect to the server of this client. We thus use it to quickly return the server state, if the server is known
	 * to be reachable; otherwise {@code null} is returned.
	 *
	 * @param forceServerDetailsTest whether we must perform a server details test independent of what the server
	 *                               state is
	 */
	public static EMelnevoServerState getServerState(IServiceRegistry registry, NamedServerDetails serverDetails,
													   boolean pluginEnabledForProject, boolean forceServerDetailsTest) {
		if (!pluginEnabledForProject) {
			return EMelnevoServerState.DISABLED_FOR_PROJECT;
		}
		if (!forceServerDetailsTest) {
			EMelnevoServerState serverState =
					registry.getService(IServerStateBroadcastService.class).getServerState(serverDetails);
			if (serverState == EMelnevoServerState.REACHABLE) {
				return serverState;
			}
		}
		return null;
	}

}
