/*
 * Walks a tree of categories, feeding each title as one path token to a stack-based state machine:
 * below a title matching a configured prefix, later titles are read in order as name parts, an
 * "explicit" or "implicit" field, an xsd type, and then object values. Each push records a State
 * with the data it added, and each pop removes the last State and undoes exactly that data, so the
 * stacks always describe the current path. Each object value met at a real category is handed with
 * that path data to the caller's Interpreter, and non-null results are collected.
 */
package com.lanvebex.federated_search;

import com.lanvebex.federated_search.utils.CollectionUtils;
import com.exalead.searchapi.xmlv10.client.Category;
import com.exalead.searchapi.xmlv10.client.SynthesisCategory;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class Tag6wParser {

  /**
   * Keys the entry by the last element of the key path; returns null when the value is null or the
   * path is empty.
   */
  protected static <T> AbstractMap.SimpleImmutableEntry<String, T> pair(
      final String[] fullyQualifiedKey,
      final T value) {
    if (value == null || fullyQualifiedKey.length == 0) {
      return null;
    }
    return new AbstractMap.SimpleImmutableEntry<String, T>(fullyQualifiedKey[fullyQualifiedKey.length - 1],
        value);
  }

  protected static <T> LinkedHashMap<String, T> asMap(
      final List<AbstractMap.SimpleImmutableEntry<String, T>> list) {
    final LinkedHashMap<String, T> map = new LinkedHashMap<String, T>();
    for (final AbstractMap.SimpleImmutableEntry<String, T> e : list) {
      map.put(e.getKey(), e.getValue());
    }
    return map;
  }


  public static interface CategoryHandler<CategoryImpl> {
    String categoryTitle(CategoryImpl category);

    List<CategoryImpl> categoryChildren(CategoryImpl category);
  }

  public static interface Interpreter<CategoryImpl, Result> {
    Result processSixwTag(
        CategoryImpl category,
        String[] sixwTagName,
        String field,
        String type,
        String[] value,
        String[] valueNl);
  }

  public static final CategoryHandler<Category> CATEGORY_HANDLER =
      new CategoryHandler<Category>() {

        @Override
        public String categoryTitle(final Category category) {
          return category.getTitle();
        }

        @Override
        public List<Category> categoryChildren(final Category category) {
          return category.getCategories();
        }
      };

  public static final CategoryHandler<SynthesisCategory> SYNTHESIS_CATEGORY_HANDLER =
      new CategoryHandler<SynthesisCategory>() {

        @Override
        public String categoryTitle(final SynthesisCategory category) {
          return category.getTitle();
        }

        @Override
        public List<SynthesisCategory> categoryChildren(final SynthesisCategory category) {
          return category.getCategories();
        }
      };

  private final String[] categoryPrefixes;

  protected Tag6wParser(final String... categoryPrefixes) {
    this.categoryPrefixes = categoryPrefixes;
    // The SKIP entry at the bottom of the stack is needed because push reads states.getLast(),
    // which throws on an empty deque.
    this.states.addLast(State.SKIP);
  }

  public <CategoryImpl, Result> List<Result> parseCategory(
      final List<Result> result,
      final CategoryHandler<CategoryImpl> categoryHandler,
      final String category,
      final List<CategoryImpl> categories,
      final Interpreter<CategoryImpl, Result> interpreter) {

    // Returns null here rather than the passed list, so callers must handle a null result.
    if (category == null || CollectionUtils.isEmpty(categories)) {
      return null;
    }

    final String[] tokens = category.split("/");

    // The path tokens are pushed with no category object, so they only move the state machine and
    // never reach the interpreter; they are popped again at the end.
    for (final String t : tokens) {
      this.push(categoryHandler, interpreter, null, t);
    }

    final ArrayDeque<Iterator<CategoryImpl>> iterators = new ArrayDeque<>();

    Iterator<CategoryImpl> it = CollectionUtils.nonNullList(categories).iterator();

    // Depth-first walk of the category tree, one push per visited category and one pop when leaving it
    while (it.hasNext() || !iterators.isEmpty()) {
      if (it.hasNext()) {
        final CategoryImpl current = it.next();
        final String categoryName = categoryHandler.categoryTitle(current);
        final List<CategoryImpl> children =
            CollectionUtils.nonNullList(categoryHandler.categoryChildren(current));

        final Result out = this.push(categoryHandler, interpreter, current, categoryName);
        if (out != null) {
          result.add(out);
        }

        // The current iterator is saved before descending so that, once the children run out, the
        // pop below undoes this category's push and the walk resumes with its next sibling.
        iterators.add(it);
        it = children.iterator();
      } else {
        this.pop();

        it = iterators.removeLast();
      }
    }

    // One pop per path token returns the stacks to how they were before the call, given that the
    // walk paired each push with a pop.
    for (int i = 0; i < tokens.length; ++i) {
      this.pop();
    }

    return result;
  }

  /**
   * Restores the constructor state, including the bottom SKIP entry push relies on.
   */
  protected void reset() {
    this.states.clear();
    this.objects.clear();
    this.values.clear();
    this.sixw.clear();
    this.nls.clear();
    this.field = null;
    this.type = null;
    this.states.addLast(State.SKIP);
  }

  protected String unescapeTag(final String tag) {
    return tag;
  }

  protected String unescapeObj(final String obj) {
    return obj;
  }

  protected String convert(final List<String> tag, final String value) {
    return value;
  }

  /**
   * The default yields null, so the valueNl array holds nulls unless a subclass overrides this.
   */
  protected String translate(final List<String> tag, final Collection<String> value) {
    return null;
  }

  protected <CategoryImpl, Result> Result processSixwTag(
      final CategoryHandler<CategoryImpl> categoryHandler,
      final Interpreter<CategoryImpl, Result> interpreter,
      final CategoryImpl category,
      final String[] sixwTagName,
      final String field,
      final String type,
      final String[] value,
      final String[] valueNl) {
    return interpreter.processSixwTag(
        category,
        sixwTagName,
        field,
        type,
        value,
        valueNl);
  }

  protected <CategoryImpl, Result> Result push(
      final CategoryHandler<CategoryImpl> categoryHandler,
      final Interpreter<CategoryImpl, Result> interpreter,
      final CategoryImpl category,
      final String tag) {
    switch (this.states.getLast()) {
      case SKIP: {
        State nextState = State.SKIP;
        final String unescapedTag = this.unescapeTag(tag);
        // Every prefix is checked and the last match sets the state: a title equal to a prefix
        // leads to FIRST, one starting with the prefix plus ":" leads to SIXW and becomes the
        // first name part. A non-matching title stays in SKIP, so a prefix can still match deeper
        // down.
        for (final String c : this.categoryPrefixes) {
          if (unescapedTag.equals(c)) {
            nextState = State.FIRST;
          } else if (unescapedTag.startsWith(c + ":")) {
            nextState = State.SIXW;
            this.sixw.add(this.unescapeTag(tag));
          }
        }
        this.states.addLast(nextState);
        return null;
      }
      case FIRST:
      case SIXW: {
        // Example with prefix "P": titles "P:a", "b", "explicit", "xsd:string", "x" give sixw
        // [P:a, b], field explicit, type string and values [x], and the interpreter is called at
        // "x".
        if (tag.equals("explicit") || tag.equals("implicit")) {
          this.field = tag;
          this.states.addLast(State.FIELD);
        } else {
          this.sixw.add(this.unescapeTag(tag));
          this.states.addLast(State.SIXW);
        }
        return null;
      }
      case FIELD: {
        // Only a leading "xsd:" is stripped, e.g. "xsd:date" becomes "date".
        this.type = tag.replaceAll("^xsd:", "");
        this.states.addLast(State.TYPE);
        return null;
      }
      case TYPE:
      case OBJECTS: {
        // Each object level appends one entry to the three parallel lists, so index i of values
        // and nls refers to objects[i]; translate sees all objects on the path so far.
        final String unescaped = this.unescapeObj(tag);
        this.objects.add(unescaped);
        this.values.add(this.convert(this.sixw, unescaped));
        this.nls.add(this.translate(this.sixw, this.objects));
        this.states.addLast(State.OBJECTS);
        final Result out;
        // Category is null while parseCategory pushes its path tokens, so no result is produced
        // for them.
        if (category != null) {
          out =
              this.processSixwTag(
                  categoryHandler,
                  interpreter,
                  category,
                  this.sixw.toArray(new String[this.sixw.size()]),
                  this.field,
                  this.type,
                  this.values.toArray(new String[this.values.size()]),
                  this.nls.toArray(new String[this.nls.size()]));
        } else {
          out = null;
        }
        return out;
      }
    }
    throw new IllegalStateException();
  }

  protected void pop() {
    // The removed State tells which push is undone: SIXW drops the last name part, FIELD and TYPE
    // clear their field, OBJECTS drops the last entry of each parallel list, and SKIP and FIRST
    // added nothing.
    switch (this.states.removeLast()) {
      case SKIP:
      case FIRST: {
        assert (this.sixw.isEmpty() && this.field == null && this.type == null);
        return;
      }
      case SIXW: {
        this.sixw.remove(this.sixw.size() - 1);
        assert (this.field == null && this.type == null);
        return;
      }
      case FIELD: {
        this.field = null;
        assert (this.type == null);
        return;
      }
      case TYPE: {
        this.type = null;
        return;
      }
      case OBJECTS: {
        this.objects.remove(this.objects.size() - 1);
        this.values.remove(this.values.size() - 1);
        this.nls.remove(this.nls.size() - 1);
        return;
      }
    }
    throw new IllegalStateException();
  }

  private static enum State {
    SKIP,
    FIRST,
    SIXW,
    FIELD,
    TYPE,
    OBJECTS
  }

  private final ArrayDeque<State> states = new ArrayDeque<>();
  private final ArrayList<String> sixw = new ArrayList<>();
  private final ArrayList<String> objects = new ArrayList<>();
  private final ArrayList<String> values = new ArrayList<>();
  private final ArrayList<String> nls = new ArrayList<>();

  private String field;
  private String type;
};
