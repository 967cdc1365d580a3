package org.solmerio.engine.service.shared.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthProtocolState;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.FormBodyPartBuilder;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.solmerio.engine.service.shared.EMimeType;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.resources.Resource;

/** Utilities for service clients. */
public class ServiceClientUtils {

	/** Creates an HTTP client for the given server. */
	public static CloseableHttpClient getHttpClient(ServerDetails server) throws ServiceCallException {
		try {
			SSLContext sslContext = SSLContexts.createDefault();

			// Use the default trust managers, so that server certificates are checked against the Java trust store
			// (and host names by the socket factory's default verifier) before credentials are sent.
			sslContext.init(null, null, new SecureRandom());

			HttpRequestInterceptor preemptiveAuth = new PreemptiveAuthenticationInterceptor();
			SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext);
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			credentialsProvider.setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(server.getUsername(), server.getPassword()));

			// Timeout after the one configured for this server
			int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(server.getTimeoutSeconds());
			RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMillis)
					.setSocketTimeout(timeoutMillis).setConnectionRequestTimeout(timeoutMillis).build();

			return HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory)
					.setDefaultCredentialsProvider(credentialsProvider).addInterceptorFirst(preemptiveAuth)
					.setDefaultRequestConfig(config).build();
		} catch (KeyManagementException e) {
			throw new ServiceCallException("Error creating HTTP client: " + e.getMessage(), e);
		}
	}

	/**
	 * An HTTP request interceptor to be added with {@link HttpClientBuilder#addInterceptorFirst(HttpRequestInterceptor)}
	 * that preemptively authenticates the given credentials.
	 */
	private static class PreemptiveAuthenticationInterceptor implements HttpRequestInterceptor {

		@Override
		public void process(org.apache.http.HttpRequest request, HttpContext context) {
			AuthState authState = (AuthState) context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);
			// If no auth scheme available yet, try to initialize it
			// preemptively
			if (authState.getState() == AuthProtocolState.UNCHALLENGED) {
				CredentialsProvider credentialsProvider = (CredentialsProvider) context
						.getAttribute(HttpClientContext.CREDS_PROVIDER);
				HttpHost targetHost = (HttpHost) context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);
				AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
				Credentials credentials = credentialsProvider.getCredentials(authScope);
				if (credentials != null) {
					authState.update(new BasicScheme(), credentials);
				}
			}
		}
	}

	/**
	 * This is a helper function to create multipart post request to upload the specified list of resources.
	 *
	 * @param parameterName the name of the parameters
	 **/
	public static HttpEntity createMultiPartEntity(String parameterName, List<Resource> files) {
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		for (Resource file : files) {
			FormBodyPart formBodyPart = FormBodyPartBuilder
					.create(parameterName, new ByteArrayBody(file.getAsByteArray(), ContentType.APPLICATION_OCTET_STREAM,
							file.getName()))
					.build();

			multipartEntityBuilder.addPart(formBodyPart);
		}
		return multipartEntityBuilder.build();
	}

	/**
	 * This is a helper function to create multipart post request to upload the specified list of files.
	 *
	 * @param parameterName the name of the parameters
	 **/
	public static HttpEntity createMultiPartEntityForFiles(String parameterName, List<File> files) {
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		for (File file : files) {
			FormBodyPart formBodyPart = FormBodyPartBuilder
					.create(parameterName, new FileBody(file, ContentType.APPLICATION_OCTET_STREAM))
					.build();
			multipartEntityBuilder.addPart(formBodyPart);
		}
		return multipartEntityBuilder.build();
	}

	/**
	 * Executes a REST call, requesting a specific content type if one is given.
	 */
	public static <T> T executeRequest(HttpClient client, HttpRequestBase request, EMimeType requestContentType,
			CollectionUtils.FunctionWithException<String, T, IOException> processEntity) throws ServiceCallException {
		if (requestContentType != null) {
			request.setHeader(HttpHeaders.ACCEPT, requestContentType.getType());
		}
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_NOT_FOUND || status == HttpStatus.SC_NO_CONTENT) {
				// Return null when not found or no content to indicate no result; consuming releases the connection
				EntityUtils.consume(response.getEntity());
				return null;
			} else if (status == HttpStatus.SC_OK || status == HttpStatus.SC_ACCEPTED) {
				return processEntity.apply(EntityUtils.toString(response.getEntity()));
			} else {
				String entity = EntityUtils.toString(response.getEntity());
				throw new ServiceCallException(request.getURI(), response.getStatusLine().getReasonPhrase(), status,
						entity);
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new ServiceCallException("Service call " + request.getURI() + " failed:" + e.getMessage(), e);
		}
	}

	/**
	 * Converts an array of objects into an immutable list. Returns an empty list if {@code array} is {@code null}.
	 */
	public static <T> List<T> arrayToList(T[] array) {
		if (array == null)
			return Collections.emptyList();
		return ImmutableList.copyOf(array);
	}

	/**
	 * Converts an array of objects into an immutable set. Returns an empty set if {@code array} is {@code null}.
	 */
	public static <T> Set<T> arrayToSet(T[] array) {
		if (array == null)
			return Collections.emptySet();
		return ImmutableSet.copyOf(array);
	}
}
