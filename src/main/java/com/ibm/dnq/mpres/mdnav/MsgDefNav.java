package com.ibm.dnq.mpres.mdnav;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.mpres.MsgPresMessages;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Helper for locating field occurrences in message definitions.
 *
 */
@SuppressWarnings("deprecation")
public class MsgDefNav {
    /** Copyright statement. */
    private static final String COPYRIGHT =
            "Licensed materials - Property of Example Vendor, 5655-FIN, 5724-D96, (C) Copyright Example Vendor 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
            ;

    /** Class name for tracing. */
    private static final String CLS = MsgDefNav.class.getName();
    /** Logger for use in tracing and logging. */
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** Method name for tracing. */
    private static final String MTHgfd = "getFieldDef";
    /** Method name for tracing. */
    private static final String MTHlfd = "locateFieldDef";


    //----------------------------------------------------------------------------------------------
    //field definitions
    //----------------------------------------------------------------------------------------------

    /** Message validator instance for accessing the message definition, not null. */
    protected final MessageEditingAndValidationApi   msgval_api;


    /**
     * Instantiate a MsgDefNav helper with the provided message validator instance.
     * @param meavapi message editing and validation api, not null
     */
    public MsgDefNav(MessageEditingAndValidationApi meavapi) {
        super();

        // The api is stored without a null check.
        this.msgval_api = meavapi;
    }

    /**
     * Instantiate a MsgDefNav helper with the provided message validator instance.
     * @param msgval message validator, not null
     */
    public MsgDefNav(MessageValidator msgval) {
        this(msgval.getInternalApi());
    }



    /**
     * Get the <code>Field</code> definition for the specified field reference.
     * Range and content is not checked.
     *
     * @param ref a valid field reference; not null.
     *
     * @return field definition for the specified field reference; not null.
     *
     * @throws LocException with message key
     *     {@link MsgPresMessages#MDNAV_FIELD_NOT_FOUND_2} if the reference could not be
     *     located in the message structure.
     */
    public Field getFieldDef(String ref) throws LocException {
        Field   current = null;
        String  relref;
        // The walk starts with the root definition as the only candidate.
        List<? extends MsgDef> siblings = Collections.singletonList(this.msgval_api.getDefinition());
        int     catidx = 0, nextslash;
        // Each step reads one segment from the '/' at catidx to the next slash. "/a/b[00002]" is
        // resolved as "a" under parent "" and then as "b[00002]" under "/a". An empty ref skips
        // the loop and returns null without throwing.
        while (catidx < ref.length()) {
            nextslash = ref.indexOf('/', catidx+1);
            if (nextslash < 0) nextslash = ref.length();
            relref    = ref.substring(catidx+1, nextslash);
            final String paref = ref.substring(0, catidx);
            current = locateFieldDef(paref, relref, siblings);
            if (current == null) {
                // The exception carries the full reference and the offset of the slash where
                // resolution stopped.
                LocException lx = new LocException(MsgPresMessages.MDNAV_FIELD_NOT_FOUND_2, new Object[] {ref, new Integer(catidx)});
                LogUtil.log(LOGGER, CLS, MTHgfd, lx);
                throw lx;
            }
            catidx = nextslash;
            final String curef = ref.substring(0, catidx);
            // Children are resolved with the reference up to this segment, including its index, so
            // they can depend on the occurrence.
            siblings = current.getChildDefinitions(this.msgval_api, curef);
        }

        return current;
    }

    /**
     * Get the <code>Field</code> definition for the specified relative field reference.
     * This uses normalizing relative references that may be passed on from
     * {@link Field#getRelativeReference(String)}. Range and content is not checked.
     *
     * @param paref
     *    parent reference; not null; normalized.
     *
     * @param relref
     *    relative reference in normalized form for which to get the field definition; not null.
     * @param msgdefs
     *    child definitions to be scanned for a match for the relative reference; not null.
     *
     * @return field definition for the specified field reference; null if the reference
     *    could not be located in the provided definitions.
     */
    public Field locateFieldDef (String paref, String relref, List<? extends MsgDef> msgdefs) throws LocException {
        // Missing or empty input yields null rather than an exception.
        if (paref == null || relref == null || msgdefs == null || msgdefs.isEmpty()) return null;

        //construct a candidate reference from the children and compare for the actual reference;
        //only compare full references or references with namespace stripped
        final int occidx = relref.indexOf('[');
        // The occurrence index is dropped, so candidates match by name only.
        if (occidx >= 0)
            relref = relref.substring(0, occidx);

        String relrefnons = null;                           //element name wo. NS for fallback-matching

        Field result = null;
        Field fallback = null;                              //first match without namespace
        Iterator<? extends MsgDef> iter = msgdefs.iterator();
        while (result == null && iter.hasNext()) {
            final MsgDef candidate = iter.next();
            // Candidates that are not Field definitions are skipped.
            if (candidate instanceof Field) {
                final String candiref = candidate.getRelativeReference(paref);
                if (relref.equals(candiref)) result = (Field)candidate;

                // Each candidate is tried exactly and then without namespace. A later exact match
                // wins over an earlier candidate matching only without namespace.
                if (result == null && fallback == null) {
                    // The stripped name is computed lazily, at most once per call.
                    if (relrefnons == null)   //avoid this unless necessary
                        relrefnons = stripNamespace(relref);
                    final String candirefnons = stripNamespace(candiref);
                    if (relrefnons.equals(candirefnons))    //note: both can be the same
                        fallback = (Field)candidate;
                }
            }
        }

        return result != null ? result : fallback;
    }


    /*===============================================================================================*
     * Get the node reference of a selector                                                          *
     *===============================================================================================*/

    /**
     * Build the reference of a selector below the specified field by following
     * the descendent indices of the selector.
     * @param fld field definition to start from, not null
     * @param fldref reference of the field, not null
     * @param slctr selector whose descendent indices are followed, not null
     * @param stopatnodeless true to stop at the first nodeless path element
     * @return builder holding the resulting reference, not null
     */
    public FieldRefBuilder buildSelectorRef (Field fld, CharSequence fldref, Selector slctr, boolean stopatnodeless) throws LocException {
        // Null arguments are rejected before any reference is built.
        fld.getClass();                        //throw NullPointerException for null argument
        fldref.getClass();
        slctr.getClass();

        FieldRefBuilder frb = new FieldRefBuilder(fldref);
        Field here = fld;
        String refstr = frb.getReference();
        Iterator<?> it = slctr.getDescendentIndices().iterator();
        while (it.hasNext()) {
            // Each index picks a child by position. An out-of-range index or a child that is not a
            // Field throws at runtime.
            final Integer idx = (Integer)it.next();
            here = (Field)here.getChildDefinitions(this.msgval_api, refstr).get(idx.intValue());
            String relref = here.getRelativeReference(refstr);
            frb.appendReference(relref);
            // The reference is refreshed so the next children are resolved relative to the
            // extended path.
            refstr = frb.getReference();
            // The nodeless element itself is already appended before the loop stops.
            if (stopatnodeless && relref.startsWith("nodeless::"))
                break;
        }

        return frb;
    }


    /*===============================================================================================*
     * Helpers                                                                                       *
     *===============================================================================================*/

    /**
     * Strip a leading nonempty namespace abbreviation followed by a single
     * colon from an element or attribute reference.
     *
     * @param relref
     *    the non-null relative reference for which to strip the namespace,
     *    if any.
     *
     * @return the relative reference with namespace stripped if applicable.
     */
    public static final String stripNamespace (String relref) {
        if (relref == null || relref.length() < 1) return relref;

        // Only the first colon is examined. "ns:abc" gives "abc", while "nodeless::x" is returned
        // unchanged.
        int icol = relref.indexOf(':');
        if (icol < 0) return relref;
        icol++;
        if (icol < relref.length() && relref.charAt(icol) == ':')   // double colon '::' is kept as is
            return relref;

        // A leading colon is also stripped: ":x" gives "x".
        relref = relref.substring(icol);              //strip off namespace
        return relref;
    }

}
