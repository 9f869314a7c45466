package com.lanvebex.federated_search.exceptions;

/**
 * Exception to inform the calling application that it should reconnect.
 */
public class ReconnectException extends AuthenticationException {
	private static final long serialVersionUID = 5411037042312272651L;
	
	public ReconnectException(Type type, String position) {
		// Error category is always FS_RECONNECT_ERROR; callers supply only the subtype and
		// position.
		super(ExceptionType.FS_RECONNECT_ERROR, type, position);
	}
}
