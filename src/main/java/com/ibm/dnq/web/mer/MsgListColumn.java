package com.ibm.dnq.web.mer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enumeration of all columns or properties to retrieve from a message to
 * display it in a tabular view.
 * Each column has a one-letter ID for compact column ID sequences as well
 * as a full name. The full name is also used to construct field/property
 * names in JSON. The ID char should keep the same value once assigned,
 * unlike the index (ordinal), so that the column set or order may be
 * safely reorganized.
 */
public enum MsgListColumn {

    /**
     * Char IDs are case-sensitive, so 'I'/'i', 'T'/'t', 'D'/'d', 'S'/'s' and 'R'/'r' are different
     * columns; callers must keep the exact case.
     */
    MESSAGE_ID(
        MsgListJsonConverter.MsgDataMK.msgid.name(), 'I'),                  //id
    MESSAGE_DOMAIN(
        MsgListJsonConverter.MsgDataMK.msgdom.name(), 'D'),                 //msgdom
    MESSAGE_TYPE(
        MsgListJsonConverter.MsgDataMK.msgtype.name(), 'T'),                //msgtype
    DIRECTION(
        MsgListJsonConverter.MsgDataMK.msgdir.name(), 'W'),                 //msgdir (way)
    LOCAL_ADDRESS(
        MsgListJsonConverter.MsgDataMK.laddr.name(), 'S'),                  //laddr (source)
    REMOTE_ADDRESS(
        MsgListJsonConverter.MsgDataMK.raddr.name(), 'R'),                  //raddr (remote)
    POSSIBLE_DUPLICATE(
        MsgListJsonConverter.MsgDataMK.posdup.name(), 'b'),                 //posdup (boolean)
    STORE_TIME(
        MsgListJsonConverter.MsgDataMK.updated.name(), 't'),                //updated
    DESCRIPTION(
        MsgListJsonConverter.MsgDataMK.description.name(), 'C'),            //description
    /**
     * Full names given as literals must also be unique among all full names and all one-letter
     * IDs, or the static check below fails.
     */
    LOCK(
        "lock", 'L'),                                                       //lock
    FLEXIBLE_REF(
        "ref", 'r'),                                                        //ref

    AMOUNT_CURRENCY(
        "amcurr", 'a'), //amcurr

    VALUE_DATE(
        MsgListJsonConverter.MsgDataMK.MkDNIFIN.valueDate.name(), 'd'),     //value date
    PRIORITY(
        MsgListJsonConverter.MsgDataMK.MkDNIFIN.prio.name(), 'p'),          //priority
    SESSION(
        MsgListJsonConverter.MsgDataMK.MkDNIFIN.session.name(), 's'),                   //session
    ISN(
        MsgListJsonConverter.MsgDataMK.MkDNIFIN.isn.name(), 'i'),                                //input sequence number
    OSN(
        MsgListJsonConverter.MsgDataMK.MkDNIFIN.osn.name(), 'o'),                            //output sequence number

    SECURITY(
        "security", 'y'),                                                   //security
    UNITS(
        MsgListJsonConverter.MsgDataMK.MkDNIFUNDS.units.name(), 'u'),                   //units
    ORDER_REFERENCE(
        MsgListJsonConverter.MsgDataMK.MkDNIFUNDS.orderref.name(), 'f'),                   //orderref
    ;

    /**
     * Both maps are filled in the static block below, which runs after all constants are built, so
     * the constructor cannot use them.
     */
    private static final Map<Character, MsgListColumn> CHAR_TO_COLUMN;
    /**
     * Holds each column twice, once under its one-letter ID as a string and once under its full
     * name, so get("I") and get on the full name return the same constant.
     */
    private static final Map<String, MsgListColumn> NAME_TO_COLUMN;

    /** ===========================================================================================  */

    private final String fullName;
    private final char columnChar;

    MsgListColumn(String fn, char id) {
        fullName = fn;
        columnChar = id;
    }

    /**
     * Column or property name to use for field names in JSON.
     */
    public final String getFullName() {
        return fullName;
    }

    /**
     * Returns the single letter associated with this column for compact data exchange.
     */
    public final char getCharID() {
        return columnChar;
    }

    /**
     * Returns the enumeration constant for the given full name or single-letter ID.
     */
    public final static MsgListColumn get(String name) {
        // Returns null for an unknown or null name.
        return NAME_TO_COLUMN.get(name);
    }

    /**
     * Returns the enumeration constant for the given char/ID.
     */
    public final static MsgListColumn get(char id) {
        return CHAR_TO_COLUMN.get(id);
    }

    /**
     * Converts a sequence of single-letter column IDs to the corresponding
     * enumeration constants in the same order. Unknown letters are skipped.
     * A null input yields an empty list.
     */
    public final static List<MsgListColumn> getColumns(String idchars) {
        // A repeated letter adds the column again, so "ItI" gives MESSAGE_ID, STORE_TIME,
        // MESSAGE_ID.
        final int len = (idchars != null) ? idchars.length() : 0;
        final List<MsgListColumn> result = new ArrayList<MsgListColumn>(len);

        for (int i = 0; i < len; ++i) {
            final MsgListColumn col = get(idchars.charAt(i));
            if (col != null)
                result.add(col);
        }

        return result;
    }

    /** ===========================================================================================  */

    static {
        Map<String, MsgListColumn> n2c = new HashMap<String, MsgListColumn>();
        Map<Character, MsgListColumn> c2c = new HashMap<Character, MsgListColumn>();

        for (final MsgListColumn col : MsgListColumn.values()) {
            // A one-character full name equal to another column's ID would collide here and shrink
            // the map.
            n2c.put(String.valueOf(col.getCharID()), col);
            n2c.put(col.getFullName(), col);
            c2c.put(col.getCharID(), col);
        }

        // With 20 constants, NAME_TO_COLUMN must hold 40 entries and CHAR_TO_COLUMN 20; any
        // collision lowers the count.
        NAME_TO_COLUMN = Collections.unmodifiableMap(n2c);
        CHAR_TO_COLUMN = Collections.unmodifiableMap(c2c);

        // check the expected number of table entries, to cover erroneous duplicates

        if (MsgListColumn.NAME_TO_COLUMN.size() != 2 * MsgListColumn.values().length)
            throw new IllegalStateException("MsgListColumn full name");

        // Throwing inside the static initializer makes the class fail to load, so a duplicate
        // shows up on first use rather than as a wrong lookup.
        if (MsgListColumn.CHAR_TO_COLUMN.size() != MsgListColumn.values().length)
            throw new IllegalStateException("MsgListColumn char ID");
    }

}
