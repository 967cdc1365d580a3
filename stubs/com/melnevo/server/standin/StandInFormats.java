// Stand-in for the Melnevo analysis server: its data turned into the project's data classes and back.
package com.melnevo.server.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.index.findings.calculation.FindingsWithCount;
import com.melnevo.server.standin.StandInData.Commit;
import com.melnevo.server.standin.StandInData.Finding;
import com.melnevo.server.standin.StandInData.Location;
import com.melnevo.service.testimpact.prioritization.PrioritizableTest;

import eu.galriro.check.framework.scanner.ELanguage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.engine.commons.util.JsonUtils;
import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.engine.index.baseline.BaselineInfo;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.index.shared.PreCommitUploadData;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.findings.FindingBlacklistRequestBody;
import org.solmerio.engine.service.shared.XmlSerializationUtils;
import org.solmerio.engine.service.shared.data.BranchesInfo;
import org.solmerio.engine.service.shared.data.PreCommitServerLimits;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.engine.service.shared.data.ServiceApiInfo;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.lib.commons.assessment.ETrafficLightColor;
import org.solmerio.lib.commons.version.Version;

/**
 * Builds the project's own data classes from the stand-in's data and reads the clients' request bodies, with the
 * project's {@link JsonUtils} and {@link XmlSerializationUtils}, so that the clients read exactly what is written.
 */
public final class StandInFormats {

	/** Reader of request bodies whose data class has no getter for the part needed. */
	private static final ObjectMapper TREE_READER = new ObjectMapper();

	/** The files of an upload: changed paths with their content, and deleted paths. */
	public record Upload(Map<String, String> changed, Set<String> deleted) {
	}

	/** Not instantiated. */
	private StandInFormats() {
	}

	/** The JSON form. */
	public static String toJson(Object value) {
		return JsonUtils.serializeToJSON(value);
	}

	/** The XML form. */
	public static String toXml(Object value) {
		return XmlSerializationUtils.serializeToXML(value);
	}

	/** The 6.x API version info: the stand-in speaks 6.0. */
	public static com.melnevo.commons.ServiceApiInfo serviceApiInfo() {
		return new com.melnevo.commons.ServiceApiInfo(new Version(6, 0), new Version(6, 0), null);
	}

	/** The legacy API version info. */
	public static ServiceApiInfo legacyServiceApiInfo(int apiVersion) {
		return new ServiceApiInfo(apiVersion);
	}

	/** The pre-commit limits. */
	public static PreCommitServerLimits limits(JsonNode limits) {
		return new PreCommitServerLimits(limits.path("fileSizeLimitInBytes").asLong(Long.MAX_VALUE),
				limits.path("fileCountLimit").asInt(Integer.MAX_VALUE));
	}

	/** A finding as the clients read it: a text region with its siblings. */
	public static TrackedFinding finding(Finding finding, Map<String, String> files) {
		List<ElementLocation> siblings = new ArrayList<>();
		if (finding.siblings() != null) {
			finding.siblings().forEach(sibling -> siblings.add(location(sibling, files)));
		}
		Commit birth = finding.birth();
		return new TrackedFinding(finding.id(), finding.group(), finding.category(), finding.message(),
				location(finding.location(), files), ETrafficLightColor.valueOf(finding.assessment()),
				birth == null ? null : commit(birth), siblings);
	}

	/** A line region, with the offsets of its first and last character in the branch's file (0 if unknown). */
	private static TextRegionLocation location(Location location, Map<String, String> files) {
		String text = files.getOrDefault(location.path(), "");
		return new TextRegionLocation(location.path(), lineStart(text, location.startLine()),
				Math.max(0, lineStart(text, location.endLine() + 1) - 2), location.startLine(), location.endLine());
	}

	/** The offset at which the 1-based line starts in the text (the text's length past its end). */
	private static int lineStart(String text, int line) {
		int offset = 0;
		for (int i = 1; i < line && offset < text.length(); i++) {
			int next = text.indexOf('\n', offset);
			offset = next < 0 ? text.length() : next + 1;
		}
		return offset;
	}

	/** A commit. */
	private static CommitDescriptor commit(Commit commit) {
		return new CommitDescriptor(commit.branchName(), commit.timestamp());
	}

	/** The findings list of the 6.x API, with the total count. */
	public static FindingsWithCount findingsWithCount(List<Finding> findings, Map<String, String> files) {
		return new FindingsWithCount(findingList(findings, files), findings.size(), 0, 0);
	}

	/** The findings list of the legacy API. */
	public static ArrayList<TrackedFinding> findingList(List<Finding> findings, Map<String, String> files) {
		ArrayList<TrackedFinding> result = new ArrayList<>();
		findings.forEach(finding -> result.add(finding(finding, files)));
		return result;
	}

	/** The pre-commit result. */
	public static FindingDelta delta(StandInData.Delta delta) {
		return new FindingDelta(findingList(delta.added(), Map.of()), findingList(delta.inChangedCode(), Map.of()),
				findingList(delta.removed(), Map.of()));
	}

	/** The ids of the findings that a 6.x blacklisting request names. */
	public static List<String> blacklistedIds(String body) throws IOException, SolmeRioException {
		JsonUtils.deserializeFromJson(body, FindingBlacklistRequestBody.class);
		List<String> ids = new ArrayList<>();
		TREE_READER.readTree(body).path("findingIds").forEach(id -> ids.add(id.asText()));
		return ids;
	}

	/** The files of a pre-commit upload. */
	public static Upload upload(String body) throws SolmeRioException {
		PreCommitUploadData data = JsonUtils.deserializeFromJson(body, PreCommitUploadData.class);
		return new Upload(data.getUniformPathToContentMap(), data.getDeletedUniformPaths());
	}

	/** The paths posted to the 6.x auto prefix mappings (a JSON array). */
	public static String[] pathArray(String body) throws SolmeRioException {
		return JsonUtils.deserializeFromJson(body, String[].class);
	}

	/** The paths posted to the legacy project mappings (one JSON string of comma-joined paths). */
	public static String pathString(String body) throws SolmeRioException {
		return JsonUtils.deserializeFromJson(body, String.class);
	}

	/** Prefix mappings {@code from -> to} of the project. */
	public static ProjectMapping[] mappings(String projectId, Collection<StandInData.Mapping> mappings) {
		return mappings.stream()
				.map(mapping -> new ProjectMapping(mapping.from(), mapping.to(), projectId, mapping.fullPath()))
				.toArray(ProjectMapping[]::new);
	}

	/** The project's languages. */
	public static ELanguage[] languages(StandInData.ProjectInfo info) {
		return info.languages().stream().map(ELanguage::valueOf).toArray(ELanguage[]::new);
	}

	/** Commits of a revision (none for an unknown one). */
	public static CommitDescriptor[] commits(List<Commit> commits) {
		return commits == null ? new CommitDescriptor[0]
				: commits.stream().map(StandInFormats::commit).toArray(CommitDescriptor[]::new);
	}

	/** The branches info. */
	public static BranchesInfo branches(Set<String> names, String defaultBranch) {
		return new BranchesInfo(names, defaultBranch);
	}

	/** The line coverage of a file. */
	public static LineCoverageInfo coverage(StandInData.Coverage coverage, long timestamp) {
		return new LineCoverageInfo(timestamp, coverage.fully(), coverage.partially(), coverage.uncovered());
	}

	/** The baselines. */
	public static BaselineInfo[] baselines(List<StandInData.Baseline> baselines) {
		return baselines.stream().map(baseline -> new BaselineInfo(baseline.name(), baseline.description(),
				baseline.timestamp())).toArray(BaselineInfo[]::new);
	}

	/** The impacted tests of the data, those of the given partitions only if any are given. */
	public static PrioritizableTest[] impactedTests(List<JsonNode> tests, List<String> partitions)
			throws IOException, SolmeRioException {
		PrioritizableTest[] all = JsonUtils.deserializeFromJson(TREE_READER.writeValueAsString(tests),
				PrioritizableTest[].class);
		return Arrays.stream(all).filter(test -> partitions.isEmpty() || partitions.contains(test.getPartition()))
				.toArray(PrioritizableTest[]::new);
	}

	/** The branch of a commit in the service call format ({@code branch:time} or {@code time}), or null. */
	public static String branchOfCommit(String commit) {
		int colon = commit.lastIndexOf(':');
		return colon < 0 ? null : commit.substring(0, colon);
	}
}
