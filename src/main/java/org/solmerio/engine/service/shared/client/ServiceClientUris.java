package org.solmerio.engine.service.shared.client;

import java.util.List;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.service.shared.ServiceUtils;
import org.solmerio.lib.commons.collections.ListMap;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.string.StringUtils;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.version.Version;

/** Utility class that builds Melnevo REST service URIs as strings. */
public class ServiceClientUris {

	/** Prefix of project services in legacy URIs. */
	public static final String LEGACY_PROJECT_PREFIX = "p/";

	/** Whether the recursive call should present the recursively collected data. */
	public static final String RECURSIVE_PARAMETER = "recursive";

	/**
	 * The name for the ?t= parameter, e.g. used with a {@link CommitDescriptor} to load revision-specific information.
	 */
	public static final String TIMESTAMP_PARAMETER_NAME = "t";

	/** The identifier of the baseline which should be used in a rest call. */
	public static final String BASELINE_PARAMETER = "baseline";

	/** Whether the result should contain findings in changed elements. */
	public static final String INCLUDE_CHANGED_CODE_FINDINGS_PARAMETER = "include-changed-code-findings";

	/** Parameter name for main metric filter if using metric overview style filters. */
	public static final String PRINCIPAL_METRIC_INDEX_PARAMETER = "principal-metric-index";

	/** Parameter name for metric filter if using metric overview style filters. */
	public static final String METRIC_INDEXES_PARAMETER = "metric-indexes";

	/** Parameter name for assessments boundaries. */
	public static final String BOUNDARY_PARAMETER = "boundaries";

	/** Utility classes should not have a public or default constructor. */
	private ServiceClientUris() {
		// nothing to do here
	}

	/**
	 * Returns URI for a global service of given type.
	 *
	 * @param options    key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                   the resulting string. If a list has multiple values, the parameter will be added multiple
	 *                   times.
	 * @param serviceApi The API name of the service.
	 */
	public static String getGlobal(String serviceApi, ServerDetails server, Pair<?, ?>... options) {
		return getGlobal(serviceApi, server, ListMap.fromNonEmptyPairs(options));
	}

	/**
	 * Returns URI for a global service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string. If a list has multiple values, the parameter will be added
	 *                         multiple times.
	 * @param serviceApi       The API name of the service.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 */
	public static String getGlobal(String serviceApi, ServerDetails server, Version melnevoVersion,
			Pair<?, ?>... options) {
		return getGlobal(serviceApi, server, melnevoVersion, ListMap.fromNonEmptyPairs(options));
	}

	/**
	 * Returns URI for a global service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string. If a list has multiple values, the parameter will be added
	 *                         multiple times.
	 * @param serviceApi       The API name of the service.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 */
	public static String getGlobal(String serviceApi, ServerDetails server, Version melnevoVersion,
			ListMap<String, String> options) {

		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(StringUtils.ensureEndsWith(server.getUrl(), "/"));
		uriBuilder.append("api/v");
		uriBuilder.append(melnevoVersion.toString());
		uriBuilder.append("/").append(serviceApi);
		uriBuilder.append(createOptionString(options));
		return uriBuilder.toString();
	}

	/**
	 * Returns URI for a global service of given type.
	 *
	 * @param options    key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                   the resulting string. If a list has multiple values, the parameter will be added multiple
	 *                   times.
	 * @param serviceApi The API name of the service.
	 */
	public static String getGlobal(String serviceApi, ServerDetails server, ListMap<String, String> options) {

		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(StringUtils.ensureEndsWith(server.getUrl(), "/"));
		uriBuilder.append("api/");
		uriBuilder.append(serviceApi);
		uriBuilder.append(createOptionString(options));
		return uriBuilder.toString();
	}

	/**
	 * Returns URI for a project-specific service of given type.
	 *
	 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                    the resulting string.
	 * @param serviceApi  The API name of the service.
	 * @param projectName The name of the project for which the URI is retrieved.
	 */
	public static String getProject(String serviceApi, ServerDetails server, String projectName,
			Pair<?, ?>... options) {
		return getProject(serviceApi, server, projectName, ListMap.fromNonEmptyPairs(options));
	}

	/**
	 * Returns URI for a project-specific service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string.
	 * @param serviceApi       The API name of the service.
	 * @param projectName      The name of the project for which the URI is retrieved.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 */
	public static String getProject(String serviceApi, ServerDetails server, Version melnevoVersion,
			String projectName, Pair<?, ?>... options) {
		return getProject(serviceApi, server, melnevoVersion, projectName, ListMap.fromNonEmptyPairs(options));
	}

	/**
	 * Returns URI for a project-specific service of given type.
	 *
	 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                    the resulting string. If a list has multiple values, the parameter will be added multiple
	 *                    times.
	 * @param serviceApi  The API name of the service.
	 * @param projectName The name of the project for which the URI is retrieved.
	 */
	public static String getProject(String serviceApi, ServerDetails server, String projectName,
			ListMap<String, String> options) {
		return getProject(serviceApi, server, projectName, "", options);
	}

	/**
	 * Returns URI for a project-specific service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string. If a list has multiple values, the parameter will be added
	 *                         multiple times.
	 * @param serviceApi       The API name of the service.
	 * @param projectName      The name of the project for which the URI is retrieved.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 */
	public static String getProject(String serviceApi, ServerDetails server, Version melnevoVersion,
			String projectName, ListMap<String, String> options) {
		return getProject(serviceApi, server, melnevoVersion, projectName, "", options);
	}

	/**
	 * Returns URI for a project-specific service of given type.
	 *
	 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                    the resulting string. If a list has multiple values, the parameter will be added multiple
	 *                    times.
	 * @param serviceApi  The API name of the service.
	 * @param projectName The name of the project for which the URI is retrieved.
	 * @param uniformPath The uniform path which should appended to the service.
	 */
	public static String getProject(String serviceApi, ServerDetails server, String projectName,
			UniformPath uniformPath, Pair<?, ?>... options) {
		return getProject(serviceApi, server, projectName, uniformPath.toString(), options);
	}

	/**
	 * Returns URI for a project-specific service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string. If a list has multiple values, the parameter will be added
	 *                         multiple times.
	 * @param serviceApi       The API name of the service.
	 * @param projectName      The name of the project for which the URI is retrieved.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 * @param uniformPath      The uniform path which should appended to the service.
	 */
	public static String getProject(String serviceApi, ServerDetails server, Version melnevoVersion,
			String projectName, UniformPath uniformPath, Pair<?, ?>... options) {
		return getProject(serviceApi, server, melnevoVersion, projectName, uniformPath.toString(), options);
	}

	/**
	 * Returns URI for a project-specific service of given type.
	 *
	 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                    the resulting string. If a list has multiple values, the parameter will be added multiple
	 *                    times.
	 * @param serviceApi  The API name of the service.
	 * @param projectName The name of the project for which the URI is retrieved.
	 * @param uniformPath The uniform path which should appended to the service. Can be slash-separated string.
	 */
	public static String getProject(String serviceApi, ServerDetails server, String projectName, String uniformPath,
			Pair<?, ?>... options) {
		return getProject(serviceApi, server, projectName, uniformPath, ListMap.fromNonEmptyPairs(options));
	}

	/**
	 * Returns URI for a project-specific service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string. If a list has multiple values, the parameter will be added
	 *                         multiple times.
	 * @param serviceApi       The API name of the service.
	 * @param projectName      The name of the project for which the URI is retrieved.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 * @param uniformPath      The uniform path which should appended to the service. Can be slash-separated string.
	 */
	public static String getProject(String serviceApi, ServerDetails server, Version melnevoVersion,
			String projectName, String uniformPath, Pair<?, ?>... options) {
		return getProject(serviceApi, server, melnevoVersion, projectName, uniformPath,
				ListMap.fromNonEmptyPairs(options));
	}

	/**
	 * Returns URI for a project-specific service of given type.
	 *
	 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                    the resulting string. If a list has multiple values, the parameter will be added multiple
	 *                    times.
	 * @param serviceApi  The API name of the service.
	 * @param projectName The name of the project for which the URI is retrieved.
	 * @param uniformPath The uniform path which should appended to the service.
	 */
	public static String getProject(String serviceApi, ServerDetails server, String projectName,
			UniformPath uniformPath, ListMap<String, String> options) {
		return getProject(serviceApi, server, projectName, uniformPath.toString(), options);
	}

	/**
	 * Returns URI for a project-specific service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string. If a list has multiple values, the parameter will be added
	 *                         multiple times.
	 * @param serviceApi       The API name of the service.
	 * @param projectName      The name of the project for which the URI is retrieved.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 * @param uniformPath      The uniform path which should appended to the service.
	 */
	public static String getProject(String serviceApi, ServerDetails server, Version melnevoVersion,
			String projectName, UniformPath uniformPath, ListMap<String, String> options) {
		return getProject(serviceApi, server, melnevoVersion, projectName, uniformPath.toString(), options);
	}

	/**
	 * Returns URI for a project-specific service of given type.
	 *
	 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be added
	 *                    the resulting string. If a list has multiple values, the parameter will be added multiple
	 *                    times.
	 * @param serviceApi  The API name of the service.
	 * @param projectName The name of the project for which the URI is retrieved.
	 * @param uniformPath The uniform path which should appended to the service. Can be slash-separated string.
	 */
	public static String getProject(String serviceApi, ServerDetails server, String projectName, String uniformPath,
			ListMap<String, String> options) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(StringUtils.ensureEndsWith(server.getUrl(), "/"));
		uriBuilder.append("api/projects/").append(projectName);
		uriBuilder.append("/").append(serviceApi);
		uriBuilder.append("/").append(ServiceUtils.encodeUniformPath(uniformPath));
		uriBuilder.append(createOptionString(options));
		return uriBuilder.toString();
	}

	/**
	 * Returns URI for a project-specific service of given type for a specific version of Melnevo.
	 *
	 * @param options          key-value pairs for optional parameters. If the value is null or empty, it will not be
	 *                         added the resulting string. If a list has multiple values, the parameter will be added
	 *                         multiple times.
	 * @param serviceApi       The API name of the service.
	 * @param melnevoVersion The version of Melnevo for which we are constructing the URI.
	 * @param projectName      The name of the project for which the URI is retrieved.
	 * @param uniformPath      The uniform path which should appended to the service. Can be slash-separated string.
	 */
	public static String getProject(String serviceApi, ServerDetails server, Version melnevoVersion,
			String projectName, String uniformPath, ListMap<String, String> options) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(StringUtils.ensureEndsWith(server.getUrl(), "/"));
		uriBuilder.append("api/v").append(melnevoVersion).append("/projects/").append(projectName);
		uriBuilder.append("/").append(serviceApi);
		uriBuilder.append("/").append(ServiceUtils.encodeUniformPath(uniformPath));
		uriBuilder.append(createOptionString(options));
		return uriBuilder.toString();
	}

	/** URI generation in the legacy style. */
	public static class Legacy {
		/**
		 * Returns URI for a global service of given type.
		 *
		 * @param options    key-value pairs for optional parameters. If the value is null or empty, it will not be
		 *                   added the resulting string.
		 * @param serviceApi The API name of the service.
		 */
		public static String getGlobal(String serviceApi, ServerDetails server, Pair<?, ?>... options) {
			return getGlobal(serviceApi, server, ListMap.fromNonEmptyPairs(options));
		}

		/**
		 * Returns URI for a global service of given type.
		 *
		 * @param options    key-value pairs for optional parameters. If the value is null or empty, it will not be
		 *                   added the resulting string. If a list has multiple values, the parameter will be added
		 *                   multiple times.
		 * @param serviceApi The API name of the service.
		 */
		public static String getGlobal(String serviceApi, ServerDetails server, ListMap<String, String> options) {
			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append(getServiceUrl(server, null, serviceApi));
			uriBuilder.append(createOptionString(options));
			return uriBuilder.toString();
		}

		/**
		 * Returns URI for a project-specific service of given type.
		 *
		 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be
		 *                    added the resulting string.
		 * @param serviceApi  The API name of the service.
		 * @param projectName The name of the project for which the URI is retrieved.
		 */
		public static String getProject(String serviceApi, ServerDetails server, String projectName,
				Pair<?, ?>... options) {
			return getProject(serviceApi, server, projectName, ListMap.fromNonEmptyPairs(options));
		}

		/**
		 * Returns URI for a project-specific service of given type.
		 *
		 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be
		 *                    added the resulting string.
		 * @param serviceApi  The API name of the service.
		 * @param projectName The name of the project for which the URI is retrieved.
		 * @param uniformPath The uniform path which should appended to the service. Can be slash-separated string.
		 */
		public static String getProject(String serviceApi, ServerDetails server, String projectName, String uniformPath,
				Pair<?, ?>... options) {
			return getProject(serviceApi, server, projectName, uniformPath, ListMap.fromNonEmptyPairs(options));
		}

		/**
		 * Returns URI for a project-specific service of given type.
		 *
		 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be
		 *                    added the resulting string.
		 * @param serviceApi  The API name of the service.
		 * @param projectName The name of the project for which the URI is retrieved.
		 * @param uniformPath The uniform path which should appended to the service. Can be slash-separated string.
		 */
		public static String getProject(String serviceApi, ServerDetails server, String projectName, String uniformPath,
				ListMap<String, String> options) {
			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append(getServiceUrl(server, projectName, serviceApi));
			uriBuilder.append(ServiceUtils.encodeUniformPath(uniformPath));
			uriBuilder.append(createOptionString(options));
			return uriBuilder.toString();
		}

		/**
		 * Returns URI for a project-specific service of given type.
		 *
		 * @param options     key-value pair for an optional parameter. If the value is null or empty, it will not be
		 *                    added the resulting string.
		 * @param serviceApi  The API name of the service.
		 * @param projectName The name of the project for which the URI is retrieved.
		 */
		public static String getProject(String serviceApi, ServerDetails server, String projectName,
				UniformPath uniformPath, Pair<?, ?> options) {
			return getProject(serviceApi, server, projectName, uniformPath, ListMap.fromNonEmptyPairs(options));
		}

		/**
		 * Returns URI for a project-specific service of given type.
		 *
		 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be
		 *                    added the resulting string.
		 * @param serviceApi  The API name of the service.
		 * @param projectName The name of the project for which the URI is retrieved.
		 * @param uniformPath The uniform path which should appended to the service.
		 */
		public static String getProject(String serviceApi, ServerDetails server, String projectName,
				UniformPath uniformPath, ListMap<String, String> options) {
			return getProject(serviceApi, server, projectName, uniformPath.toString(), options);
		}

		/**
		 * Returns URI for a project-specific service of given type.
		 *
		 * @param options     key-value pairs for optional parameters. If the value is null or empty, it will not be
		 *                    added the resulting string.
		 * @param serviceApi  The API name of the service.
		 * @param projectName The name of the project for which the URI is retrieved.
		 */
		public static String getProject(String serviceApi, ServerDetails server, String projectName,
				ListMap<String, String> options) {
			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append(getServiceUrl(server, projectName, serviceApi));
			uriBuilder.append(createOptionString(options));
			return uriBuilder.toString();
		}

		/**
		 * Constructs prefix of URI for given service. Note that the returned string is guaranteed to end in a slash
		 */
		private static String getServiceUrl(ServerDetails server, String project, String serviceApi) {
			String url = server.getUrl();

			// Ensure that url has trailing slash for following concatenation
			url = StringUtils.ensureEndsWith(url, "/");

			if (project != null) {
				String projectPrefix = StringUtils.ensureEndsWith(LEGACY_PROJECT_PREFIX + project, "/");
				url += projectPrefix;
			}

			url = StringUtils.ensureEndsWith(url, "/");
			url += serviceApi;
			url = StringUtils.ensureEndsWith(url, "/");

			return url;
		}
	}

	/**
	 * Creates a string of the key value pairs for the options (with a leading question mark) or the empty string if
	 * {@link ListMap#isEmpty()}
	 *
	 * @param parametersAndValues alternating parameter names and values.
	 */
	public static String createOptionString(String... parametersAndValues) {
		return createOptionString(ListMap.of(parametersAndValues));
	}

	/** Creates a string of the key value pairs for the options with leading question mark. */
	private static String createOptionString(ListMap<String, String> options) {
		StringBuilder sb = new StringBuilder();

		if (options != null) {
			String separator = "?";
			for (String option : options.getKeys()) {
				List<String> values = options.getCollection(option);
				for (String value : values) {
					value = ServiceUtils.encodeQueryParameter(value);
					sb.append(separator).append(option).append('=').append(value);
					separator = "&";
				}
			}
		}
		return sb.toString();
	}

	/** Creates the commit descriptor option for the t= parameter. */
	public static Pair<String, String> createCommitDescriptorOption(CommitDescriptor commitDescriptor) {
		if (commitDescriptor == null)
			return null;
		return Pair.createPair(TIMESTAMP_PARAMETER_NAME, commitDescriptor.toServiceCallFormat());
	}
}
