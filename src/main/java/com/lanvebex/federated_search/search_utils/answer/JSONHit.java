package com.lanvebex.federated_search.search_utils.answer;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.StringUtils;

import jakarta.json.stream.JsonGenerator;
import jakarta.json.stream.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Element representing one hit which is part of the answer of a simple search.
 * Contains
 *   - a list of {@link HitAttribute}
 *   - a list of {@link CSL}
 */
public final class JSONHit {

	/**
	 * Sorts the given attribute list in place by attribute name.
	 * @param lst the list to sort
	 * @return the same list
	 */
	public static <L extends List<HitAttribute>> L sortHitAttributeByName(final L lst) {
		// Sorts in place and returns the same list. String.valueOf turns a null name into the text
		// "null", so it sorts as that word. Comparison is case-sensitive: "Zeta" sorts before
		// "alpha".
		Collections.sort(lst, new Comparator<HitAttribute>() {
			@Override
			public int compare(final HitAttribute o1, final HitAttribute o2) {
				return String.valueOf(o1.name).compareTo(String.valueOf(o2.name));
			}
		});
		return lst;
	}

	public enum HitTextType {
		CUT, SEG
	}

	/**
	 * uri, type and id are fixed at construction. service, appdata and attributes are optional and
	 * filled afterwards.
	 */
	public static final class CSL {
		public final String URI;
		public final String type;
		public final String id;
		public String service;
		public String appdata;
		public Map<String, String> attributes = new HashMap<>();

		public static final String URI_FIELD = "uri";
		public static final String TYPE_FIELD = "type";
		public static final String ID_FIELD = "id";
		public static final String SERVICE_FIELD = "service";
		public static final String APPDATA_FIELD = "appdata";
		public static final String ATTRIBUTES_MAP = "attributes";

		public CSL(final String uri, final String type, final String id) {
			this.URI = uri;
			this.type = type;
			this.id = id;
		}

		/**
		 * uri, type and id are always written. service and appdata are left out when null or
		 * empty, and the attributes object is left out when the map is empty.
		 */
		public void toJSON(final JsonGenerator generator) {
			generator.writeStartObject();
			generator.write(URI_FIELD, this.URI);
			generator.write(TYPE_FIELD, this.type);
			generator.write(ID_FIELD, this.id);
			if (!StringUtils.isNullOrEmpty(this.service)) {
				generator.write(SERVICE_FIELD, this.service);
			}
			if (!StringUtils.isNullOrEmpty(this.appdata)) {
				generator.write(APPDATA_FIELD, this.appdata);
			}
			if (!this.attributes.isEmpty()) {
				generator.writeStartObject(ATTRIBUTES_MAP);
				for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
					generator.write(entry.getKey(), entry.getValue());
				}
				generator.writeEnd();
			}
			generator.writeEnd();
		}

		/**
		 * Reads a CSL object from the parser.
		 * @param parser
		 * @param context prefix used in parsing error messages
		 * @return the CSL, or null if uri, type or id is missing
		 * @throws ParsingException
		 */
		public static CSL fromJSON(final JsonParser parser, final String context) throws ParsingException {
			String uri = null;
			String type = null;
			String id = null;
			String service = null;
			String appdata = null;
			final Map<String, String> attributes = new HashMap<>();
			String key;
			// Reads keys until parseNextKey returns null. A repeated key keeps its last value.
			// Repeated attributes objects merge, with later keys overriding earlier ones.
			while ((key = JSONUtils.parseNextKey(parser, context)) != null) {
				switch (key) {
					case URI_FIELD:
						uri = JSONUtils.parseString(parser, context + "_uri");
						break;
					case TYPE_FIELD:
						type = JSONUtils.parseString(parser, context + "_type");
						break;
					case ID_FIELD:
						id = JSONUtils.parseString(parser, context + "_id");
						break;
					case SERVICE_FIELD:
						service = JSONUtils.parseString(parser, context + "_service");
						break;
					case APPDATA_FIELD:
						appdata = JSONUtils.parseString(parser, context + "_appdata");
						break;
					case ATTRIBUTES_MAP:
						// step into the nested attributes object
						parser.next();
						String attributeKey;
						while ((attributeKey = JSONUtils.parseNextKey(parser, context)) != null) {
							attributes.put(attributeKey, JSONUtils.parseString(parser, context + "_attributes"));
						}
						break;
					default:
						// Unknown keys are skipped, so extra fields do not stop parsing.
						JSONUtils.skipUnknownKey(parser, context, key);
						break;
				}
			}
			// Optional fields are copied only when present; otherwise the CSL defaults stay.
			if (uri != null && type != null && id != null) {
				final CSL csl = new CSL(uri, type, id);
				if (appdata != null) {
					csl.appdata = appdata;
				}
				if (service != null) {
					csl.service = service;
				}
				if (!attributes.isEmpty()) {
					csl.attributes.putAll(attributes);
				}
				return csl;
			}
			return null;
		}
	}

	/**
	 * highlighted and content stay null until set. A cut made by addTextCut sets neither.
	 */
	public static final class HitText {
		public Boolean highlighted;
		public String content;
		public HitTextType type;

		public Boolean getHighlighted() {
			return highlighted;
		}

		public void setHighlighted(final boolean highlighted) {
			this.highlighted = highlighted;
		}

		public String getContent() {
			return content;
		}

		public void setContent(final String content) {
			this.content = content;
		}

		public HitTextType getType() {
			return type;
		}

		public void setType(final HitTextType type) {
			this.type = type;
		}
	}

	/**
	 * value holds one entry for a plain attribute and several for a hierarchical path.
	 * Single-value readers use index 0.
	 */
	public static final class HitAttribute {
		
		public String format;
		public String name;
		public String type;
		public String field;
		/**
		 * always a list of value even for simple attribute
		 */
        public List<String> value = new ArrayList<>();
		
		public List<HitText> text = new ArrayList<>();

		/**
		 * This variable is deprecated and should not be used.
		 */
		@Deprecated
		public static final String dispValue = null;
		@Deprecated
        private List<String> dispValues;

		public void setFormat(final String format) {
			this.format = format;
		}

		public String getFormat() {
			return this.format;
		}

		public boolean hasFormat() {
			return (this.format != null && !this.format.isEmpty());
		}

		public void setName(final String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		public boolean hasName() {
			return (this.name != null && !this.name.isEmpty());
		}

		public void setType(final String type) {
			this.type = type;
		}

		public String getType() {
			return this.type;
		}

		public boolean hasType() {
			return (this.type != null && !this.type.isEmpty());
		}

		/**
		 * Appends instead of replacing. setValue("a") then setValue("b") gives ["a", "b"], a
		 * hierarchical value whose getValue() is "a". A null value is ignored.
		 */
		public void setValue(final String value) {
			if (value != null) {
				if(this.value == null) {
					this.value = new ArrayList<>();
				}
				this.value.add(value);
			}
		}

		/**
		 * Puts the caller's own list in place, not a copy. A null list is ignored and the old
		 * values stay.
		 */
		public void setValue(final List<String> value) {
			if (value != null) {
				this.value = value;
			}
		}

		public boolean hasValue() {
			return (value != null && !value.isEmpty());
		}

		public List<String> getValueHierarchical() {
			if (value != null) {
				return value;
			}
			return Collections.emptyList();
		}

		public int getValueHierarchicalSize() {
			if (value != null) {
				return value.size();
			}
			return 0;
		}

		/**
		 * A negative or out-of-range index, or an empty value, gives "" rather than null or an
		 * exception.
		 */
		public String getValueHierarchical(final int index) {
			if (hasValue() && index >= 0 && index < value.size()) {
				return value.get(index);
			}
			return "";
		}

		public String getValue() {
			return getValueHierarchical(0);
		}

		/**
		 * Only two or more entries count as hierarchical; a single value does not.
		 */
		public boolean isValueHierarchical() {
			return value != null && value.size() > 1;
		}

		public void setField(final String field) {
			this.field = field;
		}

		public String getField() {
			return this.field;
		}

		public boolean hasField() {
			return (field != null && !field.isEmpty());
		}

		@Deprecated
		public void setDispValue(final String dispValue) {
			if(dispValue != null) {
				// Wraps the value in a fixed-size one-element list.
				setDispValue(Arrays.asList(new String[] { dispValue }));
			}
		}
		@Deprecated
		public void setDispValue(final List<String> dispValue) {
			if(dispValue != null) {
				// A null list is ignored, so earlier display values are kept.
				this.dispValues = dispValue;
			}
		}

		@Deprecated
		public List<String> getDispValueHierarchical() {
			return this.dispValues;
		}

		@Deprecated
		public String getDispValue() {
			return CollectionUtils.last(this.dispValues);
		}

		@Deprecated
		public boolean isDispValueHierarchical() {
			// Same test as hasDispValue, so a single display value also counts as hierarchical.
			return !CollectionUtils.isEmpty(this.dispValues);
		}

		@Deprecated
		public boolean hasDispValue() {
			return !CollectionUtils.isEmpty(this.dispValues);
		}
		/**
		 * Get DispValue but default is Value if no DispValue is specified.
		 * @return
		 */
		@Deprecated
		public String getDispValueOrValue() {
			// A display value wins over value. The result is "" when neither is set.
			if(hasDispValue()) {
				return getDispValue();
			}else if(hasValue()) {
				return getValue();
			}
			return "";
		}
		
		/**
		 * Gets a displayed version of this attribute value as an hierarchical path.
		 * 
		 * @return never {@code null}. The empty list when no display value is defined.
		 * @see #getDispValue()
		 */
		@Deprecated
		public List<String> getDispValueOrValueHierarchical() {
			if (hasDispValue()) {
				return getDispValueHierarchical();
			}else if(hasValue()) {
				return getValueHierarchical();
			}
			return Collections.emptyList();
		}

		@Override
		public String toString() {
			return "format: " + this.format + "\t name: " + this.name + "\t type: " + this.type
					+ "\t field: " + this.field + "\t value:" + this.value;
		}

		public HitText addTextCut() {
			// A cut marker carries no content and no highlight flag.
			HitText pText = new HitText();
			pText.setType(HitTextType.CUT);
			text.add(pText);
			return pText;
		}

		public HitText addTextSeg(boolean isHighlighted, String content) {
			HitText pText = new HitText();
			pText.setType(HitTextType.SEG);
			pText.setContent(content);
			pText.setHighlighted(isHighlighted);
			text.add(pText);
			return pText;
		}
	}

	/*
	 * Helper class to describe sort attribute
	 */
	public static final class HitSortInfo {
		@Deprecated
		public final String sortValue;
		@Deprecated
		public final String sortType;
		
		public final List<String> sortValueLst;
		public final List<String> sortTypeLst;

		public HitSortInfo(final List<String> sortValue, final List<String> sortType) {
			// Null lists become empty lists. The deprecated single fields hold the first entry of
			// each list, or "" when it is empty.
			this.sortValueLst = CollectionUtils.nonNullList(sortValue);
			this.sortTypeLst = CollectionUtils.nonNullList(sortType);
			this.sortValue = CollectionUtils.first(this.sortValueLst, "");
			this.sortType = CollectionUtils.first(this.sortTypeLst, "");
			// Values and types are paired by index, so lists of different lengths are rejected.
			if(this.sortTypeLst.size() != this.sortValueLst.size()) {
				throw new IllegalArgumentException();
			}
		}
		
		public HitSortInfo(final String sortValue, final String sortType) {
			// Always one entry each, so this never throws. A null value or type is read through
			// safeString in valueAt and typeAt.
			this(Collections.singletonList(sortValue), Collections.singletonList(sortType));
		}

		public int size() {
			return sortValueLst.size();
		}
		
		public String valueAt(final int i) {
			return StringUtils.safeString(sortValueLst.get(i));
		}

		public String typeAt(final int i) {
			return StringUtils.safeString(sortTypeLst.get(i));
		}
		
		public List<String> getSortTypeInfo() {
			return sortTypeLst;
		}

		public List<String> getSortValueInfo() {
			return sortValueLst;
		}
		
		public boolean isEmpty() {
			if(CollectionUtils.isEmpty(this.sortValueLst)) {
				return true;
			}

			// One blank value or type at any index makes the whole sort info count as empty. For
			// example, values ["a", ""] with types ["x", "y"] is empty.
			for(int i=0; i<this.size(); i++) {
				if(StringUtils.isNullOrBlank(this.valueAt(i))){
					return true;
				}
				if(StringUtils.isNullOrBlank(this.typeAt(i))){
					return true;
				}
			}
			return false;
		}

		public boolean isDeleted() {
			// A "#DELETE#" entry at any position of the types marks the hit as deleted.
			return this.sortTypeLst.contains("#DELETE#");
		}
	}

	/**
	 * Null until addSort is called. JSONAnswer.addAndSanitizeHit sets it back to null.
	 */
	public HitSortInfo sort = null;
	/**
	 * Kept in insertion order. sortHitAttributeByName reorders such a list in place.
	 */
	public List<HitAttribute> attributes = new ArrayList<>();
	public List<CSL> csls = new ArrayList<>();

	@Deprecated
	public static final class AttributeFormat {
		@Deprecated
		public static final String INTERNAL = "internal";
		@Deprecated
		public static final String ATTRIBUTE = "attribute";
		@Deprecated
		public static final String DS6W_FACET = "ds6w_facet";
	}

	@Deprecated
	public static final class InternalName{
		@Deprecated
		public static final String RESOURCEID = "resourceid";
		@Deprecated
		public static final String ICON = "type_icon_url";
		@Deprecated
		public static final String THUMBNAIL2D = "preview_url";
	}

	/**
	 * Add an attribute object to this Hit. This attributes objects contains name, type, format and
	 * value fields.
	 * 
	 * @param attr
	 * @return
	 */
	public boolean add(final HitAttribute attr) {
		// Stores the attribute with its format unchanged, unlike addAttribute and addFacet, which
		// overwrite it.
		return this.attributes.add(attr);
	}

	/**
	 * Add an attribute of type attribute to this Hit.
	 * 
	 * @param attr
	 * @return
	 */
	public HitAttribute addAttribute(final HitAttribute attr) {
		// Overwrites whatever format the caller's attribute already had.
		attr.setFormat(AttributeFormat.ATTRIBUTE);
		return this.attributes.add(attr) ? attr : null;
	}

	public HitAttribute addFacet(final HitAttribute attr) {
		attr.setFormat(AttributeFormat.DS6W_FACET);
		return this.attributes.add(attr) ? attr : null;
	}

	/**
	 * Add an attribute of type internal => id to this Hit.
	 * 
	 * @param sourceName
	 * @param sourceid
	 * @return
	 */
	public HitAttribute addSourceID(final String sourceName, final String sourceid) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.INTERNAL);
		a.setType("string");
		a.setName("sourceid");
		// Without a sourceid only the source name is kept.
		if (sourceid != null && !sourceid.isEmpty()) {
			// "src" with "42" gives "src:42". A null or empty sourceid gives "src", and a null
			// sourceName becomes the text "null".
			a.setValue(sourceName + ":" + sourceid);
		} else {
			a.setValue(sourceName);
		}
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type internal => resourceid to this Hit.
	 * @deprecated Use {@link #addResourceID(String)}
	 * @param sourceid
	 * @param value
	 * @return
	 */
	@Deprecated
	public HitAttribute addResourceID(final String sourceid, final String value) {
		// sourceid is not used; only value is stored.
		return addResourceID(value);
	}

	/**
	 * Add an attribute of type internal => resourceid to this Hit.
	 * @param value
	 * @return
	 */
	public HitAttribute addResourceID(final String value) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.INTERNAL);
		a.setType("string");
		a.setName(InternalName.RESOURCEID);
		// A null value leaves the attribute with an empty value list.
		a.setValue(value);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Adding option to add showOnly boolean attribute 
	 * @param value
	 * @return
	 */
	public HitAttribute addShowOnly(final boolean value) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.INTERNAL);
		a.setType("boolean");
		a.setName("showonly");
		a.setValue(Boolean.toString(value));
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type internal => url to this Hit.
	 * @param value
	 * @return
	 */
	public HitAttribute addIcon(final String value) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.INTERNAL);
		a.setType("string");
		a.setName(InternalName.ICON);
		a.setValue(value);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type internal => preview_url to this Hit.
	 * @param value
	 * @return
	 */
	public HitAttribute addThumbnail2D(final String value) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.INTERNAL);
		a.setType("string");
		a.setName(InternalName.THUMBNAIL2D);
		a.setValue(value);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type snippet to this Hit.
	 * 
	 * @param name
	 * @return
	 */
	public HitAttribute addSnippet(final String name) {
		// Created without a value. Text is added through addTextSeg and addTextCut on the returned
		// attribute.
		final HitAttribute a = new HitAttribute();
		a.setFormat("snippet");
		a.setType("text");
		a.setName(name);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type attribute to this Hit.
	 * 
	 * @param name
	 * @param type
	 * @param value
	 * @return
	 */
	public HitAttribute addAttribute(final String name, final String type, final String value) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.ATTRIBUTE);
		a.setName(name);
		a.setType(type);
		a.setValue(value);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type attribute to this Hit.
	 * 
	 * @param name
	 * @param type
	 * @param values
	 * @return
	 */
	public HitAttribute addAttribute(final String name, final String type, final List<String> values) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.ATTRIBUTE);
		a.setName(name);
		a.setType(type);
		a.setValue(values);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type attribute to this Hit.
	 * 
	 * @param name
	 * @param type
	 * @param value
	 * @param dispvalue
	 * @return
	 */
	@Deprecated
	public HitAttribute addAttribute(final String name, final String type, final String value, final String dispvalue) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.ATTRIBUTE);
		a.setName(name);
		a.setType(type);
		a.setValue(value);
		a.setDispValue(dispvalue);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add an attribute of type attribute to this Hit.
	 * 
	 * @param name
	 * @param type
	 * @param values
	 * @param dispvalues
	 * @return
	 */
	@Deprecated
	public HitAttribute addAttribute(final String name, final String type, final List<String> values, final List<String> dispvalues) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.ATTRIBUTE);
		a.setName(name);
		a.setType(type);
		a.setValue(values);
		a.setDispValue(dispvalues);
		return this.attributes.add(a) ? a : null;
	}
	@Deprecated
	public HitAttribute addDateAttribute(final String name, final String month, final String day, final String year, final String dispValue) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.ATTRIBUTE);
		a.setName(name);
		a.setType("date");
		// Joined with no padding or checks: "m", "d", "y" gives "m/d/y", and a null part becomes
		// "null".
		a.setValue(month + "/" + day + "/" + year);
		a.setDispValue(dispValue);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add a facet of type ds6w_facet to this Hit.
	 * 
	 * @param name
	 * @param type
	 * @param field
	 * @param value
	 * @param dispValue
	 * @return
	 */
	@Deprecated
	public boolean addFacet(final String name, final String type, final String field, final String value, final String dispValue) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.DS6W_FACET);
		a.setName(name);
		a.setType(type);
		a.setField(field);
		a.setValue(value);
		a.setDispValue(dispValue);
		return this.attributes.add(a);
	}

	/**
	 * Add a facet of type ds6w_facet to this Hit.
	 * @param pName
	 * @param pType
	 * @param pField
	 * @param pValue
	 * @param pDispValue
	 * @return
	 */
	@Deprecated
	public boolean addFacet(final String pName, final String pType, final String pField, final List<String> pValue, final String pDispValue) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.DS6W_FACET);
		a.setName(pName);
		a.setType(pType);
		a.setField(pField);
		a.setValue(pValue);
		a.setDispValue(pDispValue);
		return this.attributes.add(a);
	}

	/**
	 * Add a facet of type ds6w_facet to this Hit.
	 * @param pName
	 * @param pType
	 * @param pField
	 * @param pValue
	 * @return an {@link HitAttribute} or null
	 */
	public HitAttribute addFacet(final String pName, final String pType, final String pField, final List<String> pValue) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.DS6W_FACET);
		a.setName(pName);
		a.setType(pType);
		a.setField(pField);
		a.setValue(pValue);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * Add a facet of type ds6w_facet to this Hit.
	 * @param pName
	 * @param pType
	 * @param pField
	 * @param pValue
	 * @param pDispValue
	 * @return an {@link HitAttribute} or null
	 */
	public HitAttribute addFacet(final String pName, final String pType, final String pField, final List<String> pValue, final List<String> pDispValue) {
		final HitAttribute a = new HitAttribute();
		a.setFormat(AttributeFormat.DS6W_FACET);
		a.setName(pName);
		a.setType(pType);
		a.setField(pField);
		a.setValue(pValue);
		a.setDispValue(pDispValue);
		return this.attributes.add(a) ? a : null;
	}

	/**
	 * add simple sort info to document
	 * .
	 * @param sortType
	 * @param val
	 */
	public void addSort(final String sortType, final String val) {
		// The constructor takes the value first, then the type.
		this.sort = new HitSortInfo(val, sortType);
	}


	/**
	 * add simple CSL info.
	 * .
	 * @param pcsl
	 * @return
	 */
	public CSL addCSL(final CSL pcsl) {
		return this.csls.add(pcsl) ? pcsl : null;
	}

	/**
	 * add sort info to document
	 * .
	 * @param sortType
	 * @param val
	 */
	public void addSort(final List<String> sortType, final List<String> val) {
		// The constructor takes the values first, then the types. Lists of different lengths throw
		// IllegalArgumentException.
		this.sort = new HitSortInfo(val, sortType);
	}

	/**
	 * Getter to know if sort value has been set to this document
	 * @return a boolean value <b>true</b> if no usable sort value has been set and false otherwise.
	 */
	public boolean isSortEmpty() {
		// A hit with no sort info counts as empty.
		if (this.sort == null) {
			return true;
		}

		return this.sort.isEmpty();
	}

	public boolean isDelete() {
		// Without sort info a hit is never treated as deleted.
		if (this.sort == null) {
			return false;
		}

		return this.sort.isDeleted();
	}
}
