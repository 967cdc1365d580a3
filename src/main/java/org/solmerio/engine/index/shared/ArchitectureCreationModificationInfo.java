/*
 * Records who created and who last modified an architecture and when, as a mutable value that
 * Jackson reads and writes under the four property names declared below. Each static factory fills
 * only one half: createCreationInfo sets the creator and creation date, and createModificationInfo
 * sets the modifier and modification date. The other two fields stay null until a setter fills
 * them. equals and hashCode compare all four fields, so two infos match only when both halves
 * agree.
 */
package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nullable;

import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/**
 * Data class for Architecture creation and modification source and date
 */
@ExportToTypeScript
public class ArchitectureCreationModificationInfo implements Serializable {

	/** The version for object serialization. */
	private static final long serialVersionUID = 1L;

	/** The property name for the creator. */
	private static final String CREATED_BY_PROPERTY = "createdBy";

	/** The property name for the creation date. */
	private static final String CREATION_DATE_PROPERTY = "creationDate";
	
	/** The property name for the last modifier. */
	private static final String LAST_MODIFIED_BY_PROPERTY = "lastModifiedBy";

	/** The property name for the modification date. */
	private static final String MODIFICATION_DATE_PROPERTY = "modificationDate";

	@JsonProperty(CREATED_BY_PROPERTY)
	@Nullable
	private String createdBy;

	/**
	 * Boxed Long rather than long, so it can stay null in an info built by createModificationInfo.
	 */
	@JsonProperty(CREATION_DATE_PROPERTY)
	private Long creationDate;
	
	@JsonProperty(LAST_MODIFIED_BY_PROPERTY)
	@Nullable
	private String lastModifiedBy;

	/**
	 * Boxed Long for the same reason, so it stays null in an info built by createCreationInfo.
	 */
	@JsonProperty(MODIFICATION_DATE_PROPERTY)
	private Long modificationDate;

	/** Constructor for jackson deserialization. */
	@JsonCreator
	public ArchitectureCreationModificationInfo(@JsonProperty(CREATED_BY_PROPERTY) String createdBy,
			@JsonProperty(CREATION_DATE_PROPERTY) Long creationDate,
			@JsonProperty(LAST_MODIFIED_BY_PROPERTY) String lastModifiedBy,
			@JsonProperty(MODIFICATION_DATE_PROPERTY) Long modificationDate) {
		this.createdBy = createdBy;
		this.creationDate = creationDate;
		this.lastModifiedBy = lastModifiedBy;
		this.modificationDate = modificationDate;
	}

	/**
	 * The two partial constructors differ only in parameter order: (Long, String) sets the
	 * modification half and (String, Long) sets the creation half, so swapping the arguments
	 * silently fills the other half.
	 */
	public ArchitectureCreationModificationInfo(Long modificationDate, String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
		this.modificationDate = modificationDate;
	}

	public ArchitectureCreationModificationInfo(String createdBy, Long creationDate) {
		this.createdBy = createdBy;
		this.creationDate = creationDate;
	}

	/** Creates a new creation info */
	public static ArchitectureCreationModificationInfo createCreationInfo(String creator, Long creationDate) {
		// Passes (String, Long), which selects the constructor that sets only createdBy and
		// creationDate.
		return new ArchitectureCreationModificationInfo(creator, creationDate);
	}

	/** Creates a new modification info */
	public static ArchitectureCreationModificationInfo createModificationInfo(String lastModifiedBy,
			Long modificationDate) {
		// The arguments are deliberately reversed to (Long, String), which selects the constructor
		// that sets only the modification fields.
		return new ArchitectureCreationModificationInfo(modificationDate, lastModifiedBy);
	}

	/** Getter */
	public String getCreatedBy() {
		return createdBy;
	}
	
	/** Setter */
	public void setCreatedBy(String creator) {
		createdBy = creator;
	}

	/** Getter */
	public Long getCreationDate() {
		return creationDate;
	}
	
	/** Setter */
	public void setCreationDate(Long creationDate) {
		this.creationDate = creationDate;
	}
	
	/** Getter */
	public String getLastModifiedBy() {
		return lastModifiedBy;
	}
	
	/** Setter */
	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}
	
	/** Getter */
	public Long getModificationDate() {
		return modificationDate;
	}

	/** Setter */
	public void setModificationDate(Long modificationDate) {
		this.modificationDate = modificationDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ArchitectureCreationModificationInfo that = (ArchitectureCreationModificationInfo) o;
		// Objects.equals treats two null fields as equal, so two infos built by the same factory
		// from equal values compare equal.
		return Objects.equals(createdBy, that.createdBy) &&
				Objects.equals(creationDate, that.creationDate) && Objects.equals(lastModifiedBy, that.lastModifiedBy)
				&& Objects.equals(modificationDate, that.modificationDate);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares; if a field is added to one, add it to
		// the other.
		return Objects.hash(createdBy, creationDate, lastModifiedBy, modificationDate);
	}
}
