/*
 * Checks FilterFolderContentQueryParam.check on one accepted query and on three refused ones: a
 * short root id, an empty list and an empty label.
 */
package com.lanvebex.federated_search.filter_folder_content_utils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Filter folder content queries.
 */
class FilterFolderContentQueryParamTest {

	/**
	 * A root id of 32 hexadecimal characters, used where the id should be accepted.
	 */
	private static final String ROOT = "0123456789ABCDEF0123456789ABCDEF";

	@Test
	void checkAcceptsAWellFormedQuery() {
		assertDoesNotThrow(() -> new FilterFolderContentQueryParam(ROOT, Arrays.asList("p1", "p2"), "ffc").check());
	}

	@Test
	void checkRefusesBadParameters() {
		// Each call changes one argument of the accepted query, so each refusal comes from that
		// argument alone.
		assertThrows(InvalidQueryException.class, () -> new FilterFolderContentQueryParam("short", Arrays.asList("p1"), "ffc").check());
		assertThrows(InvalidQueryException.class, () -> new FilterFolderContentQueryParam(ROOT, Collections.emptyList(), "ffc").check());
		assertThrows(InvalidQueryException.class, () -> new FilterFolderContentQueryParam(ROOT, Arrays.asList("p1"), "").check());
	}
}
