package com.lanvebex.federated_search.login_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import java.util.List;

public interface LoginParamInterface {

	String getLabel();

	List<String> getSource();

	String getTenant();

	SourceLoginParameter getLoginParameter();

	/**
	 * A null withTenant skips tenant checks, and true requires a tenant.
	 */
	void check(Boolean withTenant) throws InvalidQueryException;

	boolean getWithExternalSources();

}
