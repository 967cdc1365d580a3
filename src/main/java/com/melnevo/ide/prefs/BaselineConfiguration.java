package com.melnevo.ide.prefs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The baseline chosen for one Melnevo project, and whether findings in changed code count as well. All projects'
 * configurations are kept as one JSON value in a preference store.
 */
public class BaselineConfiguration {

	/** Key of the configurations in the preference store. */
	private static final String PREFERENCE_KEY = "baselineConfigurations";

	/** Reads and writes the stored configurations. */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The name of the baseline. */
	private final String baselineName;

	/** Whether findings in code changed since the baseline are included. */
	private final boolean includeChangedCodeFindings;

	/** Constructor. */
	@JsonCreator
	public BaselineConfiguration(@JsonProperty("baselineName") String baselineName,
			@JsonProperty("includeChangedCodeFindings") boolean includeChangedCodeFindings) {
		this.baselineName = baselineName;
		this.includeChangedCodeFindings = includeChangedCodeFindings;
	}

	/** Returns the name of the baseline. */
	public String getBaselineName() {
		return baselineName;
	}

	/** Returns whether findings in code changed since the baseline are included. */
	public boolean isIncludeChangedCodeFindings() {
		return includeChangedCodeFindings;
	}

	/** Returns the stored configurations by Melnevo project name; empty if none (or none readable) are stored. */
	public static Map<String, BaselineConfiguration> load(IPreferenceStore store) {
		String json = store.getString(PREFERENCE_KEY);
		if (json.isEmpty()) {
			return new HashMap<>();
		}
		try {
			return MAPPER.readValue(json, new TypeReference<HashMap<String, BaselineConfiguration>>() {
				// captures the type
			});
		} catch (JsonProcessingException e) {
			return new HashMap<>();
		}
	}

	/** Replaces the stored configurations by the given ones, keyed by Melnevo project name. */
	public static void store(Map<String, BaselineConfiguration> configurations, IPreferenceStore store) {
		try {
			store.setValue(PREFERENCE_KEY, MAPPER.writeValueAsString(configurations));
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}
}
