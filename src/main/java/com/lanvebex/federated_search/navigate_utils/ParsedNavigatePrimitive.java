/*
 * Base of every navigate primitive, holding its id, filter and name. checkParameters requires an
 * id and then calls the subclass's check, so subclasses validate only their own fields.
 * isReturnLink tells order-list validation whether the primitive must close the navigation.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

public abstract class ParsedNavigatePrimitive {

	public final Integer id;
	public final ParsedNavigateFilter filter;
	public final String name;

	protected ParsedNavigatePrimitive(Integer id, ParsedNavigateFilter filter, String name) {
		this.id = id;
		this.filter = filter;
		this.name = name;
	}

	public abstract boolean isReturnLink();

	protected abstract void check() throws InvalidQueryException;

	public void checkParameters() throws InvalidQueryException {
		if (this.id == null) {
			throw new InvalidQueryException("Missing \"id\" for primitive!");
		}
		check();
	}

}
