package org.solmerio.engine.service.shared.client;

import java.io.IOException;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.solmerio.engine.service.shared.EMimeType;

/**
 * A simplified wrapper on requests to REST services. This class wraps a single request instead of multiple requests
 * like the service client.
 *
 * @param <T>
 *            The final return type of the request.
 */
public class HttpRequest<T> {

	/**
	 * Execute with provided http client, which is closed afterwards.
	 */
	public static <T> T withHttpClient(CloseableHttpClient httpClient, ServiceClientCallable<T> callable)
			throws ServiceCallException {
		try (CloseableHttpClient client = httpClient) {
			return callable.call(client);
		} catch (IOException e) {
			throw new ServiceCallException("Problem closing HTTP client: " + e.getMessage(), e);
		}
	}

	/** Prepares for and then executes a server call using an automatically generated http client. */
	public static <T> T with(ServerDetails serverDetails, ServiceClientCallable<T> restCalls)
			throws ServiceCallException {
		CloseableHttpClient client = ServiceClientUtils.getHttpClient(serverDetails);
		return withHttpClient(client, restCalls);
	}

	/** Creates a GET request with the {@link EMimeType} specified in the {@link IDeserializationFormat}. */
	public static <R> ServiceClientCallable<R> get(IDeserializationFormat<R> deserializationFormat, String uri) {
		return execute(new HttpGet(uri), deserializationFormat);
	}

	/** Executes a POST request. */
	public static <S, T extends S, R> ServiceClientCallable<R> post(ISerializationFormat<S> serializationFormat,
			T data, IDeserializationFormat<R> deserializationFormat, String uri) {
		return execute(new HttpPost(uri), serializationFormat, data, deserializationFormat);
	}

	/** Executes a POST request. */
	public static <R> ServiceClientCallable<R> post(IDeserializationFormat<R> deserializationFormat, String uri) {
		return execute(new HttpPost(uri), deserializationFormat);
	}

	/** Executes a PUT request. */
	public static <S, T extends S, R> ServiceClientCallable<R> put(ISerializationFormat<S> serializationFormat,
			T data, IDeserializationFormat<R> deserializationFormat, String uri) {
		return execute(new HttpPut(uri), serializationFormat, data, deserializationFormat);
	}

	/**
	 * Executes a PUT request without a body.
	 *
	 * @deprecated Use the {@link #put(ISerializationFormat, Object, IDeserializationFormat, String)} instead.
	 */
	@Deprecated
	public static <R> ServiceClientCallable<R> put(IDeserializationFormat<R> deserializationFormat, String uri) {
		return execute(new HttpPut(uri), deserializationFormat);
	}

	/** Executes a DELETE request. */
	public static <R> ServiceClientCallable<R> delete(IDeserializationFormat<R> deserializationFormat, String uri) {
		return execute(new HttpDelete(uri), deserializationFormat);
	}

	private static <R> ServiceClientCallable<R> execute(HttpRequestBase httpRequest,
			IDeserializationFormat<R> deserializationFormat) {
		return client -> {
			return ServiceClientUtils.executeRequest(client, httpRequest,
					deserializationFormat.getMimeType().orElse(null), deserializationFormat::deserialize);
		};
	}

	private static <S, T extends S, R> ServiceClientCallable<R> execute(HttpEntityEnclosingRequestBase httpRequest,
			ISerializationFormat<S> serializationFormat, T data, IDeserializationFormat<R> deserializationFormat) {
		// Set the content type of the body being sent
		serializationFormat.getMimeType()
				.ifPresent(mimeType -> httpRequest.setHeader("Content-Type", mimeType.getType()));
		httpRequest.setEntity(serializationFormat.toHttpEntity(data));
		return execute(httpRequest, deserializationFormat);
	}
}
