package com.ibm.dnq.mpres.mdnav;

import java.util.logging.Logger;

/**
 * Helper for incremental building of field references.
 * Incrementally builds up a field reference from single field references
 * usually provided by {@link Field#getRelativeReference(String)}
 *
 */
@SuppressWarnings({"deprecation","nls"})
public class FieldRefBuilder {
    /**Copyright statement */
    private static final String COPYRIGHT =
            "Licensed materials - Property of Example Vendor, 5655-FIN, 5724-D96, (C) Copyright Example Vendor 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
            ;

    /** Class name for use by logging and tracing. */
    private static final String CLS     = FieldRefBuilder.class.getName();
    /** Logger for use in tracing and logging. */
    private static final Logger LOGGER  = Logger.getLogger(CLS);

    /** Method name for use by logging and tracing. */
    private static final String MTHapel = "appendPathElement";
    /** Method name for use by logging and tracing. */
    private static final String MTHaref = "appendReference";


    /** Length of the complete index components in a reference. */
    private static final int    INDEX_LENGTH = 5;
    /** Zero-index value fill-in. */
    private static final String INDEX_ZERO   = "00000";
    /** Constant value for first implied occurrences. */
    private static final String INDEX_ONE    = "[00001]";


    /** The field reference we're building, stored as a subclass of CharSequence. */
    private final StringBuilder field_ref;
    /** The position one above the last character of the base part of the reference. */
    private int end_base_ref;
    /** The position one above the last character of the parent part of the reference. */
    private int end_parent_ref;


    /**
     * Constructor to make a new FieldRefBuilder accepting the stated initial capacity.
     * The capacity value should be at least large enough to hold any initial content
     * for efficiency reasons but can be increased as needed.
     * @param capacity initial capacity for field reference
     */
    public FieldRefBuilder (int capacity) {
        super();

        // A capacity of 1 or less, including the -1 from the default constructor, falls back to
        // 300.
        this.field_ref = new StringBuilder((capacity > 1) ? capacity : 300);
        this.field_ref.append('/');             //document root

        // Both ends start at 1, so the base and parent views read "/" until an element is
        // appended.
        this.end_base_ref = 1;
        this.end_parent_ref = 1;
    }

    /**
     * Constructor to make a new FieldRefBuilder initialized to the document
     * root reference "/".
     * A call to this constructor is equivalent to calling {@link #FieldRefBuilder(int)}
     * with a capacity of -1.
     */
    public FieldRefBuilder () {
        this(-1);
    }

    /**
     * Constructor to make a copy of the builder specified in the argument.
     * @param original non-null original from which to make the copy
     */
    public FieldRefBuilder (FieldRefBuilder original) {
        super();

        // The copy gets its own buffer, so later appends to either builder do not affect the
        // other.
        this.field_ref = new StringBuilder(original.field_ref);
        this.end_base_ref = original.end_base_ref;
        this.end_parent_ref = original.end_parent_ref;
    }


    /**
     * Constructor to make a new FieldRefBuilder copying the initial content from
     * the field reference provided in the argument.
     * @param ref reference to use as initial content, normalized
     */
    public FieldRefBuilder (CharSequence ref) {
        // The extra 100 characters leave room for indexes filled in while normalizing. A null ref
        // fails here with a NullPointerException.
        this(ref.length()+100);                 //capacity with added safety margin

        appendReference(ref);
    }


    /**
     * Get the complete reference built up so far.
     * @return field reference built up so far, normalized
     */
    public final String getReference () {
        return this.field_ref.toString();
    }

    /**
     * Get the complete reference built up so far.
     * This provides direct access to the underlying CharSequence
     * without forcing the creation of a String.
     * @return field reference built up so far, normalized
     */
    public final CharSequence getReferenceCS () {
        return this.field_ref.subSequence(0, field_ref.length());
    }

    /**
     * Get the base reference for the most recently added element,
     * including a trailing index following the base.
     * @return base reference for the most recently added element, maybe empty
     */
    public final String getBaseReference () {
        return getBaseReferenceCS().toString();
    }

    /**
     * Get the base reference for the most recently added element,
     * including a trailing index following the base.
     * This provides direct access to the underlying CharSequence
     * without forcing the creation of a String.
     * @return base reference for the most recently added element, maybe empty
     */
    public final CharSequence getBaseReferenceCS () {
        return this.field_ref.subSequence(0, this.end_base_ref);
    }

    /**
     * Get the parent reference of the most recently added element.
     * The parent reference will always have an empty index.
     * @return parent reference of the most recently added element, maybe empty
     */
    public final String getParentReference () {
        return getParentReferenceCS().toString();
    }

    /**
     * Get the parent reference of the most recently added element.
     * The parent reference will always have an empty index.
     * This provides direct access to the underlying CharSequence
     * without forcing the creation of a String.
     * @return parent reference of the most recently added element, maybe empty
     */
    public final CharSequence getParentReferenceCS () {
        return this.field_ref.subSequence(0, this.end_parent_ref);
    }



    /*******************************************************************************************
     * Adding path elements from single-element path references                                *
     *******************************************************************************************/

    /**
     * Append the specified relative reference as path element.
     * This accepts a fully normalized relative reference and
     * fills in any missing square-bracketed index part, if needed.
     * @param relref a non-null, non-empty, normalized, single-element path reference
     */
    protected void appendPathElement (CharSequence relref) {
        // A null or empty element is ignored silently, unlike malformed elements, which throw.
        if (relref == null || relref.length() < 1) return;

        //scan the path element: we've to find the organizing components;
        //inconsistency will be reported, but no attempt is made to provide
        //corrections or heuristics for possibly intended semantics
        int op = -1, cp = -1, ks = -1;
        int slashcount = 0;
        // Only the first '#' is recorded. A second '[' or ']', a ']' before '[', or a '/' after
        // position 0 throws before the builder is touched, so it stays unchanged.
        for (int i = 0; i < relref.length(); i++)
            switch (relref.charAt(i)) {
                case '#':
                    if (ks < 0) ks = i; break;
                case '[':
                    if (op >= 0) throw new IllegalArgumentException(relref.toString());
                    op = i; break;
                case ']':
                    if (cp < 0 && op >= 0) cp = i;
                    else                   throw new IllegalArgumentException(relref.toString());
                    break;
                case '/':
                    if (i > 0)  throw new IllegalArgumentException(relref.toString());
                    slashcount++; break;
            }
        if (op >= 0 && cp < 0) throw new IllegalArgumentException(relref.toString());

        //append path operator and base name: only keep the base name part
        final int originallength = this.field_ref.length();
        this.field_ref.ensureCapacity(relref.length()+9);
        // Exactly one slash is kept between elements: "/" + "a" gives "/a", "/a" + "/b" gives
        // "/a/b", and "/" + "/b" drops the root slash so the result is "/b".
        if (this.field_ref.length() > 0 && this.field_ref.charAt(this.field_ref.length()-1) == '/')
            slashcount++;
        if (slashcount < 1)     this.field_ref.append('/');
        else if (slashcount > 1) this.field_ref.setLength(this.field_ref.length()-1);
        final int upto = (op < 0) ? relref.length() : op;
        this.field_ref.append(relref, 0, upto);     //copy namespace+pathoperator+basename
        // The base ends here, before any index part is added. "/a" + "b[2]" gives the base "/a/b".
        final int newendbase = this.field_ref.length();

        //append index part to newly added path element:
        //   either, if missing complete it with a single occurrence,
        //   otherwise copy it; digit-length will be normalized;
        //   we don't recognize identifier brackets in an index part
        if (ks < 0 || (op >= 0 && ks >= op)) { //no (more) identifier references
            // Reached only when there is no '#' or the '#' comes inside or after the brackets; an
            // element like "a#x" gets no index. An element without brackets gets the first
            // occurrence, "[00001]".
            if (op < 0)
                this.field_ref.append(INDEX_ONE);
            else if (cp == op+1 || cp == op+1+INDEX_LENGTH)
                this.field_ref.append(relref, op, cp+1);
            else {
                // Any other index length is parsed and padded. An empty "[]" or exactly five
                // characters is copied as it stands.
                int idxvalue = -1;
                try {
                    idxvalue = Integer.parseInt(relref.subSequence(op+1,cp).toString());
                } catch (RuntimeException rtx) {
                    // Truncating back to the old length undoes the name already appended, so a bad
                    // index leaves the builder as it was.
                    this.field_ref.setLength(originallength);
                    throw rtx;
                }
                StringBuilder sb = new StringBuilder(10);
                // Pads to the last five characters: 3 gives "00003" and 42 gives "00042". Values
                // over five digits are rejected and leave the builder as it was.
                sb.append(INDEX_ZERO).append(idxvalue);
                if (sb.length()-INDEX_ZERO.length() > INDEX_LENGTH) {
                    this.field_ref.setLength(originallength);
                    throw new IllegalArgumentException(relref.toString());
                }
                this.field_ref.append('[')
                   .append(sb.subSequence(sb.length()-INDEX_LENGTH, sb.length()))
                   .append(']');
            }
        }

        //append additional illegal suffix parts, if any:
        //we are not really interested in this, but we don't get rid of them
        if (cp >= 0 && cp+1 < relref.length())
            this.field_ref.append(relref, cp+1, relref.length());

        //record the new end of the base and parent references
        this.end_base_ref = newendbase;
        // The parent is the content before this element, without its trailing slash; only the root
        // keeps its "/". "/a[00001]" + "b" gives the parent "/a[00001]".
        this.end_parent_ref = originallength;
        if (this.end_parent_ref > 1 && this.field_ref.charAt(this.end_parent_ref-1) == '/')
            this.end_parent_ref--;
    }


    /*******************************************************************************************
     * Adding relative references element by element                                           *
     *******************************************************************************************/

    /**
     * Append the specified relative reference to this relative reference.
     * This accepts a non-null relative reference
     * and fills in path elements as needed.
     * @param relref a non-null relative reference, normalized
     */
    public void appendReference (CharSequence relref) {
        LOGGER.entering(CLS, MTHaref, relref);

        int from = 0;
        while (from < relref.length()) {
            // Each split keeps its leading slash with the element that follows, and position
            // 'from' is never a split point. "a/b[2]" is appended as "a" and then "/b[2]".
            int upto = from+1;
            while (upto < relref.length() && relref.charAt(upto) != '/') upto++;
            appendPathElement(relref.subSequence(from,upto));
            from = upto;
        }

        LOGGER.exiting(CLS, MTHaref, this.field_ref);
    }

}
