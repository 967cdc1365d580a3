package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/**
 * Summary information about Findings for a specific category grouped by TypeId.
 */
@ExportToTypeScript
public class FindingsSummaryTypeIdInfo extends FindingsSummaryInfoBase implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	private static final String NAME_PROPERTY = "name";
	private static final String TYPE_ID_NAME_PROPERTY = "typeIdName";
	private static final String COUNT_PROPERTY = "count";
	private static final String COUNT_RED_PROPERTY = "countRed";

	/** The internal name used to identify the corresponding TypeId */
	@JsonProperty(TYPE_ID_NAME_PROPERTY)
	private final String typeIdName;

	/** Display name shown in the Findings Summary table */
	@JsonProperty(NAME_PROPERTY)
	private final String name;

	/**
	 * Constructor
	 *
	 * @param name         The name of the corresponding TypeId
	 * @param typeIdName   The internal name used to identify the corresponding TypeId
	 * @param count        The number of findings for specified TypeId
	 * @param countRed The number of Red findings for specified TypeId
	 */
	@JsonCreator
	public FindingsSummaryTypeIdInfo(@JsonProperty(NAME_PROPERTY) String name,
										  @JsonProperty(TYPE_ID_NAME_PROPERTY) String typeIdName,
										  @JsonProperty(COUNT_PROPERTY) int count,
										  @JsonProperty(COUNT_RED_PROPERTY) int countRed) {
		this.name = name;
		this.typeIdName = typeIdName;
		this.count = count;
		this.countRed = countRed;
	}

	public String getTypeId() {
		return typeIdName;
	}
}
