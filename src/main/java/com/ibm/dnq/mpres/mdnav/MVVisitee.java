package com.ibm.dnq.mpres.mdnav;

import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.msgdefs.Field;

/**
 * A field definition as met while walking a message definition, with the selector (and its index
 * and level) that led to it, if any.
 */
public interface MVVisitee {

    Field getFieldDef();

    /** Selector that chose this field, or <b>null</b>. */
    Selector getSelector();

    /** Index of the selector, -1 without selector. */
    int getSelectorIndex();

    /** Level of the selector, -1 without selector. */
    int getSelectorLevel();
}
