/*
 * Holds connection details for one server together with a symbolic name that alone defines
 * equality, hashing and toString, and converts lists of these objects to and from XML.
 */
package com.melnevo.ide.commons.servers;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;

import org.solmerio.engine.service.shared.XmlSerializationUtils;
import org.solmerio.engine.service.shared.client.ServerDetails;

/**
 * A version of ServerDetails that includes a symbolic name chosen by the user.
 */
public class NamedServerDetails extends ServerDetails {

	/** Aliases that are accepted during deserialization. */
	private static final ImmutableMap<String, Class<?>> ALIASES = ImmutableMap.of(
			"com.melnevo.ide.intellij.client.NamedServerDetails", NamedServerDetails.class,
			"com.melnevo.ide.commons.model.NamedServerDetails", NamedServerDetails.class);

	/**
	 * Identity of the server: two instances with the same name but different URLs or credentials
	 * are equal and hash alike.
	 */
	private final String symbolicName;

	public NamedServerDetails(String symbolicName, String url, String user, String accessToken) {
		super(url, user, accessToken);
		this.symbolicName = symbolicName;
	}

	public NamedServerDetails(String symbolicName, String url, String user, String accessToken, int timeOutSeconds) {
		super(url, user, accessToken, timeOutSeconds);
		this.symbolicName = symbolicName;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	@Override
	public NamedServerDetails withTimeOut(int timeOutSeconds) {
		// Copies every field except the timeout; the stored password is passed as the access-token
		// constructor argument.
		return new NamedServerDetails(
				getSymbolicName(),
				getUrl(),
				getUsername(),
				getPassword(),
				timeOutSeconds);
	}

	@Override
	public String toString() {
		// Returns only the name, so log output such as the upload debug message shows the symbolic
		// name rather than the URL.
		return symbolicName;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof NamedServerDetails) {
			return ((NamedServerDetails) o).getSymbolicName().equals(symbolicName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return symbolicName.hashCode();
	}

	public static String serialize(List<NamedServerDetails> serverDetails) {
		return XmlSerializationUtils.serializeToXML(serverDetails);
	}

	/**
	 * The aliases let XML tagged with either of the two other fully qualified class names
	 * deserialize into this class; the result is read as a raw List.
	 */
	public static List<NamedServerDetails> deserialize(String serversXml) throws IOException {
		return XmlSerializationUtils
				.deserializeFromXMLWithAliases(serversXml, List.class, ALIASES);
	}
}
