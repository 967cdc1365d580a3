package eu.galriro.check.framework.core.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.galriro.check.framework.core.CheckInfo;
import eu.galriro.check.framework.core.CheckInstance;
import eu.galriro.check.framework.core.ECheckParameter;
import eu.galriro.check.framework.core.TestCheckContext;
import eu.galriro.check.framework.core.phase.IGlobalExtractionPhase;
import eu.galriro.check.framework.core.ruleset.ECgsl2019bRule;
import eu.galriro.check.framework.core.ruleset.RulesetAnnotation;
import eu.galriro.check.framework.core.ruleset.RulesetCgsl2019b;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.shallowparser.ShallowParserFactory;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Declares, discovers, describes, instantiates and runs a check. */
class CheckRegistryTest {

	/** The identifier of {@link SampleCheck}. */
	private static final String SAMPLE_ID = "Samples#:#Tests#:#Special members";

	/**
	 * Found through the class index, described (a ruleset lists the rules of its own enum), given an option and run
	 * against the caller's context.
	 */
	@Test
	void discoverDescribeAndRun() throws Exception {
		CheckRegistry registry = new CheckRegistry();
		registry.registerChecksByServiceLoader("eu.galriro.check.framework.core.registry");
		CheckInfo info = registry.getChecksInfos().iterator().next();
		assertEquals(SAMPLE_ID, info.getIdentifier());
		assertEquals(Set.of("prefix"), info.getOptions().keySet());
		assertEquals(Map.of("MISRA C:2012", "21.9, 17.7", "MISRA C++:2008", "15-3-6"),
				info.checkFindingPropertiesByLanguage.getFindingProperties(ELanguage.CPP));
		assertEquals(Map.of("HISM 2019b", "hisl_0001"),
				info.checkFindingPropertiesByLanguage.getFindingProperties(ELanguage.SIMULINK));
		assertEquals(ECgsl2019bRule.class, RulesetCgsl2019b.class.getAnnotation(RulesetAnnotation.class).rules());

		CheckInstance instance = registry.instantiateChecks(List.of("Samples#:#Tests#:#Unknown", SAMPLE_ID)).iterator()
				.next();
		instance.setOption("prefix", "Special");
		ShallowEntity root = new ShallowEntity(EShallowEntityType.META, "file", null, List.of(), 0);
		root.addChild(TestCheckContext.entity(EShallowEntityType.METHOD, "ctor", "A", 0, "A ( )"));
		root.addChild(TestCheckContext.entity(EShallowEntityType.METHOD, "method", "f", 6, "void f ( )"));
		root.addChild(TestCheckContext.entity(EShallowEntityType.METHOD, "dtor", "~A", 17, "~A ( )"));
		TestCheckContext context = new TestCheckContext(ELanguage.CPP, root);
		instance.initializeAndSetContext(context);
		instance.execute();
		assertEquals(List.of("Special A @0-4", "Special ~A @17-22"), context.findings);

		assertThrows(AssertionError.class, () -> instance.setOption("prefix", 5));
	}

	/** Found in a folder of classes, as a custom check directory holds them. */
	@Test
	void discoverInFolder(@TempDir Path folder) throws Exception {
		Path classFile = Path.of(SampleCheck.class.getResource("SampleCheck.class").toURI());
		Path target = folder.resolve("classes/" + SampleCheck.class.getName().replace('.', '/') + ".class");
		Files.createDirectories(target.getParent());
		Files.copy(classFile, target);

		CheckRegistry registry = new CheckRegistry();
		registry.registerCheckDirectory(folder.toFile());
		assertNotNull(registry.instantiateChecks(List.of(SAMPLE_ID)).iterator().next());
	}

	/** A phase needing clang or a parser is registered only if all its languages have them. */
	@Test
	void phaseLanguageRules() throws Exception {
		CheckRegistry registry = new CheckRegistry();
		registry.registerChecksByServiceLoader("eu.galriro.check.framework.core.registry");
		assertNotNull(registry.getCheckPhase(CppClangPhase.class.getName()));
		assertNull(registry.getCheckPhase(JavaClangPhase.class.getName()));
		assertNull(registry.getCheckPhase(AbapAstPhase.class.getName()));

		Set<ELanguage> before = ShallowParserFactory.getSupportedLanguages();
		ShallowParserFactory.registerSupportedLanguages(ELanguage.ABAP);
		try {
			registry = new CheckRegistry();
			registry.registerChecksByServiceLoader("eu.galriro.check.framework.core.registry");
			assertNotNull(registry.getCheckPhase(AbapAstPhase.class.getName()));
		} finally {
			// the factory offers no removal: take the language out of its registered set again
			Field registered = ShallowParserFactory.class.getDeclaredField("SUPPORTED_LANGUAGES");
			registered.setAccessible(true);
			((Set<?>) registered.get(null)).retainAll(before);
		}
	}

	/** A phase that needs clang on C++. */
	public static class CppClangPhase extends PhaseBase {
		/** Constructor. */
		public CppClangPhase() {
			super(ECheckParameter.CLANG, ELanguage.CPP);
		}
	}

	/** A phase that needs clang on Java, which clang does not parse. */
	public static class JavaClangPhase extends PhaseBase {
		/** Constructor. */
		public JavaClangPhase() {
			super(ECheckParameter.CLANG, ELanguage.JAVA);
		}
	}

	/** A phase that needs the entities of ABAP files. */
	public static class AbapAstPhase extends PhaseBase {
		/** Constructor. */
		public AbapAstPhase() {
			super(ECheckParameter.ABSTRACT_SYNTAX_TREE, ELanguage.ABAP);
		}
	}

	/** A phase with one parameter and one language. */
	private abstract static class PhaseBase implements IGlobalExtractionPhase<String, String> {

		private final ECheckParameter parameter;

		private final ELanguage language;

		PhaseBase(ECheckParameter parameter, ELanguage language) {
			this.parameter = parameter;
			this.language = language;
		}

		@Override
		public Iterable<ECheckParameter> getRequiredContextParameters() {
			return List.of(parameter);
		}

		@Override
		public EnumSet<ELanguage> getLanguages() {
			return EnumSet.of(language);
		}
	}
}
