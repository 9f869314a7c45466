/*
 * Describes a navigate-from-SR primitive whose content and type fall back to contains and
 * SemanticRelation when left empty. The constructor builds the name from those resolved values.
 * check rejects any content other than starts, contains or ends, and any filter used with another
 * type. It never returns a link, so checkOrderList lets it sit anywhere in an order list.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.utils.StringUtils;

public class ParsedNavigateFromSR extends ParsedNavigatePrimitiveSR {

	private static final String NAV_FROM_SR_DEFAULT_CONTENT = "contains";
	public final String content;

	public ParsedNavigateFromSR(Integer id, String content, ParsedNavigateFilter filter,
			String type) {
		// Example: a null type and a blank content give the name
		// navigate_from_sr_SemanticRelation_contains.
		super(id, filter, type, "navigate_from_sr_" + typeOrDefault(type) + "_"
				+ (StringUtils.isNullOrBlank(content) ? NAV_FROM_SR_DEFAULT_CONTENT : content));
		this.content = StringUtils.isNullOrBlank(content) ? NAV_FROM_SR_DEFAULT_CONTENT : content;
	}

	@Override
	public boolean isReturnLink() {
		return false;
	}

	@Override
	protected void check() throws InvalidQueryException {
		if (this.content == null || !("starts".equals(this.content) || "contains".equals(this.content) || "ends".equals(this.content))) {
			throw new InvalidQueryException("Invalid value for \"mode\" parameter in \"navigate_from_sr\" primitive. Expected: "
					+ "\"starts\" or \"contains\" or \"ends\".");
		}
		// All four filter lists must be non-null, since each is read with isEmpty. Any non-empty
		// one fails when the type is not SemanticRelation.
		if (!this.filter.role.isEmpty() && !this.type.equals("SemanticRelation")) {
			throw new InvalidQueryException("Filter not allowed with non default type !");
		}
		if (!this.filter.semantics.isEmpty() && !this.type.equals("SemanticRelation")) {
			throw new InvalidQueryException("Filter not allowed with non default type !");
		}
		if (!this.filter.sr_id.isEmpty() && !this.type.equals("SemanticRelation")) {
			throw new InvalidQueryException("Filter not allowed with non default type !");
		}
		if (!this.filter.appindex.isEmpty() && !this.type.equals("SemanticRelation")) {
			throw new InvalidQueryException("Filter not allowed with non default type !");
		}
	}
}
