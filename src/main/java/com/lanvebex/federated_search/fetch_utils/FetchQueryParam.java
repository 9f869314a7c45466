/*
 * Holds the parameters of a fetch request, which names resources by id instead of by search text.
 * It extends the search parameter class and overrides its validation hooks.
 * checkMandatoryParameter trims the id list to the requested window and fills in a default result
 * count before handing over to the parent. checkAllowedQuery fixes the query text to a
 * placeholder, and checkNResultsParameter bounds the count by fetch_max_results(). The FCS URL
 * mode is optional and is set only through its two setters.
 */
package com.lanvebex.federated_search.fetch_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.fcs.Mode;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParam;
import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class FetchQueryParam extends SearchQueryParam implements FetchQueryParamInterface {

	private Collection<String> resourceid;
	private Mode fcsURLMode;

	public static final String EMPTY_QUERY = "empty";

	private static final int FETCH_MAX_RESULTS = 10_000;
	
	/**
	 * Subclasses may override this limit; it caps both the trimmed id list and the accepted
	 * nresults.
	 */
	protected int fetch_max_results() {
		return FETCH_MAX_RESULTS;
	}

	private static final Logger logger = Log.getLogger(FetchQueryParam.class);

	@Override
	protected void checkMandatoryParameter(Boolean withTenant) throws InvalidQueryException {
		if(CollectionUtils.isEmpty(resourceid)) {
			throw new InvalidQueryException(InvalidQueryException.Type.NO_QUERY, "Missing physicalid parameter!");
		}
		// Example: with five ids, start 2 and nresults -1, total is 5, the first two ids are
		// skipped, three are copied, start becomes 0 and nresults below becomes 3.
		if(start > 0 || resourceid.size() > fetch_max_results()) {
			// keep only the ids after 'start', at most fetch_max_results() of them
			List<String> copy = new ArrayList<>();
			Iterator<String> it = this.resourceid.iterator();


			int total = nresults == -1 ? resourceid.size() : nresults;

			int computedSize = 0;
			for (int i = 0; i < start && it.hasNext(); i++)
				it.next();
			for (int i = 0; i < total && it.hasNext(); i++) {
				copy.add(it.next());
				computedSize++;
				if (computedSize == fetch_max_results()) {
					logger.warn("Had {} physicalids as input but will only fetch {}", total, computedSize);
					break;
				}
			}
			resourceid = copy;
			// start is reset because the list now begins at the requested offset.
			start = 0;
		}
		// Checked again because skipping past the end of the list leaves it empty.
		if (CollectionUtils.isEmpty(resourceid)) {
			throw new InvalidQueryException(InvalidQueryException.Type.NO_QUERY, "Missing physicalid parameter!");
		}


		// -1, the constructor's value, means all remaining ids.
		if (nresults == -1) {
			nresults = resourceid.size();
		}

		super.checkMandatoryParameter(withTenant);
	}

	@Override
	protected void checkAllowedQuery() throws InvalidQueryException {
		query = EMPTY_QUERY;
	}

	@Override
	protected void checkNResultsParameter() throws InvalidQueryException {
		if (nresults <= 0 || nresults > fetch_max_results()) {
			throw new InvalidQueryException(InvalidQueryException.Type.INVALID_NRESULT, "Parsing query failed: nresults must be ranged from 1 to 10000");
		}
	}

	@Override
	public Collection<String> getResourceID() {
		return Collections.unmodifiableCollection(resourceid);
	}

	public void setResourceID(Collection<String> physicalid) {
		this.resourceid = physicalid;
	}

	public FetchQueryParam() {
		super();
		nresults = -1;
		with_synthesis = false;
		with_synthesis_attribute = false;
	}

	public Mode getFCSURLMode() {
		return fcsURLMode;
	}

	public void setFCSURLMode(String fcsURLMode) throws ParsingException {
		try {
			setFCSURLMode(Mode.valueOf(fcsURLMode));
		} catch (IllegalArgumentException e) {
			throw new ParsingException("Invalid fcs url mode parameter, " + e.getMessage());
		}
	}

	public void setFCSURLMode(Mode fcsURLMode) {
		if (fcsURLMode == null)
			return;
		this.fcsURLMode = fcsURLMode;
	}
}
