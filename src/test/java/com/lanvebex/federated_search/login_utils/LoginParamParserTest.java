/*
 * Checks how login parameters are read from JSON, from a byte stream and from form values, and
 * what check does to the tenant afterwards. The JSON path keeps a per-source login block only for
 * sources named in the allow map, and only the keys listed for them. check(true) keeps the tenant,
 * check(null) leaves it as parsed, and check(false) clears it.
 */
package com.lanvebex.federated_search.login_utils;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Login parameters, per-source login blocks and the tenant rules.
 */
class LoginParamParserTest {

	/**
	 * Names S1 and S2 as sources but has login blocks for S1 and S3; the S1 block also has a key
	 * secret, which the allow map below does not list.
	 */
	private static final String JSON = "{\"tenant\":\"T1\",\"source\":[\"S1\",\"S2\"],\"with_external_sources\":true,"
			+ "\"login\":{\"S1\":{\"client_id\":\"c1\",\"secret\":\"x\"},\"S3\":{\"client_id\":\"c3\"}}}";

	@Test
	void keepsLoginBlocksOfKnownSourcesAndKeysOnly() throws Exception {
		// S1 allows client_id and client_secret, so its block comes back holding only client_id;
		// S3 has no entry in the map, so its block is empty.
		LoginParamInterface param = LoginParamParser.parseJSON(JSON, Map.of("S1", Set.of("client_id", "client_secret")));
		param.check(true);
		assertEquals("T1", param.getTenant());
		assertEquals(Arrays.asList("S1", "S2"), param.getSource());
		assertTrue(param.getWithExternalSources());
		assertEquals(Map.of("client_id", "c1"), param.getLoginParameter().getLoginParameter("S1"));
		assertTrue(param.getLoginParameter().getLoginParameter("S3").isEmpty());

		// The stream overload takes no allow map, and every login block comes back empty while the
		// tenant is still read.
		LoginParamInterface withoutMap = LoginParamParser.parseJSON(new ByteArrayInputStream(JSON.getBytes(StandardCharsets.UTF_8)));
		assertTrue(withoutMap.getLoginParameter().getLoginParameter("S1").isEmpty());
		assertEquals("T1", withoutMap.getTenant());
	}

	@Test
	void tenantRules() throws Exception {
		assertEquals("FS_INVALID_QUERY__NO_TENANT", errorCode(() -> LoginParamParser.parseJSON("{\"tenant\":\" \"}").check(true)));
		LoginParamInterface unchecked = LoginParamParser.parseJSON("{\"tenant\":\"T1\"}");
		unchecked.check(null);
		assertEquals("T1", unchecked.getTenant());
		LoginParamInterface onPremise = LoginParamParser.parseJSON("{\"tenant\":\"onpremise\"}");
		onPremise.check(false);
		assertNull(onPremise.getTenant());
		// check(false) clears even a real tenant, and a query without source yields an empty list
		// rather than null.
		LoginParamInterface cleared = LoginParamParser.parseJSON("{\"tenant\":\"T1\"}");
		cleared.check(false);
		assertNull(cleared.getTenant());
		assertTrue(cleared.getSource().isEmpty());
	}

	@Test
	void formParameters() throws Exception {
		// Form values arrive as arrays; with_external_sources accepts TRUE in capitals, and the
		// unknown key other is ignored.
		LoginParamInterface param = LoginParamParser.parseParameters(Map.of("tenant", new String[] { "T1" },
				"source", new String[] { "S1", "S2" }, "with_external_sources", new String[] { "TRUE" }, "other", new String[] { "x" }));
		param.check(true);
		assertEquals("T1", param.getTenant());
		assertEquals(Arrays.asList("S1", "S2"), param.getSource());
		assertTrue(param.getWithExternalSources());
	}
}
