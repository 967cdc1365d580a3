package org.solmerio.engine.commons.findings.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * The location of a finding: a whole element (file) given by its uniform path. Subclasses narrow it down. In JSON the
 * property {@code type} names the class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = ElementLocation.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = ElementLocation.class, name = "ElementLocation"),
		@JsonSubTypes.Type(value = TextRegionLocation.class, name = "TextRegionLocation") })
public class ElementLocation implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The uniform path of the element. */
	@JsonProperty("uniformPath")
	private final String uniformPath;

	/** Constructor. */
	@JsonCreator
	public ElementLocation(@JsonProperty("uniformPath") String uniformPath) {
		this.uniformPath = uniformPath;
	}

	/** Returns the uniform path of the element. */
	public String getUniformPath() {
		return uniformPath;
	}

	/** Returns the uniform path. */
	@Override
	public String toString() {
		return uniformPath;
	}

	/** Equal if class and uniform path are equal. */
	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass()
				&& Objects.equals(uniformPath, ((ElementLocation) other).uniformPath);
	}

	/** Hash code of the uniform path. */
	@Override
	public int hashCode() {
		return Objects.hashCode(uniformPath);
	}
}
