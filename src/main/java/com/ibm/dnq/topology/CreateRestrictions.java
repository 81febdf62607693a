package com.ibm.dnq.topology;

import java.util.Collection;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Restrictions for creating new items.
 */
public interface CreateRestrictions
{
    /**
     * @return the patterns identifying the message domains in which new items may be created.
     * @see CreateRestrictions.Util
     */
    public Set<String> getMessageDomains();

    /**
     * @return the patterns identifying the local addresses to which new items may be addressed.
     * @see CreateRestrictions.Util
     */
    public Set<String> getLocalAddresses();

    /**
     * @return the patterns identifying the message types that new items may have.
     * @see CreateRestrictions.Util
     */
    public Set<String> getMessageTypes();
    
    
  /**
   * <p>
   * Utility methods that operate on individual regex patterns.  
   * A composed pattern is meant to match the whole string being tested against it,
   * that is, both the pattern head and the pattern tail must match.
   * </p>
   */
    public static final class Util
    {
        /*
         * Disallow all instances.
         */
        private Util() {}
        
        /**
         * Message types can have wildcard-endings,
         * which are translated to a regular-expression pattern.
         * <dl>
         * <dt>Items that are null, empty or do not match {@link #MESSAGE_TYPE_CHECK} are skipped.</dt>
         * <dt>"." anywhere is translated to "\."</dt>
         * <dt>"*" at the end is transformed to ".*"</dt>
         * <dt>The translated items are joined with "|"</dt>
         * </dl>
         * @see java.util.regex.Pattern
         * 
         * @param items a collection of strings, each optionally ending with a wildcard "*"
         * @return a regular-expression pattern matching any of the given items
         */
        public static final Pattern composePattern(Collection<String> items)
        {
            // Argument checks
            if (items == null) throw new NullPointerException("Collection of String");

            // Declare
            StringBuilder sb;

            // The capacity is only a size estimate of about 20 characters per item; the builder
            // still grows past it.
            sb = new StringBuilder(20 * items.size());
            // Builder length before any item is appended, so "|" goes only between accepted items
            // and never before the first.
            int empty = sb.length();
            for (String item : items)
            {
                // Null, empty and non-matching items are skipped silently. Accepted items hold
                // only letters, digits, dots and at most one trailing "*", so "." is the only
                // character that needs escaping.
                if (item != null && item.length() >= 1
                 && MESSAGE_TYPE_CHECK.matcher(item).matches()
                )
                {
                    if (sb.length() > empty) sb.append("|");
                    sb.append(item.replace(".", "\\."));
                    // The last character of the builder is the last character of the item just
                    // appended, so this sees only its trailing wildcard. Example: "A.B*" becomes
                    // "A\.B.*", and "A.B*" with "C" gives "A\.B.*|C".
                    if (sb.charAt(sb.length()-1) == '*')
                    {
                        sb.setLength(sb.length()-1);  // chop-off last char
                        sb.append(".*");
                    }
                }
            }

            // No anchors are added, so whole-string matching relies on the caller using matches()
            // rather than find().
            Pattern result = Pattern.compile(sb.toString());
            return result;
        }
        
        /**
         * A given message type should match this pattern, 
         * so that it can be translated to a like-pattern.
         * @see #composePattern
         */
        public static final Pattern MESSAGE_TYPE_CHECK = Pattern.compile("[a-zA-Z0-9.]*\\*?");

    }// end public static final class Util
    
}
