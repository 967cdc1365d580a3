package org.solmerio.engine.commons.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.UncheckedIOException;

import org.solmerio.engine.core.core.SolmeRioException;

/**
 * Reads and writes JSON with Jackson. Objects are read and written through their fields (any visibility) and
 * {@code @JsonCreator} constructors, never through getters; unknown properties are ignored.
 */
public class JsonUtils {

	/** The shared mapper (thread-safe once configured). */
	private static final ObjectMapper MAPPER = JsonMapper.builder()
			.visibility(PropertyAccessor.GETTER, Visibility.NONE)
			.visibility(PropertyAccessor.IS_GETTER, Visibility.NONE)
			.visibility(PropertyAccessor.SETTER, Visibility.NONE).visibility(PropertyAccessor.FIELD, Visibility.ANY)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS).build();

	/** Utility class. */
	private JsonUtils() {
		// not instantiated
	}

	/** Serializes the object to JSON. */
	public static String serializeToJSON(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException("Could not write JSON of " + object.getClass().getName(), e);
		}
	}

	/** Reads an object of the given type from JSON. */
	public static <T> T deserializeFromJson(String json, Class<T> type) throws SolmeRioException {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new SolmeRioException("Could not read JSON as " + type.getName(), e);
		}
	}
}
