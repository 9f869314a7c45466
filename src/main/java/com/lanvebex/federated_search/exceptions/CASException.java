package com.lanvebex.federated_search.exceptions;

/**
 * FederatedSearchException for CAS exceptions
 *
 */
public class CASException extends FederatedSearchException {

	private static final long serialVersionUID = -4522363356533863315L;

	/**
	 * @param msg error message
	 */
	public CASException(final String msg) {
		super(ExceptionType.FS_CAS_AUTHENTICATION_ERROR.name(), msg);
		// Only this constructor sets 401; the cause-based one keeps the default 500.
		httpStatusCode = 401;
	}

	/**
	 * @param cause the exception that caused this exception
	 */
	public CASException(final Exception cause) {
		super(ExceptionType.FS_CAS_AUTHENTICATION_ERROR.name(), cause);
	}

}
