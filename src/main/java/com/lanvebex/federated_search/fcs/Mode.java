package com.lanvebex.federated_search.fcs;

/**
 * Defines how URLs from fcs should be normalized <br>
 * <br>
 * <b>DIRECT</b> : <i>e,g https://xxx/federated_rest_services/v2/resource?physicalid=yyy</i><br>
 * <br>
 * <b>REDIRECT</b> : <i>e,g https://xxx/2/redirect/sources/xxx/resources/yyy</i>
 * 
 *
 */
public enum Mode {
	/**
	 * Parsed by exact constant name through Mode.valueOf, so renaming a constant changes accepted
	 * input.
	 */
	DIRECT, REDIRECT
}
