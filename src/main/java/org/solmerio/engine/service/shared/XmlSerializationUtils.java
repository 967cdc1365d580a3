package org.solmerio.engine.service.shared;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Reads and writes objects as XML through their fields, with XStream. Elements are named by the fully qualified class
 * names; aliases map other (e.g. old) names to classes when reading.
 */
public class XmlSerializationUtils {

	/** Packages whose classes may be read from XML (besides XStream's default safe types). */
	private static final String[] ALLOWED_TYPES = { "com.melnevo.**", "org.solmerio.**", "eu.galriro.**" };

	/** The shared instance without aliases (thread-safe once configured). */
	private static final XStream XSTREAM = createXStream(Collections.emptyMap());

	/** Utility class. */
	private XmlSerializationUtils() {
		// not instantiated
	}

	/** Creates an XStream instance with the given aliases. */
	private static XStream createXStream(Map<String, Class<?>> aliases) {
		XStream xStream = new XStream();
		xStream.allowTypesByWildcard(ALLOWED_TYPES);
		aliases.forEach(xStream::alias);
		return xStream;
	}

	/** Serializes the object to XML. */
	public static String serializeToXML(Object object) {
		return XSTREAM.toXML(object);
	}

	/** Reads an object of the given type from XML. */
	public static <T> T deserializeFromXML(String xml, Class<T> type) throws IOException {
		return deserialize(XSTREAM, xml, type);
	}

	/** Reads an object of the given type from XML, where the aliases name classes. */
	public static <T> T deserializeFromXMLWithAliases(String xml, Class<T> type, Map<String, Class<?>> aliases)
			throws IOException {
		return deserialize(createXStream(aliases), xml, type);
	}

	/** Reads an object of the given type with the given XStream instance. */
	private static <T> T deserialize(XStream xStream, String xml, Class<T> type) throws IOException {
		try {
			return type.cast(xStream.fromXML(xml));
		} catch (XStreamException | ClassCastException e) {
			throw new IOException("Could not read XML as " + type.getName() + ": " + e.getMessage(), e);
		}
	}
}
