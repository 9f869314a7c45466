/*
 * Null-tolerant string helpers: emptiness checks, case conversion over arrays, joining, ${...}
 * expansion from system properties, random alphanumeric strings and a jump consistent hash. The
 * methods share no state beyond a constant character set. Log relies on safeString for MDC values,
 * and on expandSystemProperty and isNullOrBlank when it locates its configuration.
 */
package com.lanvebex.federated_search.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;

public class StringUtils {

    //safe utils

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Blank means empty after trim, so a string of only spaces or control characters counts as
     * blank.
     */
    public static boolean isNullOrBlank(String string) {
        return string == null || string.trim().isEmpty();
    }

    /**
     * Never returns null: a null object, or one whose toString gives null or "", yields the empty
     * string.
     */
    public static String safeString(Object object) {
        if (object == null) {
            return "";
        }
        final String str = object.toString();
        if (isNullOrEmpty(str)) {
            return "";
        }
        return str;
    }


    //upper lower case

    public static String[] toUpperCase(final String... values) {
        return toUpperCase(Locale.ROOT, values);
    }

    /**
     * Builds a new array and leaves the input untouched; a null element throws
     * NullPointerException. The overloads without a locale use Locale.ROOT, so results do not
     * depend on the default locale.
     */
    public static String[] toUpperCase(final Locale locale, final String... values) {
        final String[] upperCases = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            upperCases[i] = values[i].toUpperCase(locale);
        }
        return upperCases;
    }

    public static String[] toLowerCase(final String... values) {
        return toLowerCase(Locale.ROOT, values);
    }

    public static String[] toLowerCase(final Locale locale, final String... values) {
        final String[] lowerCases = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            lowerCases[i] = values[i].toLowerCase(locale);
        }
        return lowerCases;
    }

    //join

    public static String join(final String separator, final String... parts) {
        if (separator == null) {
            throw new NullPointerException();
        }
        if (parts == null || parts.length == 0) {
            return "";
        }
        if (parts.length == 1) {
            return parts[0];
        }
        // The capacity is only a size hint taken from the first part's length; a null part is
        // written as "null", wherever it stands.
        StringBuilder result = new StringBuilder(parts.length * (String.valueOf(parts[0]).length() + separator.length()));
        String sep = "";
        for (int i = 0; i < parts.length; i++) {
            result.append(sep).append(parts[i]);
            sep = separator;
        }
        return result.toString();
    }

    public static String join(final String separator, final Collection<String> c) {
        if (separator == null) {
            throw new NullPointerException();
        }
        if (c == null || c.isEmpty()) {
            return "";
        }
        final Iterator<String> iterator = c.iterator();
        // The first element is read only to size the buffer; the for-each loop starts again from
        // the beginning, and null items are written as "null".
        StringBuilder result = new StringBuilder(c.size() * (String.valueOf(iterator.next()).length() + separator.length()));
        String sep = "";
        for (String item : c) {
            result.append(sep).append(item);
            sep = separator;
        }
        return result.toString();
    }

    //properties

    public static String expandSystemProperty(final String property) {
        // Expands ${...} references in the named property's value using the system properties; a
        // missing property or a security restriction gives null.
        try {
            return subst(System.getProperties(), System.getProperty(property));
        } catch (SecurityException ignore) {
            return null;
        }
    }

    public static String expandSystemProperties(final String value) {
        try {
            return subst(System.getProperties(), value);
        } catch (SecurityException ignore) {
            return null;
        }
    }

    // Replaces ${key} with the property value, repeating until the text no longer changes;
    // references with no or blank value are kept as written
    public static String subst(final Properties properties, final String value) {
        if (value == null) {
            return null;
        }
        String previous = null;
        String current = value;
        final StringBuffer sb = new StringBuffer(value.length() << 1);
        // With a=x and b=${a}, "${b}/y" becomes "${a}/y" on the first pass and "x/y" on the
        // second; a third pass changes nothing, so the loop ends. A self-reference such as a=${a}
        // stops after one pass, because the text is unchanged.
        do {
            sb.setLength(0);
            int start = 0, i, l;
            // A "${" with no later "}" ends the scan, and the rest of the text, that "${"
            // included, is copied as it is.
            for (; (i = current.indexOf("${", start)) >= 0 && (l = current.indexOf("}", i + 2)) >= 0; start = l + 1) {
                final String val = properties.getProperty(current.substring(i + 2, l));
                if (isNullOrBlank(val)) {
                    sb.append(current.substring(start, l + 1));
                } else {
                    sb.append(current.substring(start, i)).append(val);
                }
            }
            sb.append(current.substring(start));
            previous = current;
            current = sb.toString();
        } while (!Objects.equals(previous, current));
        return previous;
    }

    //random
    private static String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789" + "abcdefghijklmnopqrstuvxyz";

    /**
     * A length of zero gives an empty string; each character is drawn independently from the
     * shared character set using ThreadLocalRandom.
     */
    public static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int index = ThreadLocalRandom.current().nextInt(AlphaNumericString.length());
            sb.append(AlphaNumericString.charAt(index));
        }
        return sb.toString();
    }

    //math

    // Jump consistent hash: maps the name to a bucket in [0, length)
    public static int consistentHash(final String name, final int length) {
        // A null name throws NullPointerException. With length 1 the first candidate slot is at
        // least 1, because the divisor is at most 2^31, so the loop exits and bucket 0 is
        // returned; a length of zero or less skips the loop and also returns 0.
        long hash = Math.abs(Objects.requireNonNull(name).hashCode());
        int bucket = 0, slot = 0;
        while (slot >= 0 && slot < length) {
            bucket = slot;
            // Each step advances a 64-bit linear congruential generator, wrapping on overflow as
            // long arithmetic does. The next slot is the bucket count times 2^31 divided by the
            // top 31 bits plus one, so it is always larger than the current bucket.
            hash = hash * 2862933555777941757L + 1;
            slot = (int) ((double) (bucket + 1) * (1L << 31) / (double) ((hash >>> 33) + 1));
        }
        return bucket;
    }
}
