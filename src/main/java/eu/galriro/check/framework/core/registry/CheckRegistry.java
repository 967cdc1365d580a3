package eu.galriro.check.framework.core.registry;

import com.melnevo.commons.annotation.ClassIndexUtils;

import eu.galriro.check.framework.core.Check;
import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.CheckInfo;
import eu.galriro.check.framework.core.CheckInstance;
import eu.galriro.check.framework.core.ECheckParameter;
import eu.galriro.check.framework.core.phase.IGlobalExtractionPhase;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.shallowparser.ShallowParserFactory;
import eu.galriro.check.util.clang.ClangUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.filesystem.ClassPathUtils;
import org.solmerio.lib.commons.filesystem.FileSystemUtils;

/** Singleton class for creating/registering Checks and loading all custom Checks. */
public class CheckRegistry {

	private static final Logger LOGGER = LogManager.getLogger();

	private static CheckRegistry instance = null;

	private final Map<String, CheckInfo> checksInfo;
	private final Map<String, Class<? extends IGlobalExtractionPhase<?, ?>>> checkPhases;

	/** Constructor */
	CheckRegistry() {
		checksInfo = new HashMap<>();
		checkPhases = new HashMap<>();
	}

	/** Returns the singleton instance of the registry. */
	public static synchronized CheckRegistry getInstance() {
		if (instance == null) {
			instance = new CheckRegistry();
		}
		return instance;
	}

	/** Loads all {@link Check}-annotated classes in the given package and registers them. */
	public void registerChecksByServiceLoader(String fullPackageName) {
		Iterable<Class<?>> annotatedClasses = ClassIndexUtils.getAnnotated(Check.class);

		for (Class<?> annotatedClass : annotatedClasses) {
			try {
				String annotatedCheckPackageName = annotatedClass.getPackage().getName();
				if (annotatedCheckPackageName.startsWith(fullPackageName)) {
					loadCheckFromClass(annotatedClass);
				}
			} catch (NoClassDefFoundError | IOException e) {
				LOGGER.error("Failed to load check from class: " + annotatedClass, e);
			}
		}
	}

	/**
	 * Looks for classes loadable by the current class loader in the given directory and loads any checks found in any of
	 * these classes.
	 */
	public void registerChecksFromClasspathDirectory(File classesDirectory) {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		try {
			registerChecksFromClasspathDirectory(classesDirectory, classLoader);
		} catch (IOException e) {
			LOGGER.error("Failed to load checks directory: " + classesDirectory, e);
		}
	}

	/** Same as {@link #registerChecksFromClasspathDirectory(File)} but with a custom class loader. */
	private void registerChecksFromClasspathDirectory(File classesDirectory, ClassLoader classLoader)
			throws IOException {
		List<String> classNames = ClassPathUtils.getClassNames(classesDirectory);
		for (String className : classNames) {
			try {
				loadCheckFromClass(classLoader.loadClass(className));
			} catch (ClassNotFoundException | NoClassDefFoundError e) {
				LOGGER.error("Failed to load check from class: " + className, e);
			}
		}
	}

	/** Iterates over the directory and loads all checks from classes and jars. */
	public void registerCheckDirectory(File customChecksDirectory) {
		if (!customChecksDirectory.canRead()) {
			LOGGER.error("Cannot read from custom check directory: " + customChecksDirectory.getAbsolutePath());
			return;
		}

		try {
			Files.walkFileTree(customChecksDirectory.toPath(), new CustomCheckLoader());
		} catch (IOException e) {
			LOGGER.error("Cannot traverse custom check directory: " + customChecksDirectory.getAbsolutePath());
		}
	}

	/** Loads the custom checks from the given jar file. */
	public void loadChecksFromJar(File jarFile) {
		try {
			URLClassLoader classLoader = createClassLoader(jarFile);
			for (String className : FileSystemUtils.listTopLevelClassesInJarFile(jarFile)) {
				loadCheckFromClass(classLoader.loadClass(className));
			}
		} catch (IOException | ClassNotFoundException e) {
			LOGGER.error("Error loading custom checks from jar '" + jarFile + "': " + e.toString(), e);
		}
	}

	/** Loads the custom checks from the given classes directory. */
	private void loadChecksFromClasses(File classesDir) {
		try {
			registerChecksFromClasspathDirectory(classesDir, createClassLoader(classesDir));
		} catch (IOException e) {
			LOGGER.error("Error loading custom checks classes dir '" + classesDir + "': " + e.toString(), e);
		}
	}

	/** Creates a class loader for a custom classpath entry (directory or jar file). */
	private static URLClassLoader createClassLoader(File classpath) throws MalformedURLException {
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		return new URLClassLoader(new URL[] { classpath.toURI().toURL() }, contextClassLoader);
	}

	/** Loads a check from a class and registers it together with its valid required phases. */
	private void loadCheckFromClass(Class<?> clazz) throws IOException {
		CheckInfo checkInfo;

		try {
			checkInfo = CheckLoader.loadFromClass(clazz);
		} catch (CheckException e) {
			LOGGER.error(e.getMessage(), e);
			return;
		}

		// The class does not describe a check.
		if (checkInfo == null) {
			return;
		}

		if (checksInfo.containsKey(checkInfo.getIdentifier())) {
			LOGGER.error("Check " + checkInfo.getGroupName() + ":" + checkInfo.getName() + " is already registered.");
			return;
		}

		for (Class<? extends IGlobalExtractionPhase<?, ?>> phase : checkInfo.getRequiredPhases()) {
			Class<? extends IGlobalExtractionPhase<?, ?>> existingPhase = checkPhases.get(phase.getName());
			if (existingPhase != null && existingPhase != phase) {
				throw new IOException(
						"Check phase '" + phase.getName() + "' registered twice via different classloaders.");
			}

			if (checkPhaseIsValid(phase)) {
				checkPhases.put(phase.getName(), phase);
			} else {
				LOGGER.error("Skipping registration of check phase " + phase.getName());
			}
		}

		checksInfo.put(checkInfo.getIdentifier(), checkInfo);
	}

	/** Verifies that a check phase is a valid one. Invalid check phases should not be registered. */
	private static boolean checkPhaseIsValid(Class<? extends IGlobalExtractionPhase<?, ?>> phase) {
		try {
			IGlobalExtractionPhase<?, ?> phaseInstance = phase.newInstance();
			for (ECheckParameter parameter : phaseInstance.getRequiredContextParameters()) {
				if (!checkPhaseParameterIsValid(phaseInstance, parameter)) {
					return false;
				}
			}
		} catch (IllegalAccessException | InstantiationException e) {
			LOGGER.error("Could not instantiate check phase " + phase.getName(), e);
			return false;
		}
		return true;
	}

	/** Checks whether the supported languages of the check phase instance support the given parameter. */
	private static boolean checkPhaseParameterIsValid(IGlobalExtractionPhase<?, ?> phaseInstance,
			ECheckParameter parameter) {

		switch (parameter) {
		case CLANG:
			if (!allPhaseLanguagesSupportClang(phaseInstance)) {
				return false;
			}
			break;
		case ABSTRACT_SYNTAX_TREE:
		case TYPE_RESOLUTION:
			if (!allPhaseLanguagesSupportParsing(phaseInstance)) {
				return false;
			}
			break;
		default:
			LOGGER.error(parameter.name() + " must be a new check parameter. Please add validation case.");
			return false;
		}
		return true;
	}

	/** Returns true if the phase's supported languages all have clang support. */
	private static boolean allPhaseLanguagesSupportClang(IGlobalExtractionPhase<?, ?> phaseInstance) {
		EnumSet<ELanguage> invalidLanguages = phaseInstance.getLanguages();
		invalidLanguages.removeAll(ClangUtils.CLANG_ENABLED_LANGUAGES);
		if (!invalidLanguages.isEmpty()) {
			LOGGER.error("Check phase " + phaseInstance.getClass().getName()
					+ " requires CLANG but selects languages without clang support: " + invalidLanguages);
			return false;
		}
		return true;
	}

	/** Returns true if the phase's supported languages all have a shallow parser. */
	private static boolean allPhaseLanguagesSupportParsing(IGlobalExtractionPhase<?, ?> phaseInstance) {
		EnumSet<ELanguage> invalidLanguages = phaseInstance.getLanguages();
		invalidLanguages.removeAll(ShallowParserFactory.getSupportedLanguages());
		if (!invalidLanguages.isEmpty()) {
			LOGGER.error("Check phase " + phaseInstance.getClass().getName()
					+ " requires AST but selects languages without parser: " + invalidLanguages);
			return false;
		}
		return true;
	}

	/** Returns the registered {@link IGlobalExtractionPhase} with the given name. */
	public Class<? extends IGlobalExtractionPhase<?, ?>> getCheckPhase(String name) {
		return checkPhases.get(name);
	}

	/** Returns a list of {@link CheckInstance}s for a given list of {@link Check} IDs. */
	public Collection<CheckInstance> instantiateChecks(List<String> checkNames) throws CheckException {

		List<CheckInstance> checks = new ArrayList<>();

		for (String checkIdentifier : checkNames) {

			// This check is deliberately never instantiated.
			if (checkIdentifier.equals("Code Anomalies#:#Readability#:#Switch statement should have a default label as last switch label")) {
				continue;
			}

			CheckInfo checkInfo = checksInfo.get(checkIdentifier);
			if (checkInfo == null) {
				LOGGER.error("No check with identifier '" + checkIdentifier + "' exists, skipping...");
				continue;
			}

			checks.add(new CheckInstance(checkInfo));
		}
		return checks;
	}

	/** Returns a {@link Collection} of all registered {@link CheckInfo}. */
	public Collection<CheckInfo> getChecksInfos() {
		return CollectionUtils.asUnmodifiable(checksInfo.values());
	}

	/**
	 * {@link java.nio.file.FileVisitor} loading built custom checks from a directory into the registry.
	 */
	private final class CustomCheckLoader extends SimpleFileVisitor<Path> {

		@Override
		public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
			Path classes = dir.resolve("classes/java/main");
			if (Files.isDirectory(classes)) {
				LOGGER.info("Registering custom checks from classes: " + classes);
				loadChecksFromClasses(classes.toFile());
				return FileVisitResult.SKIP_SUBTREE;
			}

			classes = dir.resolve("classes");
			if (Files.isDirectory(classes) && !FileSystemUtils.normalizeSeparators(classes.toString()).contains("/test/")) {
				LOGGER.info("Registering custom checks from classes: " + classes);
				loadChecksFromClasses(classes.toFile());
				return FileVisitResult.SKIP_SUBTREE;
			}

			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
			String filename = file.toString();
			if (filename.endsWith(".jar")) {
				LOGGER.info("Registering custom checks from jar: " + file);
				loadChecksFromJar(file.toFile());
			}
			return FileVisitResult.CONTINUE;
		}
	}
}
