// Stand-in for the Melnevo analysis server: its data folder, its state and the rules it answers by.
package com.melnevo.server.standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The stand-in server's data: projects read from a data folder, plus what clients flagged and uploaded (kept in
 * memory, so the data folder is never changed).
 * <p>
 * Layout: {@code server.json} (optional {@code users} name to access token, {@code preCommitLimits}); one folder per
 * project with {@code project.json} ({@link ProjectInfo}) and {@code branches/<branch>/} holding {@code files/}
 * (the files at the head of the branch, paths relative to it are the uniform paths), {@code findings.json} (a list
 * of {@link Finding}) and {@code coverage.json} (uniform path to {@link Coverage}); the JSON forms are those of the
 * records below.
 */
public class StandInData {

	/** Prefix of a user's pre-commit branch. */
	public static final String PRE_COMMIT_PREFIX = "__precommit__";

	/** Reader of the data folder's own JSON files. */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** A commit: branch and timestamp in ms. */
	public record Commit(String branchName, long timestamp) {
	}

	/** A region of lines (1-based, inclusive) in a file. */
	public record Location(String path, int startLine, int endLine) {
	}

	/** A finding as the data folder holds it. */
	public record Finding(String id, String assessment, String group, String category, String message,
			Location location, Commit birth, List<Location> siblings) {
	}

	/** Line coverage of one file. */
	public record Coverage(List<Integer> fully, List<Integer> partially, List<Integer> uncovered) {
	}

	/** A baseline of a project. */
	public record Baseline(String name, String description, long timestamp) {
	}

	/**
	 * The project-wide settings of {@code project.json}: revisions map to their commits, impacted tests are in the
	 * JSON form of {@code PrioritizableTest}.
	 */
	public record ProjectInfo(String defaultBranch, long headTimestamp, List<String> languages,
			List<String> fileExtensions, List<Baseline> baselines, Map<String, List<Commit>> revisions,
			List<JsonNode> impactedTests) {
	}

	/** A prefix mapping {@code from -> to} and the path of the project file it was worked out from. */
	public record Mapping(String from, String to, String fullPath) {
	}

	/** The head of one branch: files, findings and coverage. */
	public record Branch(Map<String, String> files, List<Finding> findings, Map<String, Coverage> coverage) {
	}

	/** A project: its settings and its branches by name. */
	public record Project(ProjectInfo info, Map<String, Branch> branches) {
	}

	/** The result of a pre-commit analysis. */
	public record Delta(List<Finding> added, List<Finding> inChangedCode, List<Finding> removed) {
	}

	/** A user's pre-commit upload: its base branch, the branch it makes and the result requests so far. */
	private static final class Upload {

		/** The branch the upload was made against. */
		private final String baseBranch;

		/** Head of the pre-commit branch: the base branch with the upload applied. */
		private final Branch branch;

		/** The analysis result. */
		private final Delta delta;

		/** Whether the result was asked for once (the first request answers "not ready"). */
		private boolean asked;

		/** Constructor. */
		private Upload(String baseBranch, Branch branch, Delta delta) {
			this.baseBranch = baseBranch;
			this.branch = branch;
			this.delta = delta;
		}
	}

	/** Projects by id. */
	private final Map<String, Project> projects = new TreeMap<>();

	/** Users and their access tokens; empty if any user is let in. */
	private final Map<String, String> users;

	/** The pre-commit limits: {@code fileSizeLimitInBytes} and {@code fileCountLimit}, or null. */
	private final JsonNode preCommitLimits;

	/** Ids of flagged findings by project and branch ({@code project + "\n" + branch}). */
	private final Map<String, Set<String>> blacklist = new ConcurrentHashMap<>();

	/** Pre-commit uploads by project and pre-commit branch ({@code project + "\n" + branch}). */
	private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

	/** Reads the data folder. */
	public StandInData(Path folder) throws IOException {
		JsonNode server = readJson(folder.resolve("server.json"));
		users = server.has("users")
				? MAPPER.convertValue(server.get("users"), new TypeReference<TreeMap<String, String>>() {
				})
				: Map.of();
		preCommitLimits = server.get("preCommitLimits");
		try (Stream<Path> children = Files.list(folder)) {
			for (Path projectFolder : children.filter(p -> Files.exists(p.resolve("project.json"))).toList()) {
				projects.put(projectFolder.getFileName().toString(), readProject(projectFolder));
			}
		}
	}

	/** Reads one project folder. */
	private static Project readProject(Path folder) throws IOException {
		ProjectInfo info = MAPPER.treeToValue(readJson(folder.resolve("project.json")), ProjectInfo.class);
		Map<String, Branch> branches = new TreeMap<>();
		try (Stream<Path> children = Files.list(folder.resolve("branches"))) {
			for (Path branchFolder : children.filter(Files::isDirectory).toList()) {
				Map<String, String> files = new TreeMap<>();
				Path fileRoot = branchFolder.resolve("files");
				if (Files.isDirectory(fileRoot)) {
					try (Stream<Path> walk = Files.walk(fileRoot)) {
						for (Path file : walk.filter(Files::isRegularFile).toList()) {
							files.put(fileRoot.relativize(file).toString().replace('\\', '/'),
									Files.readString(file, StandardCharsets.UTF_8));
						}
					}
				}
				List<Finding> findings = Arrays.asList(
						MAPPER.treeToValue(readJson(branchFolder.resolve("findings.json"), "[]"), Finding[].class));
				Map<String, Coverage> coverage = MAPPER.convertValue(readJson(branchFolder.resolve("coverage.json")),
						MAPPER.getTypeFactory().constructMapType(TreeMap.class, String.class, Coverage.class));
				branches.put(branchFolder.getFileName().toString(), new Branch(files, findings, coverage));
			}
		}
		return new Project(info, branches);
	}

	/** Reads a JSON file, or an empty object if it is missing. */
	private static JsonNode readJson(Path file) throws IOException {
		return readJson(file, "{}");
	}

	/** Reads a JSON file, or the given JSON if it is missing. */
	private static JsonNode readJson(Path file, String fallback) throws IOException {
		return MAPPER.readTree(Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : fallback);
	}

	/** Whether the user may come in: any user if the data names none, else the user's token must match. */
	public boolean isAllowed(String user, String token) {
		return users.isEmpty() || (user != null && users.containsKey(user) && users.get(user).equals(token));
	}

	/** The pre-commit limits, or null if the server has none. */
	public JsonNode getPreCommitLimits() {
		return preCommitLimits;
	}

	/** The ids of all projects. */
	public Set<String> getProjectIds() {
		return projects.keySet();
	}

	/** The project of the id, or null. */
	public Project getProject(String projectId) {
		return projects.get(projectId);
	}

	/** The pre-commit branch of a user. */
	public static String preCommitBranch(String user) {
		return PRE_COMMIT_PREFIX + user.toLowerCase(Locale.ROOT);
	}

	/**
	 * The head of a branch of the project: a data branch, or a pre-commit branch (with its upload applied, or the
	 * default branch while nothing was uploaded); null if unknown (null or empty: the default branch).
	 */
	public Branch getBranch(String projectId, String branchName) {
		Project project = projects.get(projectId);
		if (project == null) {
			return null;
		}
		if (branchName == null || branchName.isEmpty()) {
			branchName = project.info().defaultBranch();
		}
		if (branchName.startsWith(PRE_COMMIT_PREFIX)) {
			Upload upload = uploads.get(projectId + "\n" + branchName);
			return upload != null ? upload.branch : project.branches().get(project.info().defaultBranch());
		}
		return project.branches().get(branchName);
	}

	/**
	 * The findings at the head of a branch under the path (the path alone if not recursive, the whole project for
	 * an empty path), without those flagged on the branch (and, on a pre-commit branch, on its base branch).
	 */
	public List<Finding> getFindings(String projectId, String branchName, String path, boolean recursive) {
		Branch branch = getBranch(projectId, branchName);
		if (branch == null) {
			return null;
		}
		String resolved = resolveBranchName(projectId, branchName);
		Set<String> hidden = new HashSet<>(blacklist.getOrDefault(projectId + "\n" + resolved, Set.of()));
		if (resolved.startsWith(PRE_COMMIT_PREFIX)) {
			Upload upload = uploads.get(projectId + "\n" + resolved);
			String base = upload != null ? upload.baseBranch : resolveBranchName(projectId, null);
			hidden.addAll(blacklist.getOrDefault(projectId + "\n" + base, Set.of()));
		}
		String folder = path == null || path.isEmpty() ? "" : path.replaceAll("/+$", "") + "/";
		return branch.findings().stream().filter(finding -> !hidden.contains(finding.id())).filter(finding -> {
			String findingPath = finding.location().path();
			return (recursive && findingPath.startsWith(folder)) || findingPath.equals(path);
		}).toList();
	}

	/** The branch name with null or empty resolved to the project's default branch. */
	private String resolveBranchName(String projectId, String branchName) {
		if (branchName == null || branchName.isEmpty()) {
			return projects.get(projectId).info().defaultBranch();
		}
		return branchName;
	}

	/** Flags findings on a branch so that later findings lists there leave them out. */
	public void addToBlacklist(String projectId, String branchName, List<String> findingIds) {
		blacklist.computeIfAbsent(projectId + "\n" + resolveBranchName(projectId, branchName),
				key -> ConcurrentHashMap.newKeySet()).addAll(findingIds);
	}

	/**
	 * Prefix mappings from local project-relative paths to the project's paths: each local path is matched with the
	 * project file sharing the longest trailing run of path segments (at least the file name); what stands before
	 * that run on both sides makes a mapping {@code from -> to}, each ending with {@code /} unless empty, with the
	 * path of the matched project file.
	 */
	public Collection<Mapping> calculateMappings(String projectId, String branchName, List<String> localPaths) {
		Branch branch = getBranch(projectId, branchName);
		Map<String, Mapping> mappings = new LinkedHashMap<>();
		if (branch == null) {
			return mappings.values();
		}
		for (String localPath : localPaths) {
			List<String> local = segments(localPath);
			int best = 0;
			String bestServer = null;
			for (String serverPath : branch.files().keySet()) {
				List<String> server = segments(serverPath);
				int common = 0;
				while (common < local.size() && common < server.size() && local.get(local.size() - 1 - common)
						.equals(server.get(server.size() - 1 - common))) {
					common++;
				}
				if (common > best) {
					best = common;
					bestServer = serverPath;
				}
			}
			if (bestServer != null) {
				mappings.putIfAbsent(prefix(local, best),
						new Mapping(prefix(local, best), prefix(segments(bestServer), best), bestServer));
			}
		}
		return mappings.values();
	}

	/** The non-empty segments of a path. */
	private static List<String> segments(String path) {
		return Arrays.stream(path.replace('\\', '/').split("/")).filter(s -> !s.isEmpty()).toList();
	}

	/** The segments before the last {@code cut} ones, joined and ending with {@code /} unless empty. */
	private static String prefix(List<String> segments, int cut) {
		List<String> head = segments.subList(0, segments.size() - cut);
		return head.isEmpty() ? "" : String.join("/", head) + "/";
	}

	/**
	 * Stores a user's upload against a base branch as the user's pre-commit branch and works out its result: the
	 * base branch's findings (not flagged) in changed or deleted files are kept (moved to where their lines now
	 * stand; in changed code if they overlap the changed lines or span deleted ones) or removed (their lines are
	 * gone); lines in changed code that equal the lines of any finding of the base branch give new findings of the
	 * same kind. Lines are compared without white space and with literals made alike. Returns the pre-commit branch.
	 */
	public String upload(String projectId, String user, String baseBranchName, Map<String, String> changed,
			Set<String> deleted, long timestamp) {
		String preCommitBranch = preCommitBranch(user);
		Branch base = getBranch(projectId, baseBranchName);
		Commit birth = new Commit(preCommitBranch, timestamp);
		Map<String, String> files = new TreeMap<>(base.files());
		files.keySet().removeAll(deleted);
		files.putAll(changed);

		List<Finding> added = new ArrayList<>();
		List<Finding> inChangedCode = new ArrayList<>();
		List<Finding> removed = new ArrayList<>();
		List<Finding> findings = new ArrayList<>();
		List<Finding> baseFindings = getFindings(projectId, baseBranchName, "", true);
		Map<String, List<Finding>> basePerPath = baseFindings.stream()
				.collect(Collectors.groupingBy(finding -> finding.location().path()));
		for (Finding finding : baseFindings) {
			String path = finding.location().path();
			if (deleted.contains(path)) {
				removed.add(finding);
			} else if (!changed.containsKey(path)) {
				findings.add(finding);
			}
		}
		for (Map.Entry<String, String> entry : changed.entrySet()) {
			analyzeChangedFile(entry.getKey(), base, entry.getValue(),
					basePerPath.getOrDefault(entry.getKey(), List.of()), birth, findings, added, inChangedCode,
					removed);
		}
		Branch branch = new Branch(files, findings, base.coverage());
		uploads.put(projectId + "\n" + preCommitBranch,
				new Upload(resolveBranchName(projectId, baseBranchName), branch,
						new Delta(added, inChangedCode, removed)));
		return preCommitBranch;
	}

	/** Works out the findings of one changed file (see {@link #upload}). */
	private static void analyzeChangedFile(String path, Branch base, String content, List<Finding> baseFindings,
			Commit birth, List<Finding> findings, List<Finding> added, List<Finding> inChangedCode,
			List<Finding> removed) {
		List<String> oldLines = normalizedLines(base.files().getOrDefault(path, ""));
		List<String> newLines = normalizedLines(content);
		int prefix = 0;
		while (prefix < oldLines.size() && prefix < newLines.size()
				&& oldLines.get(prefix).equals(newLines.get(prefix))) {
			prefix++;
		}
		int suffix = 0;
		while (suffix < oldLines.size() - prefix && suffix < newLines.size() - prefix && oldLines
				.get(oldLines.size() - 1 - suffix).equals(newLines.get(newLines.size() - 1 - suffix))) {
			suffix++;
		}
		// changed lines of the new text, 1-based inclusive (start = end + 1 after the spot where lines were deleted)
		int changedStart = prefix + 1;
		int changedEnd = newLines.size() - suffix;

		Set<Integer> taken = new HashSet<>();
		for (Finding finding : baseFindings) {
			List<String> snippet = snippet(base, finding.location());
			int start = nearestOccurrence(newLines, snippet, finding.location().startLine(), taken);
			if (start < 0) {
				removed.add(finding);
				continue;
			}
			taken.add(start);
			int end = start + snippet.size() - 1;
			Finding moved = new Finding(finding.id(), finding.assessment(), finding.group(), finding.category(),
					finding.message(), new Location(path, start, end), finding.birth(), finding.siblings());
			findings.add(moved);
			if (start <= changedEnd && end >= changedStart) {
				inChangedCode.add(moved);
			}
		}

		Set<String> kinds = new HashSet<>();
		for (Finding template : base.findings()) {
			List<String> snippet = snippet(base, template.location());
			if (!kinds.add(template.group() + "\n" + template.category() + "\n" + template.message() + "\n"
					+ snippet)) {
				continue;
			}
			for (int start = 1; start + snippet.size() - 1 <= newLines.size(); start++) {
				int end = start + snippet.size() - 1;
				if (!taken.contains(start) && start <= changedEnd && end >= changedStart
						&& matches(newLines, snippet, start)) {
					taken.add(start);
					Finding finding = new Finding(template.id() + "-" + Integer.toHexString(path.hashCode()) + "-"
							+ start, template.assessment(), template.group(), template.category(),
							template.message(), new Location(path, start, end), birth, List.of());
					findings.add(finding);
					added.add(finding);
				}
			}
		}
	}

	/** The normalized lines of a finding's region in the base branch (empty if it has no text there). */
	private static List<String> snippet(Branch base, Location location) {
		List<String> lines = normalizedLines(base.files().getOrDefault(location.path(), ""));
		if (location.startLine() < 1 || location.endLine() > lines.size()
				|| location.startLine() > location.endLine()) {
			return List.of();
		}
		List<String> snippet = lines.subList(location.startLine() - 1, location.endLine());
		return snippet.stream().allMatch(String::isEmpty) ? List.of() : snippet;
	}

	/** The start line of the snippet's occurrence nearest to the line, not yet taken; -1 if none. */
	private static int nearestOccurrence(List<String> lines, List<String> snippet, int line, Set<Integer> taken) {
		int best = -1;
		for (int start = 1; !snippet.isEmpty() && start + snippet.size() - 1 <= lines.size(); start++) {
			if (!taken.contains(start) && matches(lines, snippet, start)
					&& (best < 0 || Math.abs(start - line) < Math.abs(best - line))) {
				best = start;
			}
		}
		return best;
	}

	/** Whether the snippet (non-empty) stands in the lines at the 1-based start line. */
	private static boolean matches(List<String> lines, List<String> snippet, int start) {
		return !snippet.isEmpty() && lines.subList(start - 1, start - 1 + snippet.size()).equals(snippet);
	}

	/** The lines of a text, each without white space and with string and number literals made alike. */
	private static List<String> normalizedLines(String text) {
		return text.lines().map(line -> line.replaceAll("\"(\\\\.|[^\"\\\\])*\"", "\"\"")
				.replaceAll("\\b\\d+(\\.\\d+)?\\b", "0").replaceAll("\\s+", "")).toList();
	}

	/**
	 * The result of the user's last upload to the project: null if there is none, and the first time it is asked for
	 * (not ready yet).
	 */
	public Delta getDelta(String projectId, String user) {
		Upload upload = uploads.get(projectId + "\n" + preCommitBranch(user));
		if (upload == null) {
			return null;
		}
		synchronized (upload) {
			if (!upload.asked) {
				upload.asked = true;
				return null;
			}
		}
		return upload.delta;
	}

	/** The names of the project's branches, with the pre-commit branches made by uploads. */
	public Set<String> getBranchNames(String projectId) {
		Set<String> names = new LinkedHashSet<>(projects.get(projectId).branches().keySet());
		uploads.keySet().stream().filter(key -> key.startsWith(projectId + "\n"))
				.forEach(key -> names.add(key.substring(projectId.length() + 1)));
		return names;
	}
}
