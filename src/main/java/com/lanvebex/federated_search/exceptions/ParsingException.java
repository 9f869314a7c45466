/*
 * Signals a failed parse, tagged FS_PARSING_ERROR with the default 500 status; DebugQueryParser
 * wraps NumberFormatException and JsonParsingException in it.
 */
package com.lanvebex.federated_search.exceptions;

/**
 * Exception raised when a parsing operation has failed
 *
 */
public class ParsingException extends FederatedSearchException {

	private static final long serialVersionUID = 1410312043761687332L;

	public ParsingException(final String msg) {
		super(ExceptionType.FS_PARSING_ERROR.name(), msg);
	}

	public ParsingException(final Exception cause) {
		super(ExceptionType.FS_PARSING_ERROR.name(), cause);
	}

}
