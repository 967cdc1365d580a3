package eu.galriro.check.framework.core.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solmerio.lib.commons.collections.ListMap;
import org.solmerio.lib.commons.resources.Resource;

/** Tests reading the check-option mapping TSV file of {@link OptionMapping}. */
class OptionMappingTest {

	/** Mappings written as TSV read back grouped by check id, skipping empty lines. */
	@Test
	void readsMappingsWrittenAsTsv(@TempDir Path folder) throws IOException {
		String content = OptionMapping.toTsvFileContent(List.of(new OptionMapping("Misc#:#File Format", "A.FORMAT"),
				new OptionMapping("Misc#:#File Format", "A.ENCODING"), new OptionMapping("Naming", "B.NAMES")))
				+ "\n\n";
		ListMap<String, OptionMapping> mappings = OptionMapping.readMappingsFromTsv(write(folder, content));

		assertEquals(List.of("Misc#:#File Format", "Naming"), List.copyOf(mappings.getKeys()));
		assertEquals("A.ENCODING", mappings.getCollection("Misc#:#File Format").get(1).optionName);
		assertEquals("Naming\tB.NAMES", mappings.getCollection("Naming").get(0).toTsvFileRow());
	}

	/** A file without the expected header is rejected. */
	@Test
	void rejectsWrongHeader(@TempDir Path folder) throws IOException {
		Resource resource = write(folder, "Check\tOption\nNaming\tB.NAMES");
		assertThrows(AssertionError.class, () -> OptionMapping.readMappingsFromTsv(resource));
	}

	/** Writes the content to a TSV file in the folder and returns it as a resource. */
	private static Resource write(Path folder, String content) throws IOException {
		return new Resource(Files.writeString(folder.resolve("options.tsv"), content).toUri().toURL());
	}
}
