/*
 * Describes a navigate-to-SR primitive whose mode defaults to last and whose type defaults to
 * SemanticRelation when left empty. The name joins those resolved values. check accepts only the
 * modes first, last and path, and forbids filters unless the type is SemanticRelation. The path
 * mode marks it as returning a link, so it must be the final order and run exactly once.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.utils.StringUtils;

public class ParsedNavigateToSR extends ParsedNavigatePrimitiveSR {

	private static final String NAV_TO_SR_DEFAULT_MODE = "last";
	public final String mode;

	public ParsedNavigateToSR(Integer id, String mode, ParsedNavigateFilter filter, String type) {
		// Example: type Foo and a null mode give navigate_to_sr_Foo_last. check then fails if the
		// filter has any role, semantics, sr_id or appindex entry.
		super(id, filter, type, "navigate_to_sr_" + typeOrDefault(type) + "_"
				+ (StringUtils.isNullOrBlank(mode) ? NAV_TO_SR_DEFAULT_MODE : mode));
		this.mode = StringUtils.isNullOrBlank(mode) ? NAV_TO_SR_DEFAULT_MODE : mode;
	}

	@Override
	public boolean isReturnLink() {
		if (this.mode.equals("path")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void check() throws InvalidQueryException {
		if (this.mode == null || !("first".equals(this.mode) || "last".equals(this.mode)
				|| "path".equals(this.mode))) {
			throw new InvalidQueryException("Invalid value for \"mode\" parameter in \"navigate_to_sr\" primitive." + " Expected: \"first\" or \"last\" or \"path\".");
		}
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
