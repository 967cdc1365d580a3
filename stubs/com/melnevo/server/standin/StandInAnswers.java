// Stand-in for the Melnevo analysis server: the routes of both APIs and their answers in the clients' formats.
package com.melnevo.server.standin;

import com.melnevo.server.standin.StandInData.Branch;
import com.melnevo.server.standin.StandInData.Finding;
import com.melnevo.server.standin.StandInServer.Answer;
import com.melnevo.server.standin.StandInServer.Request;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.solmerio.engine.core.core.SolmeRioException;

/**
 * Routes a request of the 6.x or the legacy API to the stand-in's data and writes the answer with the project's own
 * data classes, as JSON (6.x) or XML (legacy), so that the clients read exactly what is written.
 */
public class StandInAnswers {

	/** JSON content type. */
	private static final String JSON = "application/json";

	/** XML content type. */
	private static final String XML = "application/xml";

	/** Plain text content type. */
	private static final String TEXT = "text/plain";

	/** The data answered from. */
	private final StandInData data;

	/** The legacy API version spoken, or 0 for the 6.x API. */
	private final int legacyApiVersion;

	/** Constructor. */
	public StandInAnswers(StandInData data, int legacyApiVersion) {
		this.data = data;
		this.legacyApiVersion = legacyApiVersion;
	}

	/** Whether the user may come in. */
	public boolean isAllowed(String user, String token) {
		return data.isAllowed(user, token);
	}

	/** Answers a request. */
	public Answer answer(Request request) throws IOException, SolmeRioException {
		List<String> path = request.path();
		if (legacyApiVersion == 0 && !path.isEmpty() && path.get(0).equals("api")) {
			int start = path.size() > 1 && path.get(1).matches("v\\d+(\\.\\d+)*") ? 2 : 1;
			return answer6x(request, path.subList(start, path.size()));
		}
		if (legacyApiVersion > 0 && !path.isEmpty()) {
			return answerLegacy(request, path);
		}
		return notFound();
	}

	/** Answers a call of the 6.x API; {@code path} follows {@code api/} or {@code api/v<version>/}. */
	private Answer answer6x(Request request, List<String> path) throws IOException, SolmeRioException {
		String joined = String.join("/", path);
		switch (joined) {
		case "version":
			return json(StandInFormats.serviceApiInfo());
		case "projects/aliases":
			return json(data.getProjectIds().toArray(new String[0]));
		case "pre-commit/server-limits":
			return data.getPreCommitLimits() == null ? notFound()
					: json(StandInFormats.limits(data.getPreCommitLimits()));
		default:
			break;
		}
		if (path.size() < 3 || !path.get(0).equals("projects") || data.getProject(path.get(1)) == null) {
			return notFound();
		}
		String project = path.get(1);
		String service = String.join("/", path.subList(2, path.size()));
		String method = request.method();
		if (service.equals("findings/list/with-count")) {
			List<Finding> findings = data.getFindings(project, branchOf(request), request.param("uniform-path"),
					Boolean.parseBoolean(request.param("recursive")));
			return findings == null ? notFound() : json(StandInFormats.findingsWithCount(findings,
					data.getBranch(project, branchOf(request)).files()));
		}
		if (method.equals("PUT")
				&& (service.equals("findings/false-positive") || service.equals("findings/tolerated"))) {
			data.addToBlacklist(project, branchOf(request), StandInFormats.blacklistedIds(request.body()));
			return text("success");
		}
		if (method.equals("POST") && service.equals("auto-prefix-mappings")) {
			return json(StandInFormats.mappings(project, data.calculateMappings(project, request.param("branch"),
					Arrays.asList(StandInFormats.pathArray(request.body())))));
		}
		if (method.equals("POST") && service.startsWith("pre-commit/")) {
			return upload(request, project, service.substring("pre-commit/".length()));
		}
		if (service.equals("pre-commit")) {
			return delta(request, project, false);
		}
		return answerProject(request, project, service, false);
	}

	/** Answers a call of the legacy API. */
	private Answer answerLegacy(Request request, List<String> path) throws IOException, SolmeRioException {
		switch (path.get(0)) {
		case "service-api-info":
			return xml(StandInFormats.legacyServiceApiInfo(legacyApiVersion));
		case "projects":
			return xml(data.getProjectIds().toArray(new String[0]));
		case "pre-commit-server-limits":
			return data.getPreCommitLimits() == null ? notFound()
					: xml(StandInFormats.limits(data.getPreCommitLimits()));
		case "project-languages":
			return knownProject(request.param("project"))
					? xml(StandInFormats.languages(data.getProject(request.param("project")).info()))
					: notFound();
		case "project-mapping":
			String project = request.param("project");
			if (!knownProject(project)) {
				return notFound();
			}
			String files = request.method().equals("POST") ? StandInFormats.pathString(request.body())
					: request.param("file");
			List<String> paths = files == null || files.isEmpty() ? List.of() : Arrays.asList(files.split(","));
			return xml(StandInFormats.mappings(project,
					data.calculateMappings(project, request.param("branch"), paths)));
		default:
			break;
		}
		if (path.size() < 3 || !path.get(0).equals("p") || !knownProject(path.get(1))) {
			return notFound();
		}
		String project = path.get(1);
		String service = path.get(2);
		String rest = request.rest(3);
		switch (service) {
		case "findings":
			List<Finding> findings = data.getFindings(project, branchOf(request), rest,
					Boolean.parseBoolean(request.param("recursive")));
			return findings == null ? notFound() : xml(StandInFormats.findingList(findings,
					data.getBranch(project, branchOf(request)).files()));
		case "finding-blacklist":
			if (!request.method().equals("PUT")) {
				return notFound();
			}
			data.addToBlacklist(project, branchOf(request), List.of(rest));
			return text("success");
		case "pre-commit":
			return request.method().equals("PUT") ? upload(request, project, rest) : delta(request, project, true);
		case "repository-timestamp-by-revision":
			return xml(StandInFormats.commits(data.getProject(project).info().revisions().get(rest)));
		default:
			return answerProject(request, project, request.rest(2), true);
		}
	}

	/** Answers the project calls that both APIs share (service followed by an optional path). */
	private Answer answerProject(Request request, String project, String service, boolean legacy)
			throws IOException, SolmeRioException {
		StandInData.ProjectInfo info = data.getProject(project).info();
		String name = service.contains("/") ? service.substring(0, service.indexOf('/')) : service;
		String rest = service.substring(name.length()).replaceFirst("^/", "");
		Object result;
		switch (name) {
		case "branches":
			result = StandInFormats.branches(data.getBranchNames(project), info.defaultBranch());
			break;
		case "source-code-download":
			Branch branch = data.getBranch(project, branchOf(request));
			String content = branch == null ? null : branch.files().get(rest);
			return content == null ? notFound() : text(content);
		case "test-coverage":
			Branch coverageBranch = data.getBranch(project, branchOf(request));
			StandInData.Coverage coverage = coverageBranch == null ? null : coverageBranch.coverage().get(rest);
			if (coverage == null) {
				return notFound();
			}
			result = StandInFormats.coverage(coverage, info.headTimestamp());
			break;
		case "baselines":
			result = legacy ? info.baselines().stream().map(StandInData.Baseline::name).toArray(String[]::new)
					: StandInFormats.baselines(info.baselines());
			break;
		case "languages":
			result = StandInFormats.languages(info);
			break;
		case "file-extensions":
			result = info.fileExtensions().toArray(new String[0]);
			break;
		case "revision":
			if (!rest.endsWith("/commits")) {
				return notFound();
			}
			result = StandInFormats.commits(info.revisions().get(rest.substring(0, rest.length() - 8)));
			break;
		case "impacted-tests":
			List<String> partitions = request.query().getOrDefault("partitions", List.of());
			result = StandInFormats.impactedTests(info.impactedTests(), partitions);
			break;
		default:
			return notFound();
		}
		return legacy ? xml(result) : json(result);
	}

	/** Stores a pre-commit upload of the request's user against the base commit of the URL. */
	private Answer upload(Request request, String project, String baseCommit) throws SolmeRioException {
		StandInFormats.Upload upload = StandInFormats.upload(request.body());
		String baseBranch = StandInFormats.branchOfCommit(baseCommit);
		if (data.getBranch(project, baseBranch) == null) {
			return notFound();
		}
		String preCommitBranch = data.upload(project, request.user(), baseBranch, upload.changed(),
				upload.deleted(), System.currentTimeMillis());
		return text(preCommitBranch);
	}

	/** Answers the result of the user's last upload: 404 without one, 204 while not ready, else the delta. */
	private Answer delta(Request request, String project, boolean legacy) {
		if (!data.getBranchNames(project).contains(StandInData.preCommitBranch(request.user()))) {
			return notFound();
		}
		StandInData.Delta delta = data.getDelta(project, request.user());
		if (delta == null) {
			return new Answer(204, TEXT, null);
		}
		Object result = StandInFormats.delta(delta);
		return legacy ? xml(result) : json(result);
	}

	/** The branch named by the request's {@code t} parameter, or null for the default branch. */
	private static String branchOf(Request request) {
		String commit = request.param("t");
		return commit == null ? null : StandInFormats.branchOfCommit(commit);
	}

	/** Whether the project is known. */
	private boolean knownProject(String project) {
		return project != null && data.getProject(project) != null;
	}

	/** A JSON answer. */
	private static Answer json(Object value) {
		return new Answer(200, JSON, StandInFormats.toJson(value));
	}

	/** An XML answer. */
	private static Answer xml(Object value) {
		return new Answer(200, XML, StandInFormats.toXml(value));
	}

	/** A text answer. */
	private static Answer text(String value) {
		return new Answer(200, TEXT, value);
	}

	/** The 404 answer. */
	private static Answer notFound() {
		return new Answer(404, TEXT, "Not found");
	}
}
