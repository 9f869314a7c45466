package com.lanvebex.federated_search.exceptions;

/**
 * Exception raised when a service is invalid
 *
 */
public class InvalidServiceException extends FederatedSearchException {

	private static final long serialVersionUID = -1080760761130044803L;

	/**
	 * Keeps the default HTTP status of 500.
	 */
	public InvalidServiceException(final String msg) {
		super(ExceptionType.FS_INVALID_SERVICE.name(), msg);
	}

}
