/*
 * Runs SearchAnswerMessageBodyWriter inside a real Jersey server on the JDK HTTP server and checks
 * that a JSONAnswer returned by a resource reaches an HTTP client as JSON. SearchAnswerParser
 * reads the body back, so the writer and the parser must agree on field names and value shapes.
 */
package com.lanvebex.federated_search.search_utils.answer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.Test;

/**
 * SearchAnswerMessageBodyWriter registered in Jersey writes the answer a resource returns.
 */
class SearchAnswerMessageBodyWriterTest {

	/**
	 * A resource that returns a JSONAnswer object rather than text, so Jersey must hand it to the
	 * registered writer.
	 */
	@Path("answer")
	public static class AnswerResource {
		@GET
		@Produces(MediaType.APPLICATION_JSON)
		public JSONAnswer get() {
			JSONAnswer answer = new JSONAnswer();
			answer.infos.status = true;
			answer.infos.nhits = 1;
			answer.addHit(new JSONHit());
			answer.getHit(0).addAttribute("title", "string", "Doc");
			// A facet built from its parts: sixw, type, field, object, count 5 and global count 9.
			answer.addFacet(new HitFacet("ds6w:what/ds6w:type", "string", "implicit", Arrays.asList("Document"), 5, 9));
			return answer;
		}
	}

	@Test
	void servesTheAnswerAsJson() throws Exception {
		// Registering the writer class next to the resource is what lets Jersey write JSONAnswer.
		ResourceConfig config = new ResourceConfig(AnswerResource.class, SearchAnswerMessageBodyWriter.class);
		// Port 0 lets the system pick a free port, which is read back from the server address.
		HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:0/"), config);
		try {
			URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/answer");
			HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).GET().build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, response.statusCode());
			// The Content-Type may carry parameters after the media type, so only its start is
			// compared.
			assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith(MediaType.APPLICATION_JSON));
			JSONAnswer read = SearchAnswerParser.parse(response.body());
			assertTrue(read.isOk());
			assertEquals("Doc", read.getHit(0).attributes.get(0).getValue());
			assertEquals(Arrays.asList("Document"), read.facets.get(0).getObject());
			assertEquals(9, read.facets.get(0).globalCount);
		} finally {
			// Stopping with delay 0 frees the port right away, even when an assertion fails.
			server.stop(0);
		}
	}
}
