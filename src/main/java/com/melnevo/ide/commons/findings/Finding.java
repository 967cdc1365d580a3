package com.melnevo.ide.commons.findings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.mappings.IMappedResourceReference;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.solmerio.engine.commons.util.JsonUtils;
import org.solmerio.engine.core.core.SolmeRioException;

/**
 * A finding that was introduced by a commit in a branch and is located in a local resource
 * (i.e., file in the working directory).
 */
public final class Finding implements IMappedResourceReference {

	private static final String ID_PROPERTY = "id";
	private static final String ASSESSMENT_PROPERTY = "assessment";
	protected static final String MESSAGE_PROPERTY = "message";
	protected static final String GROUP_PROPERTY = "group";
	protected static final String CATEGORY_PROPERTY = "category";
	/**
	 * Line numbers are 0 if the finding is not a line-base finding.
	 */
	protected static final String FIRST_LINE_PROPERTY = "firstLine";
	protected static final String LAST_LINE_PROPERTY = "lastLine";
	protected static final String BASE_BRANCH_PROPERTY = "baseBranch";
	protected static final String LOCAL_RESOURCE_PROPERTY = "localResource";
	protected static final String REMOTE_RESOURCE_PROPERTY = "remoteResource";

	@JsonProperty(value = ID_PROPERTY)
	private final String id;

	@JsonProperty(value = ASSESSMENT_PROPERTY)
	private final EAssessment assessment;

	@JsonProperty(value = MESSAGE_PROPERTY)
	private final String message;

	@JsonProperty(value = GROUP_PROPERTY)
	private final String group;

	@JsonProperty(value = CATEGORY_PROPERTY)
	private final String category;

	@JsonProperty(value = FIRST_LINE_PROPERTY)
	private final int firstLine;

	@JsonProperty(value = LAST_LINE_PROPERTY)
	private final int lastLine;

	/** that's the branch the local resource is in. */
	@JsonProperty(value = BASE_BRANCH_PROPERTY)
	private final String baseBranch;

	@JsonProperty(value = LOCAL_RESOURCE_PROPERTY)
	private final ResourceReference localResource;

	@JsonProperty(value = REMOTE_RESOURCE_PROPERTY)
	private final RemoteResourceReference remoteResource;

	/** "Primitive" constructor. */
	@JsonCreator
	public Finding(@JsonProperty(value = ID_PROPERTY) String id, @JsonProperty(value = ASSESSMENT_PROPERTY) EAssessment assessment,
			@JsonProperty(value = MESSAGE_PROPERTY) String message,
			@JsonProperty(value = GROUP_PROPERTY) String group, @JsonProperty(value = CATEGORY_PROPERTY) String category,
			@JsonProperty(value = BASE_BRANCH_PROPERTY) String baseBranch, @JsonProperty(value = FIRST_LINE_PROPERTY) int firstLine,
			@JsonProperty(value = LAST_LINE_PROPERTY) int lastLine, @JsonProperty(value = LOCAL_RESOURCE_PROPERTY) ResourceReference localResource,
			@JsonProperty(value = REMOTE_RESOURCE_PROPERTY) RemoteResourceReference remoteResource) {
		Preconditions.checkArgument(firstLine >= 0, "First line must be non-negative: %s", firstLine);
		Preconditions.checkArgument(lastLine >= 0, "Last line must be non-negative: %s", lastLine);

		this.id = Objects.requireNonNull(id);
		this.assessment = Objects.requireNonNull(assessment);
		this.message = Objects.requireNonNull(message);
		this.group = Objects.requireNonNull(group);
		this.category = Objects.requireNonNull(category);
		this.firstLine = firstLine;
		this.lastLine = lastLine;
		this.baseBranch = baseBranch;
		this.localResource = Objects.requireNonNull(localResource);
		this.remoteResource = Objects.requireNonNull(remoteResource);
	}

	/** Returns the ID of the finding. */
	public String getId() {
		return id;
	}

	/** Returns the assessment of the finding. */
	public EAssessment getAssessment() {
		return assessment;
	}

	/** Returns the message describing the finding. */
	public String getMessage() {
		return message;
	}

	/** Returns the name of the group this finding belongs to. */
	public String getGroup() {
		return group;
	}

	/** Returns the name of the category this finding belongs to. */
	public String getCategory() {
		return category;
	}

	/** Returns the first line of the finding. */
	public int getFirstLine() {
		return firstLine;
	}

	/** Returns the last line of the finding. */
	public int getLastLine() {
		return lastLine;
	}

	/** Returns the base branch. */
	public Optional<String> getBaseBranch() {
		return Optional.ofNullable(baseBranch);
	}

	@Override
	public ResourceReference getLocalResource() {
		return localResource;
	}

	@Override
	public RemoteResourceReference getRemoteResource() {
		return remoteResource;
	}

	/** Serializes this finding into a JSON string. */
	public String toJson() {
		return JsonUtils.serializeToJSON(this);
	}

	/** Deserializes a JSON string into a finding instance. */
	public static Finding fromJson(String json) throws IOException {
		try {
			return JsonUtils.deserializeFromJson(json, Finding.class);
		} catch (SolmeRioException e) {
			throw new IOException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		Finding that = (Finding) other;

		if (!Objects.equals(id, that.id)) {
			return false;
		}
		if (assessment != that.assessment) {
			return false;
		}
		if (!Objects.equals(message, that.message)) {
			return false;
		}
		if (!Objects.equals(group, that.group)) {
			return false;
		}
		if (!Objects.equals(category, that.category)) {
			return false;
		}
		if (firstLine != that.firstLine) {
			return false;
		}
		if (lastLine != that.lastLine) {
			return false;
		}
		if (!Objects.equals(baseBranch, that.baseBranch)) {
			return false;
		}
		if (!Objects.equals(localResource, that.localResource)) {
			return false;
		}
		if (!Objects.equals(remoteResource, that.remoteResource)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, assessment, message, group, category, baseBranch, firstLine, lastLine, localResource,
				remoteResource);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
