/*
 * Holds the login-related part of a request: tenant, target sources, per-source login parameters,
 * label and the external-sources flag. check() validates the tenant according to its argument and
 * then defaults the source list. Both steps are protected so that subclasses can extend them while
 * check() keeps their order.
 */
package com.lanvebex.federated_search.login_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.Log;
import com.lanvebex.federated_search.utils.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Object used to send to every api (besides login), informations necessary to post a login request  
 *
 */
public class LoginParam implements LoginParamInterface {

	private static final Logger logger = Log.getLogger(LoginParam.class);
	
	protected final static List<String> DEFAULT_SOURCE = Collections.emptyList();

	protected static final String DEFAULT_SEC_CTX = "preferred";

	protected List<String> source;
	protected SourceLoginParameter sourceLoginParameter = new SourceLoginParameter();

	protected String tenant;
	protected String label = "";

	private boolean with_external_sources = false;

	/**
	 * With false, an "OnPremise" tenant in any letter case is cleared silently, and any other
	 * non-blank tenant is logged as an error and cleared. The tenant therefore ends up null or
	 * blank, and no exception is thrown in that branch.
	 */
	protected void checkMandatoryParameter(Boolean withTenant) throws InvalidQueryException {
		if (withTenant != null) {
			if (withTenant) {
				if (StringUtils.isNullOrBlank(tenant)) {
					throw new InvalidQueryException(InvalidQueryException.Type.NO_TENANT, "Missing tenant parameter!");
				}
			} else {

				if ("OnPremise".equalsIgnoreCase(tenant)) {
					tenant = null;
				}
				if (!StringUtils.isNullOrBlank(tenant)) {
					logger.error("Invalid tenant parameter: {}", tenant);
					tenant = null;
				}
			}
		}
	}

	protected void setDefaultParameter() {
		// Null and empty both become the shared empty list, so later reads see one value for "no
		// source".
		if (source == null || source.isEmpty()) {
			source = DEFAULT_SOURCE;
		}
	}

	public void check(Boolean withTenant) throws InvalidQueryException {
		checkMandatoryParameter(withTenant);
		setDefaultParameter();
	}

	public List<String> getSource() {
		return CollectionUtils.nonNullList(source);
	}

	public void setSource(List<String> source) {
		this.source = source;
	}

	public SourceLoginParameter getLoginParameter() {
		return sourceLoginParameter;
	}
	
	public void setLoginParameter(String source, Map<String,String> loginParameters)
	{
		this.sourceLoginParameter.setLoginParameter(source, loginParameters);
	}

	public final String getTenant() {
		return tenant;
	}

	public final void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * A null or blank label is ignored, keeping the previous label, which starts as an empty
	 * string.
	 */
	public final void setLabel(String label) {
		if (!StringUtils.isNullOrBlank(label)) {
			this.label = label;
		}
	}

	public void setWithExternalSources(boolean newValue) {
		this.with_external_sources = newValue;
	}

	public boolean getWithExternalSources() {
		return this.with_external_sources;
	}
}
