package com.lanvebex.federated_search.exceptions;

import com.lanvebex.federated_search.search_utils.ErrorMessage;
import com.lanvebex.federated_search.search_utils.ErrorMessageWriter;

import jakarta.json.stream.JsonGenerator;

/**
 * FederatedSearchException is the base exception for all exceptions in Federated Search.
 *
 */
public class FederatedSearchException extends Exception {

	private static final long serialVersionUID = 3020703605834344227L;
	private static final String ERROR_SEP = "__";

	/**
	 * the error type of this exception. Should not be null (generic error if unsure).
	 */
	protected String errorType;

	/**
	 * Default http status code attached to this exception, set to 500 (internal
	 * server error).
	 */
	protected int httpStatusCode = 500;

	public FederatedSearchException(final String msg) {
		super(msg);
		this.errorType = ExceptionType.FS_GENERIC_ERROR.name();
	}

	/**
	 * @param cause any other exception
	 */
	public FederatedSearchException(final Throwable cause) {
		super(cause);
		this.errorType = ExceptionType.FS_GENERIC_ERROR.name();
	}

	/**
	 * Create a new FederatedSearchException
	 * 
	 * @param errorType Type of the exception, see {@link ExceptionType}. Create new
	 *                  one in {@link ExceptionType} if needed. Concatenation will
	 *                  be used if the exception type is a subtype.
	 * @param msg       a custom message
	 */
	public FederatedSearchException(final String errorType, final String msg) {
		super(msg);
		this.errorType = errorType;
	}

	/**
	 * Create a FederatedSearchException that is caused by any other exception
	 * 
	 * @param errorType Type of the exception, see {@link ExceptionType}. Create new
	 *                  one in {@link ExceptionType} if needed. Concatenation will
	 *                  be used if the exception type is a subtype.
	 * @param cause     any other exception, can be a file not found opening a file,
	 *                  raised by a method
	 */
	protected FederatedSearchException(final String errorType, final Throwable cause) {
		super(cause);
		this.errorType = errorType;
	}

	/**
	 * Create a new FederatedSearchException
	 * 
	 * @param errorType Type of the exception, see {@link ExceptionType}. Create new
	 *                  one in {@link ExceptionType} if needed. Concatenation will
	 *                  be used if the exception type is a subtype.
	 * @param msg       a custom message
	 * @param cause     any other exception, can be a file not found while opening a
	 *                  file, raised by a method
	 */
	protected FederatedSearchException(final String errorType, final String msg, final Throwable cause) {
		super(msg, cause);
		this.errorType = errorType;
	}

	/**
	 * Joins with "__": {"A","B"} gives "A__B". A null or empty array gives FS_GENERIC_ERROR.
	 */
	protected static String buildExceptionErrorType(final String[] errorTypes) {
		if ((errorTypes != null) && (errorTypes.length > 0)) {
			StringBuilder sb = new StringBuilder();
			for (String s : errorTypes) {
				sb.append(s);
				sb.append(ERROR_SEP);
			}
			// Drops the trailing separator; the array is non-empty here, so there is always one to
			// remove.
			sb.setLength(sb.length() - ERROR_SEP.length());
			return sb.toString();
		} else {
			return ExceptionType.FS_GENERIC_ERROR.name();
		}
	}

	/**
	 * Create a FederatedSearchException
	 * 
	 * @param errorTypes Type of the exception, see {@link ExceptionType}. Create
	 *                   new one in {@link ExceptionType} if needed. An array of
	 *                   String is used to define the type and subtype. For example:
	 *                   [FS_AUTHENTICATION_ERROR, REDIRECT]. The type will be shown
	 *                   as FS_AUTHENTICATION_ERROR__REDIRECT.
	 * @param msg        a custom message
	 */
	public FederatedSearchException(final String[] errorTypes, final String msg) {
		super(msg);
		this.errorType = buildExceptionErrorType(errorTypes);
	}

	/**
	 * Create a FederatedSearchException that is caused by any other exception
	 * 
	 * @param errorTypes Type of the exception, see {@link ExceptionType}. Create
	 *                   new one in {@link ExceptionType} if needed. Concatenation
	 *                   will be used if the exception type is a subtype.
	 * @param cause      any other exception, can be a file not found while opening a
	 *                   file, raised by a method
	 */
	public FederatedSearchException(final String[] errorTypes, final Throwable cause) {
		super(cause);
		this.errorType = buildExceptionErrorType(errorTypes);
	}

	/**
	 * Create a new FederatedSearchException
	 * 
	 * @param errorTypes Type of the exception, see {@link ExceptionType}. Create
	 *                   new one in {@link ExceptionType} if needed. Concatenation
	 *                   will be used if the exception type is a subtype.
	 * @param msg        a custom message
	 * @param cause      any other exception, can be a file not found while opening a
	 *                   file, raised by a method
	 */
	public FederatedSearchException(final String[] errorTypes, final String msg, final Throwable cause) {
		super(msg, cause);
		this.errorType = buildExceptionErrorType(errorTypes);
	}

	/**
	 * Builds a new ErrorMessage from the current type and message on each call.
	 */
	public ErrorMessage getErrorMessage() {
		return new ErrorMessage(this.errorType, getMessage());
	}

	/**
	 * @return http status code attached to this exception (default is 500)
	 */
	public int getHttpStatusCode() {
		return this.httpStatusCode;
	}

	/**
	 * Writes only the fields, not an enclosing object; subclasses override it to change the
	 * layout.
	 */
	public void writeJSON(final JsonGenerator generator) {
		ErrorMessageWriter.write(generator, getErrorMessage());
	}
	
	public void writeJSONExpandV2(final JsonGenerator generator) {
		ErrorMessageWriter.writeExpandV2(generator, getErrorMessage());
	}

	/**
	 * Writes the exception in JSON format in the given JSon generator
	 * 
	 * @param generator the generator to write it
	 * @param cause     the exception to write
	 */
	public static void writeJSON(final JsonGenerator generator, final Exception cause) {
		// Any exception is wrapped so the output has one shape. A non-FederatedSearchException
		// gets FS_GENERIC_ERROR, and its toString() as the message through Throwable(Throwable).
		generator.writeStartObject();
		if (cause instanceof FederatedSearchException) {
			((FederatedSearchException) cause).writeJSON(generator);
		} else {
			FederatedSearchException ex = new FederatedSearchException(cause);
			ex.writeJSON(generator);
		}
		generator.writeEnd();
	}

}
