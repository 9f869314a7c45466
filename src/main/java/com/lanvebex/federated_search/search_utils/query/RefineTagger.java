package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents a tagger to refine the search.
 */
public final class RefineTagger {
    private final List<String> object;
    private final String sixw;
    private final String type;
    private final List<String> field;
    private final boolean excluded;

    /**
     * These are shared unmodifiable lists, returned as is by getField when no field was given.
     */
    public static final List<String> IMPLICIT_FIELD = Collections.unmodifiableList(Arrays.asList("implicit"));
    public static final List<String> EXPLICIT_FIELD = Collections.unmodifiableList(Arrays.asList("explicit"));

    /**
     * @param object
     *            the extracted sixw value: may be a list for dates
     * @param type
     *            the type of the field: string, number, date etc
     * @param field
     *            the field: several means an implicit value
     * @deprecated use the full constructor with {@code excluded} parametrer
     */
    @Deprecated
    public RefineTagger(final List<String> object, final String type, final List<String> field) {
        // Delegates with a null sixw, so an empty field becomes IMPLICIT_FIELD. Excluded is false.
        this(null, object, type, field);
    }

    /**
     * @param sixw
     *            the sixw value: may be {@code null} for implicit fields
     * @param object
     *            the extracted sixw value: may be a list for dates
     * @param type
     *            the type of the field: string, number, date etc
     * @param field
     *            the field: several means an implicit value
     * @deprecated use the full constructor with {@code excluded} parametrer
     */
    @Deprecated
    public RefineTagger(final String sixw, final List<String> object, final String type, final List<String> field) {
    	this(sixw, object, type, field, false);
    }
    /**
     * Full Constructor
     * @param sixw
     *            the sixw value: may be {@code null} for implicit fields
     * @param object
     *            the extracted sixw value: may be a list for dates
     * @param type
     *            the type of the field: string, number, date etc
     * @param field
     *            the field: may be null: several values means an implicit value, one value an explicit one,
     *            and null: depends on {@code sixw} (/ means implicit)
     * @param excluded
     *            whether the tagger is an exclusion
     */
    public RefineTagger(final String sixw, final List<String> object, final String type, final List<String> field, final boolean excluded) {
        super();
        this.sixw = sixw;
        this.type = type;
        this.excluded = excluded;
        // When no field is given, it is derived from sixw. A null sixw or one containing '/' is
        // implicit, for example "a/b"; otherwise it is explicit. After this step, field is never
        // empty.
        if (CollectionUtils.isEmpty(field)) {
            if (sixw == null || sixw.indexOf('/') != -1) {
                this.field = IMPLICIT_FIELD;
            } else {
                this.field = EXPLICIT_FIELD;
            }
        } else {
            this.field = field;
        }

        // A single date value is split on '/', so "x/y" becomes ["x","y"]. Any other object list
        // is kept as given.
        if ("date".equals(type) && (object != null) && (object.size() == 1)) {
            this.object = Arrays.asList(object.get(0).split("/"));// NOSONAR
        } else {
            this.object = object;
        }
    }

    /**
     * Field is never empty after construction, so validity depends in practice on a non-empty
     * object and a non-blank type.
     */
    public boolean isValid() {
        return !CollectionUtils.isEmpty(this.object)
                && !StringUtils.isNullOrBlank(this.type)
                && !CollectionUtils.isEmpty(this.field);
    }

	/**
	 * @return whether the tagger is an exclusion.
	 */
	public boolean isExcluded() {
		return excluded;
	}
	
	public List<String> getObject() {
		return object;
	}

	public String getSixw() {
		return sixw;
	}

	public String getType() {
		return type;
	}

	public List<String> getField() {
		return field;
	}

}
