package com.lanvebex.federated_search.debug_utils;

import com.lanvebex.federated_search.login_utils.LoginParam;

/**
 * Debug query parameters: the login parameters and a label.
 */
public class DebugQueryParam extends LoginParam implements DebugQueryParamInterface {
}
