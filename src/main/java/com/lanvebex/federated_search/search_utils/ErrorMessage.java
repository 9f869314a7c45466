/*
 * Holds an immutable error code and message pair; the constructor replaces a null code or message
 * with an empty string, so neither getter ever returns null.
 */
package com.lanvebex.federated_search.search_utils;

public class ErrorMessage {
  private final String errorCode;
  private final String errorMessage;

  public ErrorMessage(final String errorCode, final String errorMessage) {
    if (errorCode != null)
      this.errorCode = errorCode;
    else
      this.errorCode = "";
    if (errorMessage != null)
      this.errorMessage = errorMessage;
    else
      this.errorMessage = "";
  }

  public String getCode() {
    return errorCode;
  }

  public String getMessage() {
    return errorMessage;
  }
}
