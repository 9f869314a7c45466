/*
 * Registers with JAX-RS as the JSON serializer for JSONAnswer responses. isWriteable decides
 * whether this writer applies, getSize leaves the length unknown, and writeTo streams the answer
 * token by token through SearchAnswerWriter onto the response stream.
 */
package com.lanvebex.federated_search.search_utils.answer;

import com.lanvebex.federated_search.utils.Log;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.slf4j.Logger;

@Provider
@Produces(MediaType.APPLICATION_JSON)
/** MessageBodyWriter specialization to wrap search answer to the Java backend 
 *  written to optimize file streaming directly.
 *  This implementation only support JSONAnswer output.
 */
public class SearchAnswerMessageBodyWriter implements MessageBodyWriter<JSONAnswer>
{

    private final static Logger logger = Log.getLogger(SearchAnswerMessageBodyWriter.class);

	public SearchAnswerMessageBodyWriter()
	{
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
	{
		logger.trace("isWriteable for Type {}", genericType.toString());
		// Accepts JSONAnswer and any subclass, whatever the media type or generic type.
		return JSONAnswer.class.isAssignableFrom(type);
	}

	@Override
	public long getSize(JSONAnswer t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
	{
		// -1 tells JAX-RS the length is unknown, so the body can be streamed without computing it
		// first.
		return -1L;
	}

	/**
	 * this method will be called by JAX-RS when returning a Java bean
	 */
	@Override
	public void writeTo(JSONAnswer t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
	        MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException
	{
		logger.trace("writeTo for Type {}", genericType.toString());
		// Closing the generator at the end of the block also closes entityStream. The flush pushes
		// buffered output out before that close.
		try (JsonGenerator jsGen =Json.createGenerator(entityStream))
		{
			SearchAnswerWriter.write(jsGen, t);
			jsGen.flush();
		}
	}

}
