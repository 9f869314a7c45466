/*
 * Describes a navigate-rel primitive with a direction and a mode; the mode falls back to
 * stop_at_bo when null or empty. The name is derived from both. check accepts only the directions
 * to and from and five modes. Only the return_rel mode makes it link-returning, so it must end its
 * order list.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

public class ParsedNavigateRelationship extends ParsedNavigatePrimitive {

	private static final String DEFAULT_NAV_MODE = "stop_at_bo";

	public final String direction;
	public final String mode;
	public final boolean navigationRelRel;

	public ParsedNavigateRelationship(Integer id, String direction, String mode,
			ParsedNavigateFilter filter, boolean navigationRelRel) {
		super(id, filter, computeName(direction, mode));
		this.direction = direction;
		if (mode != null && !mode.isEmpty()) {
			this.mode = mode;
		} else {
			this.mode = DEFAULT_NAV_MODE;
		}
		this.navigationRelRel = navigationRelRel;
	}

	private static String computeName(String direction, String mode) {
		// Any direction other than to, null included, gives the from name here; check rejects such
		// directions later.
		String name = "to".equals(direction) ? "navigate_to_rel"
				: "navigate_from_rel";
		if (mode == null || mode.isEmpty()) {
			mode = DEFAULT_NAV_MODE;
		}
		return name + "_" + mode;
	}

	@Override
	protected void check() throws InvalidQueryException {
		if (this.direction == null
				|| !("to".equals(this.direction) || "from".equals(this.direction))) {
			throw new InvalidQueryException("Invalid value for \"direction\" parameter in \"navigate_rel\" primitive." + " Expected: \"to\" or \"from\".");
		}

		if (this.mode == null
				|| !("stop_at_bo".equals(this.mode) || "stop_at_origin".equals(this.mode)
						|| "stop_at_destination".equals(this.mode) || "stop_at_rel".equals(this.mode) ||
						"return_rel".equals(this.mode))) {
			throw new InvalidQueryException("Invalid value for \"mode\" parameter in \"navigate_rel\" primitive." + " Expected: \"stop_at_bo\", \"return_rel\", or \"stop_at_rel\".");
		}
	}

	@Override
	public boolean isReturnLink() {
		// mode is never null after the constructor, so this call cannot fail on null.
		return this.mode.equals("return_rel");
	}

}
