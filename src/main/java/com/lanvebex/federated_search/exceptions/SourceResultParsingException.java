package com.lanvebex.federated_search.exceptions;

/**
 * Exception raised when parsing data from a source
 *
 */
public class SourceResultParsingException extends FederatedSearchException {

	private static final long serialVersionUID = -4423734745193975244L;

	/**
	 * Type FS_RESULT_PARSING_ERROR with the default status of 500.
	 */
	public SourceResultParsingException(String msg) {
		super(ExceptionType.FS_RESULT_PARSING_ERROR.name(), msg);
	}

}
