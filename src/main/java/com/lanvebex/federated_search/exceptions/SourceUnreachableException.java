package com.lanvebex.federated_search.exceptions;

/**
 * Exception to tell that a source is unreachable and has been black listed because of it
 */
public class SourceUnreachableException extends FederatedSearchException {
	private static final long serialVersionUID = 1111827278250377314L;

	public enum Type {
		DNS_UNKNOWN_HOST,
		TIMEOUT,
		HTTP_NOT_FOUND
	}
	
	public final Type exceptionType;
	
	public SourceUnreachableException(Type exceptionType, String position) {
		// Codes are the generic unreachable category, then the specific cause; a null
		// exceptionType throws NullPointerException here.
		super(new String[]{ExceptionType.FS_SOURCE_UNREACHABLE.name(), exceptionType.name()}, "Blacklist: "+position);
		this.exceptionType = exceptionType;
	}	
}
