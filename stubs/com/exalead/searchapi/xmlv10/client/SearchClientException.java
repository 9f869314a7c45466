/*
 * Stand-in for the search server's client class of the same name, which no registry serves. It
 * only holds the data of an answer, with the members this project calls and a constructor to fill
 * them; the project's own code does the work.
 */
package com.exalead.searchapi.xmlv10.client;

public class SearchClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public SearchClientException(String message) {
        super(message);
    }
}
