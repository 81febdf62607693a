package com.ibm.dnq.web.quemsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column types supported in the new message list.
 * Each column type is identified by a one-letter ID.
 */
public enum MLColumn
{
    /*****************************************************************************/
    /*                                                                           */
    /*                         ML_COLUMN ENUM VALUES                             */
    /*                                                                           */
    /*****************************************************************************/

    /** Multi-select */
    MULTI_SELECT('M'), //$NON-NLS-1$
    /** Message actions */
    ACTIONS('A'), //$NON-NLS-1$
    /** Lock */
    LOCK('L'), //$NON-NLS-1$
    /** Message id */
    MESSAGE_ID('I'), //$NON-NLS-1$
    /** Domain */
    MESSAGE_DOMAIN('D'), //$NON-NLS-1$
    /** Object type */
    MESSAGE_TYPE('T'), //$NON-NLS-1$
    /** Direction (in/out) */
    DIRECTION('W'), //$NON-NLS-1$
    /** Local address */
    LOCAL_ADDRESS('S'), //$NON-NLS-1$
    /** Flexible reference */
    FLEXIBLE_REF('r'), //$NON-NLS-1$
    /** Remote address */
    REMOTE_ADDRESS('R'), //$NON-NLS-1$
    /** Amount */
    AMOUNT('a'), //$NON-NLS-1$
    /** Amount value */
    VALUE('v'), //$NON-NLS-1$
    /** Currency code */
    CURRENCY('c'), //$NON-NLS-1$
    /** Value date */
    VALUE_DATE('d'), //$NON-NLS-1$
    /** Input Sequence number */
    ISN('i'), //$NON-NLS-1$
    /** Output Sequence number */
    OSN('o'), //$NON-NLS-1$
    /** Session number */
    SESSION('s'), //$NON-NLS-1$
    /** Priority */
    PRIORITY('p'), //$NON-NLS-1$
    /** Amount units */
    UNITS('u'), //$NON-NLS-1$
    /** Security */
    SECURITY('y'), //$NON-NLS-1$
    /** Order reference */
    ORDER_REFERENCE('f'), //$NON-NLS-1$
    /** Possible duplicate information */
    POSSIBLE_DUPLICATE('b'), //$NON-NLS-1$
    /** Message description */
    DESCRIPTION('C'), //$NON-NLS-1$
    /** Queue compound name - instance~ou~queuename */
    QUEUE('Q'), //$NON-NLS-1$
    /** Queue simple name - queuename */
    QUEUE_NAME('N'), //$NON-NLS-1$
    /** Queue type */
    QUEUE_TYPE('K'), //$NON-NLS-1$
    /** Queue Date/time messages send to queue*/
    STORE_TIME('t'); //$NON-NLS-1$


    /*****************************************************************************/
    /*                                                                           */
    /*                        NLS COMPONENT DESCRIPTION                          */
    /*                                                                           */
    /*****************************************************************************/

    private static final String COPYRIGHT = ""; //$NON-NLS-1$

    /*****************************************************************************/
    /*                                                                           */
    /*                         ENUM MAPPING                                      */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * static map mapping character IDs to MLColumn instances.
     */
    private static final Map<Character,MLColumn> char_to_column;
    static {
        // The map is filled in a static block because enum constants exist before static fields
        // are set. IDs are case-sensitive, so 'r' and 'R' are different columns.
        Map<Character,MLColumn> c2c = new HashMap<Character,MLColumn>();
        for (MLColumn col: values()) {
            MLColumn old = c2c.put(col.getCharID(), col);
            // A repeated char ID throws here and fails class initialization, which makes the whole
            // enum unusable. Every new constant needs an unused letter.
            if (old != null)
                throw new IllegalStateException(
                    "duplicate column ID '"+col.getCharID()+
                    "' for "+old+" and "+col); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
        }
        // The map is not wrapped, but nothing changes it after class initialization.
        char_to_column = c2c;
    }

    /*****************************************************************************/
    /*                                                                           */
    /*                            PROPERTIES                                     */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * Character used to identify the column type in the JSP/session strings.
     */
    private final char column_type_id;


   /*****************************************************************************/
    /*                                                                           */
    /*                           INITIALIZATION                                  */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * enum instance constructor.
     * @param cid ID character to be used in the JSP/session string
     */
    MLColumn(char cid)
    {
        column_type_id = cid;
    } //MLColumn(char)


    /*****************************************************************************/
    /*                                                                           */
    /*                              GETTERS/SETTERS                              */
    /*                                                                           */
    /*****************************************************************************/

    /** get the character ID used in the column string in session state */
    public final char getCharID()
    {
        return column_type_id;
    }

    /** get the column for a character */
    public static final MLColumn get(char id)
    {
        // The char is boxed for the lookup. A letter with no column gives null.
        return char_to_column.get(id);
    }

    /**
     * get a list of columns for an ID string such as "MLDRSf".
     * (only columns that exist are returned; i.e. for an invalid ID,
     *  an empty {@link List} is returned)
     */
    public static final List<MLColumn> getColumns(String ids)
    {
        // A null or empty string yields an empty list.
        int len = (ids != null ? ids.length() : 0);  // may be null
        List<MLColumn> result = new ArrayList<MLColumn>(len);
        for (int i = 0; i < len; i++) {
            // Letters keep their order, unknown letters are skipped, and a repeated letter adds
            // its column again. For example, "MxLM" gives [MULTI_SELECT, LOCK, MULTI_SELECT],
            // since 'x' has no column.
            MLColumn col = MLColumn.get(ids.charAt(i));
            if (col != null) {
                result.add(col);
            }
        }
        return result;
    } //getColumns


} // enum MLColumn
