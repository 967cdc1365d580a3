package com.melnevo.ide.commons;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melnevo.ide.commons.client.services.impl.MelnevoConnectorService;
import com.melnevo.ide.commons.findings.services.impl.FindingsCacheService;
import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.mappings.services.IPrefixMappingService;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.notification.services.impl.NotificationServiceBase;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.plugin.services.IWebBrowserService;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.services.impl.PreCommitResultsStore;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.CachingMelnevoServerManager;
import com.melnevo.ide.commons.servers.services.MelnevoServerManagerBase;
import com.melnevo.ide.commons.servers.services.impl.ServerStateBroadcastService;
import com.melnevo.ide.commons.vcs.services.impl.GenericCheckoutFactory;
import com.melnevo.server.standin.StandInServer;

import eu.galriro.check.framework.scanner.ELanguage;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;

/**
 * The caller of the IDE core in the tests, as an IDE front end would be: its projects and files, its settings, its
 * notifications and browser, and the service registry; against the stand-in server on a loopback port and a Git
 * repository whose project {@code shop-core} holds the files of the server's branch {@code main}.
 */
final class CoreCaller implements AutoCloseable {

	/** The server's name in the caller's server list. */
	static final String SERVER = "standin";

	/** The Melnevo project. */
	static final String PROJECT = "shop";

	/** The running stand-in server. */
	final StandInServer server;

	/** The server details handed to the core. */
	final NamedServerDetails serverDetails;

	/** The Git working tree. */
	final Path repository;

	/** The IDE project {@code shop-core} inside the working tree. */
	final Project project;

	/** The SHA-1 of the commit of the server's {@code main} files. */
	final String baseRevision;

	/** The settings of the project. */
	final IDEProjectSettings settings = new IDEProjectSettings();

	/** What the core told the user. */
	final List<String> messages = new ArrayList<>();

	/** What the core opened in the browser. */
	final List<URI> openedUris = new ArrayList<>();

	/** The registry with the core services and the caller's services. */
	final ServiceRegistry registry = new ServiceRegistry();

	/** Sets up the repository, a copy of the server data that knows its commit, the server and the registry. */
	CoreCaller(Path temp, String user, String token) throws IOException, GitAPIException {
		Path data = temp.resolve("data");
		copy(StandInServer.DEFAULT_DATA, data);
		repository = temp.resolve("repo");
		copy(data.resolve("shop/branches/main/files"), repository);
		try (Git git = Git.init().setDirectory(repository.toFile()).setInitialBranch("main").call()) {
			git.add().addFilepattern(".").call();
			baseRevision = git.commit().setMessage("base").setAuthor("a", "a@b.c").setCommitter("a", "a@b.c")
					.setSign(false).call().getName();
		}
		ObjectMapper mapper = new ObjectMapper();
		Path projectJson = data.resolve("shop/project.json");
		ObjectNode info = (ObjectNode) mapper.readTree(projectJson.toFile());
		((ObjectNode) info.get("revisions")).putArray(baseRevision).addObject().put("branchName", "main")
				.put("timestamp", info.get("headTimestamp").asLong());
		mapper.writeValue(projectJson.toFile(), info);

		server = new StandInServer(data, 0);
		serverDetails = new NamedServerDetails(SERVER, "http://127.0.0.1:" + server.start(0) + "/", user, token);
		project = new Project(repository.resolve("shop-core"));
		settings.setMelnevoEnabled(true);
		settings.setMelnevoServer(SERVER);
		settings.setMelnevoProject(PROJECT);
		settings.addMapping(new PrefixMapping("", "shop-core"));

		ServerStateBroadcastService broadcast = new ServerStateBroadcastService();
		FindingsCacheService findingsCache = new FindingsCacheService();
		registry.registerService(broadcast);
		registry.registerService(new MelnevoConnectorService(broadcast));
		registry.registerService(findingsCache);
		registry.registerService(new PreCommitResultsStore(findingsCache));
		registry.registerService(new GenericCheckoutFactory());
		registry.registerService(new CachingMelnevoServerManager(new Servers(serverDetails)));
		registry.registerService(new Settings());
		registry.registerService(new Notifications());
		registry.registerService(new Resolution());
		registry.registerService((IWebBrowserService) openedUris::add);
		registry.registerService(new SourceFiles());
	}

	/** Returns the file of the project at the path relative to the project. */
	Resource file(String relativePath) {
		return new Resource(project, project.root.resolve(relativePath));
	}

	/** Stages all changes of the working tree. */
	void stage() throws IOException, GitAPIException {
		try (Git git = Git.open(repository.toFile())) {
			git.add().addFilepattern(".").call();
			git.add().setUpdate(true).addFilepattern(".").call();
		}
	}

	/** Commits all changes of the working tree and returns the commit's SHA-1. */
	String commit(String message) throws IOException, GitAPIException {
		stage();
		try (Git git = Git.open(repository.toFile())) {
			return git.commit().setMessage(message).setAuthor("a", "a@b.c").setCommitter("a", "a@b.c").setSign(false)
					.call().getName();
		}
	}

	@Override
	public void close() {
		server.stop();
	}

	/** Copies a folder tree. */
	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, to.resolve(from.relativize(path).toString()));
			}
		}
	}

	/** The caller's IDE project: a folder. */
	static final class Project implements IIDEProject {

		/** The root folder. */
		final Path root;

		/** Constructor. */
		Project(Path root) {
			this.root = root;
		}

		@Override
		public IPhysicalResource getRootDirectory() {
			return new Resource(this, root);
		}

		@Override
		public Object getProject() {
			return root;
		}
	}

	/** The caller's file or folder. */
	static final class Resource implements IPhysicalResource {

		/** The project, or null. */
		private final Project project;

		/** The path in the file system. */
		private final Path path;

		/** Constructor. */
		Resource(Project project, Path path) {
			this.project = project;
			this.path = path;
		}

		@Override
		public String getPath() {
			return path.toString();
		}

		@Override
		public String getName() {
			return path.getFileName().toString();
		}

		@Override
		public Optional<IIDEProject> getIDEProject() {
			return Optional.ofNullable(project);
		}

		@Override
		public boolean isFolder() {
			return Files.isDirectory(path);
		}

		@Override
		public ResourceReference toReference() {
			URI uri = path.toUri();
			return isFolder() ? ResourceReference.forFolder(uri) : ResourceReference.forFile(uri);
		}
	}

	/** The caller's server list. */
	private static final class Servers extends MelnevoServerManagerBase {

		/** The servers. */
		private final List<NamedServerDetails> servers = new ArrayList<>();

		/** Constructor. */
		Servers(NamedServerDetails server) {
			servers.add(server);
		}

		@Override
		public Collection<NamedServerDetails> getServers() {
			return servers;
		}

		@Override
		protected boolean doSetServers(Collection<NamedServerDetails> newServers) {
			servers.clear();
			servers.addAll(newServers);
			return true;
		}
	}

	/** The caller's project settings. */
	private final class Settings implements IIDEProjectSettingsService {

		@Override
		public IDEProjectSettings getSettings(IIDEProject ideProject) {
			return settings;
		}

		@Override
		public void updateSettings(IIDEProject ideProject, IDEProjectSettings newSettings) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Optional<MappedResource> getMappedResource(IPhysicalResource resource) {
			return resource.getIDEProject().flatMap(ideProject -> IIDEProjectSettingsService.getMappedResource(
					resource.toReference(), ideProject.getRootDirectory().toReference(), settings));
		}
	}

	/** The caller's notifications: recorded. */
	private final class Notifications extends NotificationServiceBase {

		@Override
		public void showConnectionError(String message) {
			messages.add("connection error: " + message);
		}

		@Override
		public void reportUserFriendlyError(String message) {
			messages.add("error: " + message);
		}

		@Override
		public void reportUserFriendlyWarning(String message) {
			messages.add("warning: " + message);
		}

		@Override
		public void reportUserFriendlyInfo(String message) {
			messages.add("info: " + message);
		}

		@Override
		public void showPreCommitResultsAvailableInfo(TargetSlot slot, Collection<FindingUpdate> updates) {
			messages.add("pre-commit: " + String.join(" ", INotificationService.summarize(updates)));
		}

		@Override
		protected void showResourceOutsideMappingRootWarning(ResourceReference resource) {
			messages.add("outside mapping root");
		}

		@Override
		protected void showNoServersConfiguredWarning() {
			messages.add("no servers");
		}

		@Override
		protected void showMappingRootNotConfiguredWarning(ResourceReference mappingRoot) {
			messages.add("not configured");
		}

		@Override
		protected void showNoMelnevoServerWarning(ResourceReference mappingRoot) {
			messages.add("no server");
		}

		@Override
		protected void showNoMelnevoProjectWarning(ResourceReference mappingRoot) {
			messages.add("no project");
		}

		@Override
		protected void showMelnevoServerUnknownWarning(ResourceReference resource, String context) {
			messages.add("server unknown: " + context);
		}

		@Override
		protected void showNoMappingFoundWarning(ResourceReference resource, ResourceReference mappingRoot) {
			messages.add("no mapping");
		}
	}

	/** The caller's file access. */
	private final class Resolution implements IResourceResolutionService {

		@Override
		public Optional<IIDEProject> getContainingProject(ResourceReference resource) {
			return resource.isAtOrBelow(project.getRootDirectory().toReference()) ? Optional.of(project)
					: Optional.empty();
		}

		@Override
		public Optional<String> readContents(ResourceReference resource) {
			try {
				return Optional.of(Files.readString(resource.toPath()));
			} catch (IOException e) {
				return Optional.empty();
			}
		}

		@Override
		public long determineSize(ResourceReference resource) {
			try {
				return Files.size(resource.toPath());
			} catch (IOException e) {
				return -1;
			}
		}
	}

	/** The caller's source-file listing: the project's files with the extensions of the languages. */
	private final class SourceFiles implements IPrefixMappingService {

		@Override
		public List<IPhysicalResource> getIDESourceFiles(IIDEProject ideProject, Set<ELanguage> languages) {
			try (Stream<Path> paths = Files.walk(project.root)) {
				return paths.filter(path -> languages.contains(ELanguage.JAVA) && path.toString().endsWith(".java"))
						.map(path -> (IPhysicalResource) new Resource(project, path)).collect(Collectors.toList());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
