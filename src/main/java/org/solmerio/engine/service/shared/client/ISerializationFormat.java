package org.solmerio.engine.service.shared.client;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Function;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.solmerio.engine.commons.util.JsonUtils;
import org.solmerio.engine.service.shared.EMimeType;
import org.solmerio.engine.service.shared.XmlSerializationUtils;

/** How the body of a service request is written: its MIME type and the HTTP entity. */
public interface ISerializationFormat<S> {

	/** Returns the MIME type of the body ({@code Content-Type}), if any. */
	Optional<EMimeType> getMimeType();

	/** Writes the data as an HTTP entity. */
	HttpEntity toHttpEntity(S data);

	/** Writes any object as JSON. */
	static ISerializationFormat<Object> toJson() {
		return create(EMimeType.JSON, JsonUtils::serializeToJSON);
	}

	/** Writes any object as XML. */
	static ISerializationFormat<Object> toXml() {
		return create(EMimeType.XML, XmlSerializationUtils::serializeToXML);
	}

	/** Creates a format that writes text of the given MIME type (UTF-8). */
	private static ISerializationFormat<Object> create(EMimeType mimeType, Function<Object, String> writer) {
		return new ISerializationFormat<Object>() {
			/** {@inheritDoc} */
			@Override
			public Optional<EMimeType> getMimeType() {
				return Optional.of(mimeType);
			}

			/** {@inheritDoc} */
			@Override
			public HttpEntity toHttpEntity(Object data) {
				return new StringEntity(writer.apply(data),
						ContentType.create(mimeType.getType(), StandardCharsets.UTF_8));
			}
		};
	}
}
