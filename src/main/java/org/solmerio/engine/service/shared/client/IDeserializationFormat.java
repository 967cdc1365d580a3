package org.solmerio.engine.service.shared.client;

import java.io.IOException;
import java.util.Optional;

import org.solmerio.engine.commons.util.JsonUtils;
import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.engine.service.shared.EMimeType;
import org.solmerio.engine.service.shared.XmlSerializationUtils;
import org.solmerio.lib.commons.collections.CollectionUtils.FunctionWithException;

/** How the body of a service answer is read: the MIME type asked for and the parser. */
public interface IDeserializationFormat<R> {

	/** Returns the MIME type to ask for ({@code Accept}), if any. */
	Optional<EMimeType> getMimeType();

	/** Reads the body of an answer. */
	R deserialize(String body) throws IOException;

	/** Reads JSON into the given type. */
	static <R> IDeserializationFormat<R> fromJson(Class<R> type) {
		return create(EMimeType.JSON, body -> {
			try {
				return JsonUtils.deserializeFromJson(body, type);
			} catch (SolmeRioException e) {
				throw new IOException(e.getMessage(), e);
			}
		});
	}

	/** Reads XML into the given type. */
	static <R> IDeserializationFormat<R> fromXml(Class<R> type) {
		return create(EMimeType.XML, body -> XmlSerializationUtils.deserializeFromXML(body, type));
	}

	/** Asks for plain text and returns the body as is. */
	static IDeserializationFormat<String> asPlainText() {
		return create(EMimeType.PLAIN, body -> body);
	}

	/** Asks for no particular type and returns the body as is. */
	static IDeserializationFormat<String> asUnspecifiedPlainText() {
		return create(null, body -> body);
	}

	/** Creates a format from a MIME type (may be null) and a parser. */
	private static <R> IDeserializationFormat<R> create(EMimeType mimeType,
			FunctionWithException<String, R, IOException> parser) {
		return new IDeserializationFormat<R>() {
			/** {@inheritDoc} */
			@Override
			public Optional<EMimeType> getMimeType() {
				return Optional.ofNullable(mimeType);
			}

			/** {@inheritDoc} */
			@Override
			public R deserialize(String body) throws IOException {
				return parser.apply(body);
			}
		};
	}
}
