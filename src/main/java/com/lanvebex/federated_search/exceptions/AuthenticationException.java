package com.lanvebex.federated_search.exceptions;

/**
 * FederatedSearchException for authentication issues
 *
 */
public class AuthenticationException extends FederatedSearchException {

	private static final long serialVersionUID = 1576146241961852188L;

	/**
	 * Type of authentication exceptions
	 *
	 */
	public enum Type {
		/**
		 * Redirect
		 */
		REDIRECT,
		/**
		 * Not authorized
		 */
		UNAUTHORIZED,
		/**
		 * Forbidden
		 */
		FORBIDDEN,
		/**
		 * Unknown authentication error
		 */
		UNKNOWN,
		/**
		 * Manual logout
		 */
		LOGOUT;
	}

	/**
	 * type of authentication exception
	 */
	public final Type subtype;

	/**
	 * @param subtype a {@link Type}
	 * @param message error message
	 */
	public AuthenticationException(final Type subtype, final String message) {
		// The error type becomes FS_AUTHENTICATION_ERROR__<subtype>, e.g.
		// FS_AUTHENTICATION_ERROR__REDIRECT. The HTTP status stays at the inherited 500 for every
		// subtype.
		super(new String[] { ExceptionType.FS_AUTHENTICATION_ERROR.name(), subtype.name() }, message);
		this.subtype = subtype;
	}

	/**
	 * @param errorType error category, e.g. {@link ExceptionType#FS_RECONNECT_ERROR}
	 * @param subtype   a {@link Type}
	 * @param message   error message
	 */
	protected AuthenticationException(final ExceptionType errorType, final Type subtype, final String message) {
		// The error type becomes <errorType>__<subtype>, e.g. FS_RECONNECT_ERROR__UNAUTHORIZED.
		super(new String[] { errorType.name(), subtype.name() }, message);
		this.subtype = subtype;
	}

	/**
	 * @param subtype a {@link Type}
	 * @param cause   Exception that caused this Exception
	 */
	public AuthenticationException(final Type subtype, final Exception cause) {
		super(new String[] { ExceptionType.FS_AUTHENTICATION_ERROR.name(), subtype.name() }, cause);
		this.subtype = subtype;
	}

	/**
	 * @param message error message, {@link Type} set to {@link Type#UNKNOWN}
	 */
	public AuthenticationException(final String message) {
		// The single-argument forms always use Type.UNKNOWN.
		this(Type.UNKNOWN, message);
	}

	/**
	 * @param cause Exception that caused this Exception, {@link Type} set to
	 *              {@link Type#UNKNOWN}
	 */
	public AuthenticationException(final Exception cause) {
		this(Type.UNKNOWN, cause);
	}

}
