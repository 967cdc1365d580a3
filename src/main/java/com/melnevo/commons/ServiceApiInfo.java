package com.melnevo.commons;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.solmerio.lib.commons.version.Version;

/**
 * Data returned by generic apiInfo endpoints that describes the API provided by
 * a service.
 */
public final class ServiceApiInfo {

	private static final String MAX_API_VERSION_PROPERTY = "maxApiVersion";
	private static final String MIN_API_VERSION_PROPERTY = "minApiVersion";
	private static final String ADMIN_CONTACT_PROPERTY = "adminContact";

	/** Maximum backend API version supported by the service. */
	@JsonProperty(MAX_API_VERSION_PROPERTY)
	private final Version maxApiVersion;

	/** Minimum backend API version supported by the service. */
	@JsonProperty(MIN_API_VERSION_PROPERTY)
	private final Version minApiVersion;

	/**
	 * Unique contact information for the Melnevo administrator. Contains:
	 * Support phone number, e-mail or similar information
	 */
	@JsonProperty(ADMIN_CONTACT_PROPERTY)
	@Nullable
	private final String adminContact;

	/** Constructor. */
	@JsonCreator
	public ServiceApiInfo(@JsonProperty(MAX_API_VERSION_PROPERTY) Version maxApiVersion,
			@JsonProperty(MIN_API_VERSION_PROPERTY) Version minApiVersion,
			@JsonProperty(ADMIN_CONTACT_PROPERTY) String adminContact) {
		Objects.requireNonNull(maxApiVersion);
		Objects.requireNonNull(minApiVersion);

		this.maxApiVersion = maxApiVersion;
		this.minApiVersion = minApiVersion;
		this.adminContact = adminContact;
	}

	/** Maximum backend API version supported by the service. */
	public Version getMaxApiVersion() {
		return maxApiVersion;
	}

	/** Minimum backend API version supported by the service. */
	public Version getMinApiVersion() {
		return minApiVersion;
	}

	/**
	 * Unique contact information for the remote Melnevo administrator.
	 */
	public Optional<String> getAdminContact() {
		return Optional.ofNullable(adminContact);
	}

	/** Checks whether the given API version is supported. */
	public boolean isSupported(Version requiredVersion) {
		return requiredVersion.isSatisfied(maxApiVersion, minApiVersion);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ServiceApiInfo that = (ServiceApiInfo) o;
		return Objects.equals(maxApiVersion, that.maxApiVersion) && Objects.equals(minApiVersion, that.minApiVersion)
				&& Objects.equals(adminContact, that.adminContact);
	}

	@Override
	public int hashCode() {
		return Objects.hash(maxApiVersion, minApiVersion, adminContact);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
