/*
 * Turns a search client failure into a typed CloudviewException by scanning its message for known
 * markers. getSearchClientExceptionType picks a Type and a trimmed message, and
 * makeCloudviewException builds an exception whose error type joins CLOUDVIEW_ERROR with that Type
 * name, such as CLOUDVIEW_ERROR__UQL_PARSING. A message with no known marker keeps the original
 * exception as cause and the plain CLOUDVIEW_ERROR type.
 */
package com.lanvebex.federated_search.exceptions;

import com.exalead.searchapi.xmlv10.client.SearchClientException;

/**
 * Base Exception for any other unhandled {@link SearchClientException} while
 * using the CloudviewClient
 */
public class CloudviewException extends FederatedSearchException {

	private static final long serialVersionUID = -6250580160304279525L;
	/**
	 * The text after this marker is kept as the offending query in the UQL_PARSING case.
	 */
	private static final String UQLParsingString = "): [code=71001] UQL parsing failed: query: \"";
	private static final String IllegalArgument = "Illegal argument";
	private static final String NoMetaNamed = "No meta named ";

	/**
	 * A message containing this marker becomes SEARCHSERVER with a fixed message instead of the
	 * original text.
	 */
	public static final String NoSlice = "[code=72502] No slice was available to perform the query";
	/**
	 * The two root markers differ only in their code; InvalidRoot is tested first, so a message
	 * holding both is reported as ROOT_NOT_FOUND.
	 */
	private static final String InvalidRoot = "[code=73502] [MULTI-VAULT] Root not found";
	private static final String InvalidRootExpV1 = "[code=73503] [MULTI-VAULT] Root not found";

	public enum Type {
		/**
		 * UQL syntax parsing error
		 */
		UQL_PARSING,
		/**
		 * meta is not set in the local slice
		 */
		NO_META_IN_SL,
		/**
		 * errors that are indicative of a broken search server
		 */
		SEARCHSERVER,

		/**
		 * Root not found
		 */
		ROOT_NOT_FOUND,

		/**
		 * Root not found in expand v1 multi vault
		 */
		EXPAND_V1_MULTIVAULT,
		/**
		 * Unknown exception
		 */
		UNKNOWN;
	}

	public CloudviewException(final String msg) {
		super(ExceptionType.CLOUDVIEW_ERROR.name(), msg);
	}

	public CloudviewException(final Exception cause) {
		super(ExceptionType.CLOUDVIEW_ERROR.name(), cause);
	}

	public CloudviewException(final String[] errorTypes, final String msg) {
		super(errorTypes, msg);
	}

	public CloudviewException(final String[] errorTypes, final Throwable cause) {
		super(errorTypes, cause);
	}

	/**
	 * Create a CloudView Exception with more specific message
	 * 
	 * @param cause the base search client exception
	 * @return CloudViewException
	 */
	public static CloudviewException makeCloudviewException(final SearchClientException cause) {
		TypeMessage tm = getSearchClientExceptionType(cause);
		CloudviewException ex;
		switch (tm.type) {
		case UQL_PARSING:
			ex = new CloudviewException(
					new String[] { ExceptionType.CLOUDVIEW_ERROR.name(), Type.UQL_PARSING.name() },
					"UQL parsing failed: " + tm.msg);
			break;
		case NO_META_IN_SL:
			ex = new CloudviewException(
					new String[] { ExceptionType.CLOUDVIEW_ERROR.name(), Type.NO_META_IN_SL.name() },
					"Check your config.xml: " + tm.msg);
			break;
		case SEARCHSERVER:
			ex = new CloudviewException(
					new String[] { ExceptionType.CLOUDVIEW_ERROR.name(), Type.SEARCHSERVER.name() }, tm.msg);
			break;
		case ROOT_NOT_FOUND:
			ex = new CloudviewException(
					new String[] { ExceptionType.CLOUDVIEW_ERROR.name(), Type.ROOT_NOT_FOUND.name() }, tm.msg);
			// Only this case sets the status to 200; every other case keeps the inherited default
			// of 500.
			ex.httpStatusCode = 200; 
			break;
		case EXPAND_V1_MULTIVAULT:
			ex = new CloudviewException(
					new String[] { ExceptionType.CLOUDVIEW_ERROR.name(), Type.EXPAND_V1_MULTIVAULT.name() }, tm.msg);
			break;
		default:
			// UNKNOWN keeps the original exception as cause and the bare CLOUDVIEW_ERROR type.
			ex = new CloudviewException(cause);
			break;
		}
		return ex;
	}

	/**
	 * Pairs the detected Type with the part of the message to show; the no-argument form means no
	 * marker matched.
	 */
	public final static class TypeMessage {
		public final Type type;
		public final String msg;

		public TypeMessage(Type type, String msg) {
			this.type = type;
			this.msg = msg;
		}

		public TypeMessage() {
			this(Type.UNKNOWN, "");
		}
	}

	/**
	 * Checks markers in a fixed order: UQL parsing first, then Illegal argument followed by No
	 * meta named, then the no-slice and root markers. A null or empty message gives UNKNOWN.
	 */
	public static TypeMessage getSearchClientExceptionType(final SearchClientException cause) {
		String message = cause.getMessage();
		if ((message != null) && (!message.isEmpty())) {
			int pos = message.indexOf(UQLParsingString);
			if (pos != -1) {
				// Everything after the marker is kept, so a message ending in UQL parsing failed:
				// query: "a AND" yields a AND" with the trailing quote.
				String sub = message.substring(pos + UQLParsingString.length());
				return new TypeMessage(Type.UQL_PARSING, sub);
			} else {
				pos = message.indexOf(IllegalArgument);
				if (pos != -1) {
					// Searches for No meta named only from the Illegal argument position onward;
					// if it is absent, checking goes on with the markers below.
					pos = message.indexOf(NoMetaNamed, pos);
					if (pos != -1) {
						// Keeps the prefix, so Illegal argument: No meta named title yields No
						// meta named title.
						String sub = message.substring(pos); // no need to do + NoMetaNamed.length()
						return new TypeMessage(Type.NO_META_IN_SL, sub);
					}
				}
			}
			pos = message.indexOf(NoSlice);
			if (pos != -1) {
				return new TypeMessage(Type.SEARCHSERVER,
						"search server down: No slice was available to perform the query");
			} else {
				pos = message.indexOf(InvalidRoot);
				if (pos != -1) {
					String sub = message.substring(pos);
					return new TypeMessage(Type.ROOT_NOT_FOUND, sub);
				} else {
					pos = message.indexOf(InvalidRootExpV1);
					if (pos != -1) {
						String sub = message.substring(pos);
						return new TypeMessage(Type.EXPAND_V1_MULTIVAULT, sub);
					}
				}
			}
		}
		return new TypeMessage();
	}

}
