package com.ibm.dnq.mpres.mdnav;

import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.msgval.msgdefs.MsgDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation for <code>MVVisitee</code>.
 *
 */
@SuppressWarnings("deprecation")
public class VisiteeImpl
    implements MVVisitee
{
    /** Copyright statement. */
    private static final String COPYRIGHT =
        "Licensed materials - Property of Example Vendor, 5655-FIN, 5724-D96, (C) Copyright Example Vendor 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
        ;


    /** Immediate ancestor selector. */
    private final Selector child_sel;
    /** Index of field occurrence to visit within ancestor selector. */
    private final int sel_index;
    /** Level of ancestor selector. */
    private final int sel_level;

    /** Field to visit whose reference is to be obtained. */
    private final Field field_def;


    /** Create a visitee for an unspecified occurrence of the specified field
     * definition.
     * The selector index and level will be -1.
     * @param def field definition being visited, not null
     */
    public VisiteeImpl(Field def) {
        // A null selector with index and level of -1 marks a visitee with no selector.
        this(null, -1, -1, def);
    }

    /** Create a visitee for the specified selection of the specified field.
     * @param sel immediate ancestor selector
     * @param sid index of relevant occurring field among its siblings at
     *   the level of the selector
     * @param slv level of the immediate ancestor selector
     * @param def field definition being visited, not null
     */
    public VisiteeImpl(Selector sel, int sid, int slv, Field def) {
        super();

        this.child_sel = sel;
        this.sel_index = sid;
        this.sel_level = slv;
        // The field definition is stored without a null check.
        this.field_def = def;
    }


    /**
     * Get the immediate ancestor selector that is to be visited.
     */
    public final Selector getSelector() { return this.child_sel; }

    /**
     * Get the index of the relevant field occurrence among its siblings
     * at the level of the immediate ancestor selector.
     */
    public final int getSelectorIndex() { return this.sel_index; }

    /**
     * Get the level of the immediate ancestor selector.
     */
    public final int getSelectorLevel() { return this.sel_level; }

    /**
     * Get the field definition to be visited.
     */
    public final Field getFieldDef() { return this.field_def; }


    /*===============================================================================================*
     * Java-dependent methods                                                                        *
     *===============================================================================================*/

    /** Get a String representation of the visitee (for tracing). */
    @Override
    public String toString() {
        // The output has the form "base(name,selector,level)". The selector part appears only when
        // a selector is set, and the index is never shown.
        StringBuilder sb = new StringBuilder(200);
        sb.append(super.toString()).append('(');

        if (this.field_def != null) sb.append(this.field_def.getName());
        else                        sb.append("null");
        if (this.child_sel != null) sb.append(',').append(this.child_sel.getName()).append(',').append(this.sel_level);

        sb.append(')');

        return sb.toString();
    }



    /*===============================================================================================*
     * Helpers                                                                                       *
     *===============================================================================================*/

    /**
     * Convert a List of field definitions to a List of MVVisitee instances.
     * @param mdl list of field definitions, maybe null
     * @return list of MVVisitee field definitions, not null.
     */
    public static final List<MVVisitee> convert(List<?> mdl) {
        // Null or empty input returns the immutable shared empty list, so callers must not add to
        // the result.
        if (mdl == null || mdl.isEmpty()) return Collections.emptyList();

        List<MVVisitee> result = new ArrayList<MVVisitee>(mdl.size());
        Iterator<?> iter = mdl.iterator();
        while (iter.hasNext()) {
            final Object it = iter.next();
            // Elements that are not Field definitions, including nulls, are dropped, so the result
            // can be shorter than the input.
            if (it instanceof Field)
                result.add(new VisiteeImpl((Field)it));
        }

        return result;
    }

    /**
     * Convert an array of field definitions to a List of MVVisitee instances.
     * @param mda array of field definitions, maybe null
     * @return list of MVVisitee field definitions, not null.
     */
    public static final List<MVVisitee> convert(MsgDef[] mda) {
        // Null or empty input returns the immutable shared empty list; otherwise a new modifiable
        // list.
        if (mda == null || mda.length < 1) return Collections.emptyList();

        List<MVVisitee> result = new ArrayList<MVVisitee>(mda.length);
        // Elements that are not Field definitions, including nulls, are skipped.
        for (MsgDef it : mda)
            if (it instanceof Field)
                result.add(new VisiteeImpl((Field)it));

        return result;
    }
}
