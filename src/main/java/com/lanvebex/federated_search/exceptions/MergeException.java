/*
 * Signals a failure while merging results; both constructors tag the error type FS_MERGE_ERROR and
 * keep the default 500 status.
 */
package com.lanvebex.federated_search.exceptions;

/**
 * Exception raised when merging results fails
 *
 */
public class MergeException extends FederatedSearchException {

	private static final long serialVersionUID = -2750099603390838716L;

	public MergeException(final String msg) {
		super(ExceptionType.FS_MERGE_ERROR.name(), msg);
	}

	public MergeException(final Exception cause) {
		super(ExceptionType.FS_MERGE_ERROR.name(), cause);
	}

}
