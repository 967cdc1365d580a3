package eu.galriro.check.framework.core.registry;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.ListMap;
import org.solmerio.lib.commons.resources.Resource;
import org.solmerio.lib.commons.string.StringUtils;

/** A mapping between an option name and a check id. */
public class OptionMapping {

	private static final String TSV_FILE_HEADER = "Check ID in Tool\tOption Name";

	/** e.g. "Misc#:#File Format" */
	public final String checkId;

	/** e.g. AST.CHECK_FILE_FORMAT */
	public final String optionName;

	/** Constructor */
	public OptionMapping(String checkId, String optionName) {
		Preconditions.checkArgument(!StringUtils.isEmpty(checkId));
		Preconditions.checkArgument(!StringUtils.isEmpty(optionName));

		this.checkId = checkId;
		this.optionName = optionName;
	}

	/**
	 * Reads a {@link ListMap} with pairs of (check id, option name) read from a tab-separated file.
	 */
	public static ListMap<String, OptionMapping> readMappingsFromTsv(Resource optionTsvFile) {
		ListMap<String, OptionMapping> optionMappings = new ListMap<>();

		List<String> lines = optionTsvFile.getLines();
		CCSMAssert.isTrue(lines.isEmpty() || lines.get(0).equals(TSV_FILE_HEADER),
				"TSV file header of check-options mappings file is not as expected");
		if (!lines.isEmpty()) {
			lines.remove(0);
		}

		for (String line : lines) {
			if (line.trim().isEmpty()) {
				// skip empty lines
				continue;
			}
			String[] splitLine = line.split("\t");
			String checkId = splitLine[0].trim();
			String optionName = splitLine[1].trim();
			optionMappings.add(checkId, new OptionMapping(checkId, optionName));
		}

		return optionMappings;
	}

	/**
	 * Returns a line for this mapping to be written to a TSV file.
	 */
	public String toTsvFileRow() {
		return String.join("\t", checkId, optionName);
	}

	/**
	 * Returns the full content of the TSV file for a list of mappings.
	 */
	public static CharSequence toTsvFileContent(List<OptionMapping> optionMappings) {
		return Stream.concat(
				Stream.of(TSV_FILE_HEADER),
				optionMappings.stream().map(OptionMapping::toTsvFileRow)).collect(Collectors.joining("\n"));
	}
}
