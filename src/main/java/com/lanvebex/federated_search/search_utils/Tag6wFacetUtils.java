package com.lanvebex.federated_search.search_utils;

import com.lanvebex.federated_search.AttrName2CVName;
import com.lanvebex.federated_search.NameMapping;
import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.search_utils.answer.HitFacet;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.federated_search.utils.CloudviewUtils;
import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.Log;
import com.lanvebex.federated_search.utils.StringUtils;
import com.exalead.searchapi.xmlv10.client.Category;
import com.exalead.searchapi.xmlv10.client.CategoryGroup;
import com.exalead.searchapi.xmlv10.client.Hit;
import com.exalead.searchapi.xmlv10.client.SearchAnswer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tag6wFacetUtils is an utility class for retrieving cloudview 6wtags and
 * facets.
 */
@Deprecated
public class Tag6wFacetUtils {

	/* *************** */
	/* Inner Classes */
	/* *************** */

	/**
	 * Leaf functor's abstraction with used methods and constructor.
	 */
	public abstract class LeafFunctor {

		protected final List<AttrName2CVName> selectPredicate;
		protected final List<AttrName2CVName> selectExcludePredicate;

		/**
		 * Null predicate lists are treated as empty lists.
		 */
		public LeafFunctor(List<AttrName2CVName> predicate, List<AttrName2CVName> excludePredicate) {
			this.selectPredicate = CollectionUtils.nonNullList(predicate);
			this.selectExcludePredicate = CollectionUtils.nonNullList(excludePredicate);
		}

		protected abstract CategoryGroup getCategoryGroup(String categoryGroupName);

		/**
		 * Method that defines what we want to do when reaching a leaf in the category
		 * tree.
		 * 
		 * @param cat
		 *            Category object to extract information
		 * @param path
		 *            titles from the root of the category group down to cat
		 * @return whether something has been appended or not
		 */
		protected abstract boolean add(Category cat, String[] path);

		protected boolean isSelectedFacet(String tag6wName) {
			if (tag6wName == null) {
				return false;
			} else {
				// Exclusions are checked first, so a name that matches both lists is rejected.
				// Both lists match by suffix of the tag name.
				for (AttrName2CVName exclude : this.selectExcludePredicate) {
					if (tag6wName.endsWith(exclude.getAttrName())) {
						return false;
					}
				}
				for (AttrName2CVName include : this.selectPredicate) {
					if (tag6wName.endsWith(include.getAttrName())) {
						return true;
					}
				}
				// An empty include list selects every name that is not excluded.
				return this.selectPredicate.isEmpty();
			}
		}

		protected void postProcessTag(Tag6w f, String policy) {
			// Runs only when the outer instance has a tag6wValue. Without one, values stay escaped
			// and no display values are set. Each value is unescaped in place, so callers see the
			// unescaped object list afterwards.
			if ((tag6wValue != null) && (f.object != null) && !f.object.isEmpty()) {
				boolean oneTagHasNLSValue = false;
				StringBuilder sb = new StringBuilder();
				List<String> dispValues = new ArrayList<>();
				for (int i = 0; i < f.object.size(); i++) {
					String value = tag6wValue.unescapeValue(f.object.get(i));
					f.object.set(i, value);
					sb.append(value);
					// The NLS lookup gets the cumulative path, not the single value. For object
					// ["a","b"] the keys are "a", then "a/b".
					String dispValue = tag6wValue.getNLSValue(f.sixw, sb.toString(), policy, value);
					if (dispValue != null) {
						oneTagHasNLSValue = true;
					}
					dispValues.add(dispValue);
					sb.append('/');
				}
				// dispValues may hold nulls. It is attached only when at least one lookup returned
				// a value.
				if (oneTagHasNLSValue) {
					f.setDispValue(dispValues);
				}
			}
		}
	}

	/**
	 * Leaf functor that adds the facets found to a JSONAnswer object and returns
	 * whether the facet was added.
	 */
	public class LeafFacetFunctor extends LeafFunctor {

		protected final SearchAnswer answer;
		protected final JSONAnswer jsonAnswer;

		public LeafFacetFunctor(JSONAnswer ans, SearchAnswer sa, List<AttrName2CVName> predicate,
				List<AttrName2CVName> excludePredicate) {
			super(predicate, excludePredicate);
			this.jsonAnswer = ans;
			this.answer = sa;
		}

		@Override
		public CategoryGroup getCategoryGroup(String categoryGroupName) {
			return this.answer.getCategoryGroup(categoryGroupName);
		}

		@Override
		public boolean add(Category cat, String path[]) {
			HitFacet f;
			try {
				// A missing "glob" info makes parseLong receive null. That also throws
				// NumberFormatException, so the count falls back to 0.
				long num = Long.parseLong((String) cat.getInfos().get("glob"));
				f = new HitFacet(path, cat.getHitCount(), num);
			} catch (NumberFormatException e) {
				f = new HitFacet(path, cat.getHitCount(), 0L);
			}
			// Explicit facets are added even when the predicates reject them.
			if (isSelectedFacet(f.sixw) || "explicit".equalsIgnoreCase(f.type)) {
				postProcessTag(f, null);
				return this.jsonAnswer.addFacet(f);
			}
			return false;
		}

	}

	public class LeafHitFunctor extends LeafFunctor {

		public static final String SIXW_FULL_CREATED = "ds6w:when/ds6w:created";
		public static final String SIXW_FULL_MODIFIED = "ds6w:when/ds6w:modified";

		protected final Hit hit;
		protected final JSONHit jsonHit;
		protected final String policyStr;
		protected final boolean isMetaNameLowerCase;

		private boolean doNotDuplicateHierarchicalDateFacets = false;
		private Set<String> alreadyVisitedSixwDate = null;

		public LeafHitFunctor(JSONHit jsonHit, Hit hit, List<AttrName2CVName> predicate,
				List<AttrName2CVName> excludePredicate, String policyStr, boolean isMetaNameLowerCase, boolean doNotDuplicateHierarchicalDateFacets) {
			this(jsonHit, hit, predicate, excludePredicate, policyStr, isMetaNameLowerCase);
			this.doNotDuplicateHierarchicalDateFacets = doNotDuplicateHierarchicalDateFacets;
			if (this.doNotDuplicateHierarchicalDateFacets) {
				this.alreadyVisitedSixwDate = new HashSet<>();
			}
		}

		public LeafHitFunctor(JSONHit jsonHit, Hit hit, List<AttrName2CVName> predicate,
				List<AttrName2CVName> excludePredicate, String policyStr, boolean isMetaNameLowerCase) {
			super(predicate, excludePredicate);
			this.hit = hit;
			this.jsonHit = jsonHit;
			this.policyStr = policyStr;
			this.isMetaNameLowerCase = isMetaNameLowerCase;
		}

		@Deprecated
		public LeafHitFunctor(JSONHit jsonHit, Hit hit, List<AttrName2CVName> predicate,
				List<AttrName2CVName> excludePredicate, String policyStr) {
			this(jsonHit, hit, predicate, excludePredicate, policyStr, false);
		}

		@Override
		public CategoryGroup getCategoryGroup(String categoryGroupName) {
			return this.hit.getCategoryGroup(categoryGroupName);
		}

		@Override
		public boolean add(Category cat, String[] path) {
			Tag6w f = new Tag6w(path);
			// Post-processing runs before selection, so unescaping and display values are applied
			// even to tags that end up rejected.
			postProcessTag(f, policyStr);
			if (isSelectedFacet(f.getSixw())) {
				if ("date".equalsIgnoreCase(f.getType())) {
					return addDate(f);
				} else {
					return null != jsonHit.addFacet(f.getSixw(), f.getType(), f.getField(), f.getObject(),
							f.getDispValueHierarchical());
				}
			}
			return false;
		}

		private boolean addDate(Tag6w f) {
			String date = "";
			String sixw = f.getSixw();
			// A sixw made only of slashes splits into an empty array and adds nothing. A null sixw
			// never reaches here, because isSelectedFacet rejects it.
			String names[] = sixw.split("/");
			if (names.length > 0) {
				try {
					String lastName = NameMapping.escapeFieldName(names[names.length - 1], isMetaNameLowerCase);
					date = CloudviewUtils.getMeta(this.hit, lastName);
				} catch (FederatedSearchException e) {
					Log.logger.debug("Invalid tag name: {}", sixw, e);
				}
				// When the hit has no date meta, the tag's own path values are used with an empty
				// display list.
				if (StringUtils.isNullOrEmpty(date)) {
					return null != this.jsonHit.addFacet(sixw, "date", "implicit", f.getObject(), Collections.emptyList());
				} else if (doNotDuplicateHierarchicalDateFacets) {
					// The set exists only when the flag is true, so this branch depends on the
					// constructor having created it. Only the first date facet per sixw is added
					// for this hit.
					if (!this.alreadyVisitedSixwDate.contains(sixw)) {
						this.alreadyVisitedSixwDate.add(sixw);
						return this.jsonHit.addFacet(sixw, "date", "implicit", date, null);
					} else {
						return false;
					}
				} else {
					return this.jsonHit.addFacet(sixw, "date", "implicit", date, null);
				}
			}
			return false;
		}
	}

	/* ***************** */
	/* Members */
	/* ***************** */

	protected final Tag6wValueInterface tag6wValue;

	/* ***************** */
	/* Public Methods */
	/* ***************** */

	public Tag6wFacetUtils(Tag6wValueInterface t6wv) {
		this.tag6wValue = t6wv;
	}

	/* ***************** */
	/* Static Methods */
	/* ***************** */

	/**
	 * If cg is null then it returns false and nothing is done. In the other case,
	 * true is returned and processCategory is called. Apply an essentially
	 * in-depth search algorithm and implements a functor to apply on each leaf
	 * during processing.
	 * 
	 * @param f
	 *            LeafFunctor
	 * @param cg
	 *            category group to process.
	 * @return true if cg is not null, false otherwise.
	 */
	@Deprecated
	public static boolean processCategory(LeafFunctor f, CategoryGroup cg) {
		return processCategory(f, cg, false);
	}

	@Deprecated
	public static boolean processCategory(LeafFunctor f, String categoryGroupName) {
		return processCategory(f, categoryGroupName, false);
	}

	@Deprecated
	public static boolean processHierarchicalCategory(LeafFunctor f, CategoryGroup cg) {
		return processCategory(f, cg, true);
	}

	@Deprecated
	public static boolean processHierarchicalCategory(LeafFunctor f, String categoryGroupName) {
		return processCategory(f, categoryGroupName, true);
	}

	public static boolean processCategory(LeafFunctor f, String categoryGroupName, boolean hierarchical) {
		return processCategory(f, f.getCategoryGroup(categoryGroupName), hierarchical);
	}

	/**
	 * Returns true even when cg has no categories.
	 */
	public static boolean processCategory(LeafFunctor f, CategoryGroup cg, boolean hierarchical) {
		if (cg == null) {
			return false;
		} else {
			if (hierarchical) {
				processHierarchicalCategory(cg, f);
			} else {
				processCategory(cg, f);
			}
			return true;
		}
	}

	private static void processCategory(CategoryGroup cg, LeafFunctor f) {
		List<Iterator<Category>> stackIt = new ArrayList<>();
		stackIt.add(cg.getCategories().iterator());
		List<String> path = new ArrayList<>();
		// The path starts with the root's segments, so for root "a/b" a leaf "c" receives
		// ["a","b","c"].
		path.addAll(Arrays.asList(cg.getRoot().split("/")));
		while (!stackIt.isEmpty()) {
			int sz = stackIt.size();
			Iterator<Category> currIt = stackIt.get(sz - 1);
			while (currIt.hasNext()) {
				Category c = currIt.next();
				path.add(c.getTitle());
				Iterator<Category> catIt = c.getCategories().iterator();
				// A category with children is pushed and the scan breaks to descend. Its title
				// stays on the path until its iterator is exhausted.
				if (catIt.hasNext()) {
					stackIt.add(catIt);
					break;
				} else {
					f.add(c, path.toArray(new String[path.size()]));
					path.remove(path.size() - 1);
				}
			}
			// An unchanged stack size means the top iterator is exhausted. Pop it together with
			// the title of the category that owned it.
			if (sz == stackIt.size()) {
				stackIt.remove(sz - 1);
				path.remove(path.size() - 1);
			}
		}
	}

	/**
	 * Walks the categories of cg iteratively and applies the functor to every
	 * category located more than one level below an "implicit" or "explicit"
	 * title.
	 * 
	 * @param cg
	 *            category group to process.
	 * @param f
	 *            LeafFunctor
	 */
	private static void processHierarchicalCategory(CategoryGroup cg, LeafFunctor f) {
		List<String> path = new ArrayList<>();
		List<Iterator<Category>> stackIt = new ArrayList<>();

		stackIt.add(cg.getCategories().iterator());
		String[] rootSplit = cg.getRoot().split("/");
		int leafLevel = -1;
		for (String s : rootSplit) {
			path.add(s);
			// "implicit" sets the level only the first time, while "explicit" always overrides it.
			// leafLevel is the path size at that title.
			if ((leafLevel == -1 && ("implicit".equals(s))) || "explicit".equals(s)) {
				leafLevel = path.size();
			}
		}
		while (!stackIt.isEmpty()) {
			int sz = stackIt.size();
			Iterator<Category> currIt = stackIt.get(sz - 1);
			while (currIt.hasNext()) {
				Category c = currIt.next();
				String curTitle = c.getTitle();
				path.add(curTitle);
				if ((leafLevel == -1 && ("implicit".equals(curTitle))) || "explicit".equals(curTitle)) {
					leafLevel = path.size();
				}
				// The level directly below implicit/explicit is skipped, and every deeper category
				// gets the functor, inner ones included. For example, root "x/implicit" gives
				// leafLevel 2, so titles at path size 4 and beyond are passed.
				if (leafLevel != -1 && path.size() > leafLevel + 1) {
					f.add(c, path.toArray(new String[path.size()]));
				}
				Iterator<Category> catIt = c.getCategories().iterator();
				if (catIt.hasNext()) {
					stackIt.add(catIt);
					break;
				} else {
					path.remove(path.size() - 1);
				}
			}
			if (sz == stackIt.size()) {
				// Leaving the implicit/explicit category resets the level, so a following sibling
				// subtree detects it afresh.
				if (path.size() == leafLevel) {
					leafLevel = -1;
				}
				stackIt.remove(sz - 1);
				path.remove(path.size() - 1);
			}
		}
	}

	/**
	 * 
	 * Calls the getCategoryGroup method on f with attribute categoryGroupName as
	 * parameter. If there is not category group with name categoryGroupName then it
	 * returns false and nothing is done. In the other case, true is returned and
	 * processCategoryRec is called. Apply an recursive algorithm and implements a
	 * functor to apply on each leaf during processing.
	 * 
	 * @param f
	 *            LeafFunctor
	 * @param categoryGroupName
	 *            String categroy group name.
	 * 
	 * @param hierarchical
	 *            boolean, if true the functor is applied to every category below
	 *            the type level instead of only to the leaves
	 * @return true if there if an category group exists with name
	 *         categoryGroupName, false otherwise.
	 */
	public static boolean processCategoryRec(LeafFunctor f, String categoryGroupName, boolean hierarchical) {
		return processCategoryRec(f, f.getCategoryGroup(categoryGroupName), hierarchical);
	}

	public static boolean processCategoryRec(LeafFunctor f, CategoryGroup cg, boolean hierarchical) {
		if (cg == null) {
			return false;
		} else {
			ArrayDeque<String> path = new ArrayDeque<>();
			int leafLevel = -1;
			String[] rootSplit = cg.getRoot().split("/");
			for (String s : rootSplit) {
				path.add(s);
				leafLevel = nextImplicitExplicitDeep(leafLevel, s);
			}
			if (hierarchical) {
				processHierarchicalCategoryRec(cg.getCategories(), path, f, leafLevel);
			} else {
				processCategoryRec(cg.getCategories(), path, f);
			}
			return true;
		}
	}

	private static int nextImplicitExplicitDeep(int deep, String s) {
		// && binds tighter than ||, so "explicit" resets to 0 at any depth, while "implicit" does
		// so only when no level has been found yet.
		if (deep == -1 && ("implicit".equals(s)) || "explicit".equals(s)) {
			/* at the next iteration we should find the metadata */
			deep = 0;
		} else if (deep >= 0) {
			/* focus the deep after ds6w:type and before xsd: */
			++deep;
		} else {
			deep = -1;
		}
		return deep;
	}

	private static void processCategoryRec(List<Category> catList, ArrayDeque<String> path, LeafFunctor f) {
		for (Iterator<Category> it = catList.iterator(); it.hasNext();) {
			Category c = it.next();
			path.add(c.getTitle());
			List<Category> children = c.getCategories();
			if (children.isEmpty()) {
				// Only leaves reach the functor. A new array is built for each call, so the
				// functor can keep it.
				f.add(c, path.toArray(new String[path.size()]));
			} else {
				processCategoryRec(children, path, f);
			}
			path.removeLast();
		}
	}

	private static void processHierarchicalCategoryRec(List<Category> catList, ArrayDeque<String> path, LeafFunctor f,
			int leafLevel) {

		for (Iterator<Category> it = catList.iterator(); it.hasNext();) {
			Category c = it.next();
			String curTitle = c.getTitle();
			path.add(curTitle);
			// leafLevel 0 marks the level just below implicit/explicit, which is skipped. Positive
			// values are deeper and get the functor.
			if (leafLevel == 0) {
				assert (curTitle.startsWith("xsd:"));
			} else if (leafLevel > 0) {
				f.add(c, path.toArray(new String[path.size()]));
			}
			// Recursion continues under every category, so the recursion depth equals the tree
			// depth.
			processHierarchicalCategoryRec(c.getCategories(), path, f, nextImplicitExplicitDeep(leafLevel, curTitle));
			path.removeLast();
		}
	}
}
