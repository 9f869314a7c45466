package com.lanvebex.federated_search.exceptions;

/**
 * Federated Search internal exceptions types
 *
 */
public enum ExceptionType {
	/**
	 * Base generic exception type
	 */
	FS_GENERIC_ERROR,
	/**
	 * Exception when a service is badly defined/configured
	 */
	FS_INVALID_SERVICE,
	/**
	 * Exception when CAS is reporting an error
	 */
	FS_CAS_AUTHENTICATION_ERROR,
	/**
	 * Exception when login is failing for any reason
	 */
	FS_AUTHENTICATION_ERROR,
	/**
	 * Exception when query is badly defined
	 */
	FS_INVALID_QUERY,
	/**
	 * Exception when query uses a wildcard that is not authorized
	 */
	FS_NOT_AUTHORIZED_QUERY_WILDCARD,
	/**
	 * Exception when parsing data from a source
	 */
	FS_RESULT_PARSING_ERROR,
	/**
	 * Exception when parsing a command
	 */
	FS_PARSING_ERROR,
	/**
	 * Exception when a timeout has been reached
	 */
	FS_TIMEOUT_ERROR,
	/**
	 * Exception when merging results
	 */
	FS_MERGE_ERROR,
	/**
	 * Exception when source is not reachable
	 */
	FS_SOURCE_UNREACHABLE, 
	/**
	 * Exception when an error happens in the Cloudview (search server) for any reason
	 */
	CLOUDVIEW_ERROR,
	/**
	 * Exception of callable type
	 */
	FS_CALLABLE_ERROR,
	/**
	 * Exception when the calling application should reconnect
	 */
	FS_RECONNECT_ERROR;
}
