package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a search parameter filter
 *
 */
public class SearchQueryParamFilter {
    // ----------------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------------
    // a few constants
    protected static final String ALL        = "#all";
    /**
     * These operator words are matched case-sensitively with startsWith, so lower-case "and" or
     * "or" counts as an ordinary term. The #all above is matched ignoring case.
     */
    protected static final String AND        = "AND";
    protected static final String OR         = "OR";
    protected static final String BOR        = "BOR";
    protected static final String XOR        = "XOR";
    protected static final String NOT        = "NOT";
    protected static final String NEXT       = "NEXT";
    protected static final String BUTNOT     = "BUTNOT";
    /**
     * #all is accepted only right after a word that starts with this prefix and ends in ':', e.g.
     * 3dexp_attr:#all.
     */
    protected static final String PREFIX_QUERY = "3dexp";

    protected final String q;
    protected final int    length;
    /**
     * isValidNOT and isValidORNOT reset both flags before scanning and isValidQuote resets quote
     * mode, since an earlier scan may leave them on.
     */
    protected       boolean   isQuoteMode;
    protected       boolean   isBracketMode;

    // ----------------------------------------------------------------------------------
    // Functions
    // ----------------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param query the query to filter
     */
    protected SearchQueryParamFilter (String query) {
        // query must not be null, since length() is called on it at once.
        this.q = query;
        this.length = this.q.length();
        this.isQuoteMode = false;
        this.isBracketMode = false;
    }


    /**
     * Escape character \ (if it is followed by " [ ] : # space ( or ))
     * protect quote mode with escaping quote
     * protect bracket mode
     * protect from wildcard with \#all
     *
     * @param  input  the string
     * @param  n      the length of the string
     * @param  cPrec  the current character
     * @param  index  the current position
     *
     * @return        the new position (index or index + 1)
     */
    protected final static int escapeCharacter(String input, int n, char cPrec, int index) {
        // A backslash escapes nothing when it is the last character, or when it is followed by a
        // character outside the list below.
        if (cPrec != '\\' || index == (n - 1)) {
            return index;
        }

        // For a\"b with index at the backslash this returns index + 1. Callers then jump past both
        // the backslash and the quote.
        char c = input.charAt(index + 1);
        if (
            c == '"' || c == '[' || c == ']' || c == ':' || c == '#' || c == ' ' || c == '(' || c == ')'
            ) {
            // only the following character is escape
            return index + 1;
        }

        // the "\\" case protect for example inside " 2\\"...
        return index;
    }





    /**
     * Result of isValidWildcard. isValid rejects all and star unless the query signature verifies.
     */
    public enum WildcardCode {
        ok     ,  // nothing wrong
        all    ,  // #all
        star      // *
    } ;

    /**
     * Verify the quote are valid
     *
     * @return true if the quote is valid, false otherwise
     */
    protected final boolean isValidQuote() {

        // isEmpty stays true until a non-whitespace character is seen after an opening quote. This
        // is how "" and " " are caught.
        boolean isEmpty = true;
        // isValidWildcard may have stopped inside a quote, or ended after an unclosed one.
        this.isQuoteMode = false;
        int n = 0;
        while (n < this.length) {
            char c = this.q.charAt(n);

            // if escape character (only with next type of character)
            int newN = SearchQueryParamFilter.escapeCharacter(this.q, this.length, c, n);
            // An escaped character is skipped together with its backslash. It neither toggles
            // quote mode nor counts as content.
            if (n != newN) {
                // is quote character escaped
                n = newN + 1;
                continue;
            }

            // verify the quote mode
            if (c == '"') {
                // case of empty quote
                if (this.isQuoteMode && isEmpty) {
                    return false;
                }

                if (!this.isQuoteMode){
                    isEmpty = true;
                }

                this.isQuoteMode = !this.isQuoteMode;
            } else if (!Character.isWhitespace(c)) {
                isEmpty = false;
            }

            n++;
        }

        // An opening quote that is never closed is not rejected here.
        return true;
    }








    /**
     * Verify that the wildcard is valid. More
     * precisely, we can't have:<br>
     * #all<br>
     * #all <br>
     * * (if length == 1)
     *
     *
     * @return                 the status of the query
     */
    protected final WildcardCode isValidWildcard() {
        char cPrec;

        int n = 0;
        while (n < this.length) {
            char c = this.q.charAt(n);

            // if escape character (only with next type of character)
            int newN = SearchQueryParamFilter.escapeCharacter(this.q, this.length, c, n);
            if (n != newN) {
                // is quote character escaped
                n = newN + 1;
                continue;
            }

            // Escaped quotes and brackets were skipped above, so only bare ones change mode.
            // Brackets do not nest: the first ] ends bracket mode.
            if (c == '"') {
                this.isQuoteMode = !this.isQuoteMode;
            } else if (c == '[') {
                this.isBracketMode = true;
            } else if (c == ']') {
                this.isBracketMode = false;
            } else if (!this.isBracketMode){
                // The match ignores case and only needs a prefix, so #ALL and #allx both count.
                if (c == '#' && this.q.regionMatches(true, n, SearchQueryParamFilter.ALL, 0, ALL.length() ) ) {

                    // verify the previous character (alpha-numeric or :)
                    cPrec = (n == 0) ? ' ': this.q.charAt(n - 1);

                    // if an alpha-numeric character, it is not a wildcard
                    if (n != 0 && Character.isLetterOrDigit(cPrec)) {
                        n++;
                        continue;
                    }

                    // a wildcard, allowed only right after an attribute prefix (for example 3dexp_attr:#all)
                    if (n < SearchQueryParamFilter.PREFIX_QUERY.length() + 1) {   //  3dexp and :
                        return SearchQueryParamFilter.WildcardCode.all;
                    }

                    if (this.q.charAt(n - 1) != ':') {
                        return SearchQueryParamFilter.WildcardCode.all;
                    }

                    // Finds the nearest prefix that starts at or before n.
                    int previous = this.q.lastIndexOf(SearchQueryParamFilter.PREFIX_QUERY, n);
                    if (previous == -1) {
                        return SearchQueryParamFilter.WildcardCode.all;
                    }

                    // Every character from the prefix up to the colon must be a letter, digit or
                    // underscore. 3dexp_name:#all passes; 3dexp-x:#all returns all.
                    for ( ; previous < n - 1; previous++) {
                        cPrec = this.q.charAt(previous);
                        if (Character.isLetterOrDigit(cPrec) ||  cPrec == '_') {
                            continue;
                        }

                        return SearchQueryParamFilter.WildcardCode.all;
                    }
                } else if (c == '*') {
                    // hypothetical alpha-numeric  can't be a wildcard
                    if (this.length < 3) {
                        return SearchQueryParamFilter.WildcardCode.star;
                    }

                    int minPos = n;
                    int maxPos = minPos + 1;
                    int countEscape = 0;
                    boolean isEscape = false;

                    // maxPos
                    while (maxPos < this.length) {
                        char cNext = this.q.charAt(maxPos);

                        newN = SearchQueryParamFilter.escapeCharacter(this.q, this.length, cNext, maxPos);
                        if (maxPos == newN) {
                            // end of word (quote or space)
                            if ((Character.isWhitespace(cNext) && !this.isQuoteMode)
                                    || cNext == '*'
                                    || (!isEscape
                                            && (cNext == '"'
                                                    || cNext == '['
                                                    || cNext == ']'
                                                    || (!this.isQuoteMode
                                                            && (cNext == '('
                                                                    || cNext == ')'))
                                                    || cNext == ':'))) {
                                break;
                            }

                            isEscape = false;
                            maxPos++;
                        } else {
                            // an escape character
                            isEscape = true;
                            countEscape++;
                            maxPos++;
                        }


                    }

                    // maxPos pos is after end the hypothetical word
                    while (minPos > 0) {
                        // a word begins after a space, a quote or *
                        minPos--;

                        char cPrev = this.q.charAt(minPos);

                        // place the cursor after the escape character
                        boolean escapePrev = false;
                        if (minPos > 0 && this.q.charAt(minPos - 1) == '\\') {
                            escapePrev = true;
                            countEscape++;
                        }

                        if ((Character.isWhitespace(cPrev) && !this.isQuoteMode)
                                || cPrev == '*'
                                || (!escapePrev
                                        && (cPrev == '"'
                                                || (!this.isQuoteMode
                                                        && (cPrev == '('
                                                                || cPrev == ')'))
                                                || cPrev == ':')
                                        )) {
                            minPos++;
                            break;
                        }
                    }

                    // When nothing precedes the * in its word (or * is at position 0), minPos
                    // moves past the * itself.
                    if (n - minPos <= 0) {
                        minPos++;
                    }


                    // the word around the wildcard needs at least 2 characters besides the *, which
                    // is still inside [minPos, maxPos) unless the word starts with it
                    if ((maxPos - countEscape - minPos - (minPos <= n ? 1 : 0)) <= 1) {
                        return SearchQueryParamFilter.WildcardCode.star;
                    }

                    // The n++ below lands on the delimiter that ended the word. A following * is
                    // therefore checked on the next pass.
                    n = maxPos - 1;
                }
            }

            n++;
        }

        return SearchQueryParamFilter.WildcardCode.ok;
    }




    /**
     * Go after an operator
     *
     * @param  n    position of query
     *
     * @return      next position
     */
    protected final int isOperator(int n) {
        // Each keyword must be followed by whitespace, and the bound check keeps charAt in range.
        // BOR, XOR, AND and NOT are all 3 letters, so BOR.length() serves all four. For "OR x" at
        // 0 the result is 3.
        if (n + 2 < this.length && Character.isWhitespace(this.q.charAt(n + 2)) && this.q.startsWith(OR, n)) {
            return n + OR.length() + 1;
        } else if (n + 3 < this.length && Character.isWhitespace(this.q.charAt(n + 3)) && (this.q.startsWith(BOR, n) || this.q.startsWith(XOR, n) || this.q.startsWith(AND, n) || this.q.startsWith(NOT, n))) {
            return n + BOR.length() + 1;
        } else if (n + 4 < this.length && this.q.startsWith(NEXT, n) && Character.isWhitespace(this.q.charAt(n + 4))) {
            return n + NEXT.length() + 1;
        } else if (n + 6 < this.length && Character.isWhitespace(this.q.charAt(n + 6)) && this.q.startsWith(BUTNOT, n)) {
            return n + BUTNOT.length() + 1;
        } else {
            return n;
        }
    }


    /**
     * Verify that the query is complying to a NOT query ('-', not between quote)<br>
     * minus sign followed by integer or float are allowed<br>
     *
     * @param  query                the string
     * @param  n                    the position in the string
     *
     * @return the position after the minus sign if it is a NOT query, n otherwise
     */
    protected static final int isMinusQuery(String query, int n) {
        char c;
        int length = query.length();

        // n must be a valid index into query.
        char cPrev = query.charAt(n);
        // A minus followed by an integer or a single-dot float, e.g. -3 or -2.5, is a number and
        // returns n. So do a lone "-" and "- ". -abc, -1x and -1.2.3 return n + 1, a NOT query.
        if (cPrev == '-') {
            boolean dot = false;
            int pos = n + 1;

            // for a number verify that all characters are followed by a digit (integer or float)
            while (pos < length) {
                c = query.charAt(pos);

                if (c >= '0' && c <= '9') {
                    pos++;
                } else if (c == '.') {
                    // a dot verify that there is only one dot
                    if (dot) {
                        return n + 1;
                    } else {
                        dot = true;
                    }

                    pos++;
                } else if (Character.isWhitespace(c)) {
                    return n;
                } else {
                    return n + 1;
                }
            }

            return n;
        }

        return n ;
    }



    /**
     * Verify that the query is complying to a NOT query ('NOT' word, not between quote)<br>
     * a NOT query is followed by: '&lt;spaces&gt;*&lt;not-space&gt;<br>
     *
     *
     * @param  query                a subquery to NOT
     * @param  n                    the position in the string
     *
     * @return                      the position after the NOT word if it is a NOT query, n otherwise
     */
    protected static final int isNotQuery(String query, int n) {
        int length = query.length();

        // strict comparison
        if (length > n + NOT.length() + 1) {
            char cNext = query.charAt(n + NOT.length());
            // NOTE fails because a delimiter must follow the word.
            if (query.startsWith(NOT, n) && (Character.isWhitespace(cNext) || cNext == '"' || cNext == '(' || cNext == ')')) {
                n = n + NOT.length();

                // Skips spaces and quotes, so NOT "a" returns the index of a. Quote mode is not
                // toggled for the skipped quotes.
                while (n < length) {
                    cNext = query.charAt(n);

                    if (Character.isWhitespace(cNext) || cNext == '"') {
                        n++;
                    } else {
                        break;
                    }
                }

                return n;
            }
        }

        return n;
    }


    /**
     * Verify that the query is complying to a NOT query<br>
     * - query ('-' or 'NOT' word, not between quote)<br>
     * a NOT query is followed by: '&lt;spaces&gt;*&lt;not-space&gt;<br>
     * minus sign followed by integer or float are allowed<br>
     *
     *
     * @param  query        then string
     * @param  n        the position in the string
     *
     * @return             the position after the NOT operator if it is a NOT query, n otherwise
     */
    protected static final int isMinusOrNotQuery(String query, int n) {
        // The NOT word is tried first. The minus sign is tried only when no NOT is found.
        int afterNegation = SearchQueryParamFilter.isNotQuery(query, n);
        if (afterNegation != n) {
            return afterNegation;
        }

        return SearchQueryParamFilter.isMinusQuery(query, n);
    }

    /**
     * Update state of the parser (escape, quote, bracket)<br>
     *
     *
     * @param  index    the position in the string
     * @param  c        the current character
     *
     * @return             index + 1 if the character is escaped, index otherwise
     */
    private final int updateState(int index, char c) {
        // if escape character (only with next type of character)
        // For an escaped character this returns the escaped character's position and leaves the
        // mode flags unchanged.
        int newIndex = SearchQueryParamFilter.escapeCharacter(this.q, this.length, c, index);
        if (index != newIndex) {
            // a escape quote or bracket or other special character
            return index + 1;
        }

        if (c == '"') {
            this.isQuoteMode = !this.isQuoteMode;
        }
        else if (c == '[') {
            this.isBracketMode = true;
        }
        else if (c == ']'){
            this.isBracketMode = false;
        }

        return index;
    }


    /**
     * A isXXXXXX set the position to the end of subquery
     * verify that the query is complying to a starting subquery
     *
     *
     * @param  index                the current position
     *
     * @return                     the new position
     */
    protected final int getNextSubquery(int index) {
        // An opening quote switches quote mode on first, so the scan runs on to the closing quote
        // and stops there. Whitespace and parentheses stop it only outside quotes and brackets.
        while (index < this.length) {
            char c = this.q.charAt(index);

            int newIndex = updateState(index, c);
            if (newIndex != index) {
                index = newIndex + 1;
                continue;
            }

            if (!this.isQuoteMode && !this.isBracketMode && (c == '(' || c == ')' || c == '"' || Character.isWhitespace(c))) {
                // go back from ( or )
                if (c == '(' || c == ')') {
                    // Steps back so the caller's n++ lands on the parenthesis and the group is
                    // handled.
                    index--;
                }

                break;
            }

            index++;
        }

        return index;
    }



    /**
     * Verify the NOT logic between minus operator
     *
     *
     * @return           true if the not query is valid
     */
    protected final boolean isValidNOT() {
        // Reset, because earlier scans may have left quote or bracket mode on.
        this.isQuoteMode = false;
        this.isBracketMode = false;

        // the stack
        boolean curBraceHasMinus = false;
        // Each depth holds null (no term yet), true (only negated terms so far) or false (a
        // positive term seen). A group of only negated terms, e.g. (-a -b), is rejected.
        List<Boolean> stackMinus = new ArrayList<>();
        stackMinus.add(null);
        int depth = 0;

        for (int n = 0; n < this.length; n++) {
            char c = this.q.charAt(n);
            if (Character.isWhitespace(c)) {
                continue;
            }

            n = updateState(n, c);

            if (! this.isQuoteMode && !this.isBracketMode){
                if (c == '(') {
                    // a new brace set false if
                    if (stackMinus.get(depth) == null || (!curBraceHasMinus && stackMinus.get(depth))) {
                        stackMinus.set(depth, false);
                    }

                    // initialization
                    depth++;
                    if (depth <= stackMinus.size()) {
                        // change the state
                        stackMinus.add(null);
                    }

                    continue;
                } else if (c == ')') {
                    // a ) with no open ( closes nothing
                    if (depth == 0) {
                        continue;
                    }
                    // change also the cur brace
                    Boolean isBraceOp = stackMinus.get(depth);

                    // exit the current brace
                    if (isBraceOp != null && isBraceOp) {
                        return false;
                    }

                    stackMinus.set(depth, null);
                    depth--;
                    continue;
                } else if (this.q.startsWith(AND, n) && n + AND.length() < this.length && Character.isWhitespace(this.q.charAt(n + AND.length())) ) {
                    // go at the end of AND
                    n += AND.length();
                    continue;
                }

                // - query
                int afterNegation = SearchQueryParamFilter.isMinusOrNotQuery(this.q, n);
                if (afterNegation != n) {
                    // Only the first term sets true, so one earlier positive term keeps the level
                    // false.
                    if (stackMinus.get(depth) == null) {
                        stackMinus.set(depth, true);
                    }

                    // Only a ( right after the operator, as in -(a b), is a negated group.
                    curBraceHasMinus = afterNegation < this.length && this.q.charAt(afterNegation) == '(';
                    n = getNextSubquery(afterNegation);
                    continue;
                } else {
                    stackMinus.set(depth, false);
                }
            }

            // Skips the rest of the term. Clearing curBraceHasMinus makes a later '(' count as
            // positive.
            n = getNextSubquery(n + 1);
            curBraceHasMinus = false;
        }

        // verify the brace state of every level still open
        for (int n = 0 ; n <= depth ; n++ ) {
            Boolean isBraceOp = stackMinus.get(n);
            if (isBraceOp != null && isBraceOp) {
                return false;
            }
        }

        return true;
    }


    /**
     * Verify the OR NOT logic between minus operator
     *
     *
     * @return           true if the not query is valid
     */
    protected final boolean isValidORNOT() {
        // canBeStart is set by an OR-type word. A negated term right after it, as in a OR -b,
        // rejects the query.
        boolean canBeStart                                      = false;
        this.isQuoteMode = false;
        this.isBracketMode = false;

        // the stack
        List<Boolean> stackMinus = new ArrayList<>();
        // true means no negated term has been seen yet at this depth.
        stackMinus.add(Boolean.valueOf(true));

        int                        depth = 0;

        for (int n = 0; n < this.length; n++) {

            char c = this.q.charAt(n);
            if (Character.isWhitespace(c)) {
                continue;
            }

            n = updateState(n, c);

            if (! this.isQuoteMode && !this.isBracketMode){
                if (c == '(') {
                    // initialization
                    depth++;
                    if (depth <= stackMinus.size()) {
                        // change the state
                        stackMinus.add(Boolean.valueOf(true));
                    }

                    continue;
                } else if (c == ')') {
                    // a ) with no open ( closes nothing
                    if (depth == 0) {
                        continue;
                    }
                    // change also the cur brace
                    stackMinus.set(depth, true);
                    depth--;
                    continue;
                }

                // isOperator also requires the word to end there, so ORANGE is a term
                if ((this.q.startsWith(OR, n) || this.q.startsWith(BOR, n) || this.q.startsWith(XOR, n)) && isOperator(n) != n) {
                    // OR
                    canBeStart = true;
                    // An OR after a negated term in the same group rejects the query, e.g. -a OR
                    // b.
                    if (!stackMinus.get(depth).booleanValue()) {
                        return false;
                    }
                } else {
                    // - query
                    int afterNegation = SearchQueryParamFilter.isMinusOrNotQuery(this.q, n);
                    if (afterNegation != n) {
                        if (canBeStart) {
                            return false;
                        }

                        canBeStart = false;
                        stackMinus.set(depth, false);
                        n = getNextSubquery(n + 1);
                        continue;
                    } else {
                        canBeStart = false;
                    }
                }
            }

            n = getNextSubquery(n + 1);
        }

        return true;
    }



    // ----------------------------------------------------------------------------------
    // API
    // ----------------------------------------------------------------------------------

    /**
     * Verify the query
     *
     * @param  param                the search parameter
     * @exception  InvalidQueryException          Invalid Query exception
     */

    public static void isValid(SearchQueryParam param) throws InvalidQueryException {
        // param must not be null.
        SearchQueryParamFilter.isValid(param.getQuery());
    }

    /**
     * Verify the query
     *
     * @param  query                the query string to test
     * @exception  InvalidQueryException          Invalid Query exception
     */

    public static void isValid(String query) throws InvalidQueryException {
        SearchQueryParamFilter filter = new SearchQueryParamFilter(query);

        SearchQueryParamFilter.WildcardCode status = filter.isValidWildcard();
        // A wildcard failure is waived when the signature verifies. The signature is only checked
        // when the status is not ok, and the quote check applies either way.
        if (status != SearchQueryParamFilter.WildcardCode.ok && !SearchQueryParamSignature.verifySignature(query)) {
            if (status == SearchQueryParamFilter.WildcardCode.all) {
                throw new InvalidQueryException(InvalidQueryException.Type.NOT_AUTHORIZED_QUERY__WILDCARD, "The query contains a #all");
            } else if (status == SearchQueryParamFilter.WildcardCode.star) {
                throw new InvalidQueryException(InvalidQueryException.Type.NOT_AUTHORIZED_QUERY__WILDCARD, "The query contains an invalid wildcard (put at least 2 characters)");
            }
        }

        if (!filter.isValidQuote()) {
            throw new InvalidQueryException(InvalidQueryException.Type.NOT_AUTHORIZED_QUERY__EMPTY_QUOTE, "The query contains a empty quote string");
        }
    }
}
