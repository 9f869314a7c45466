package com.lanvebex.federated_search.debug_utils;

import com.lanvebex.federated_search.login_utils.LoginParamInterface;

/**
 * Interface for debug query parameters
 *
 */
public interface DebugQueryParamInterface extends LoginParamInterface {

	/**
	 * @return the query label
	 */
	@Override
	public String getLabel();

}
