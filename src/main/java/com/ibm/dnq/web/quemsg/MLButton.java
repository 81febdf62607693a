package com.ibm.dnq.web.quemsg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Button actions for the new message list.
 * These actions are bound to buttons which appear directly on the message
 * list display, but are not related to a particular message in the list.
 */

public enum MLButton
{
    /*****************************************************************************/
    /*                                                                           */
    /*                         MLBUTTON ENUM VALUES                              */
    /*                                                                           */
    /*****************************************************************************/

    //
    // Button keys:
    //  - 'crtmpl' = "Create template"
    //  - 'crmsg' = "Create message"

    /** action to create a new MT template */
    CREATE_TEMPLATE("crtmpl"), //$NON-NLS-1$

    /** action to create a new message */
    CREATE_MESSAGE("crmsg"); //$NON-NLS-1$


    /*****************************************************************************/
    /*                                                                           */
    /*                        NLS COMPONENT DESCRIPTION                          */
    /*                                                                           */
    /*****************************************************************************/

    private static final String COPYRIGHT = ""; //$NON-NLS-1$

    /*****************************************************************************/
    /*                                                                           */
    /*                        MAPPING BETWEEN KEYS AND ENUMS                     */
    /*                                                                           */
    /*****************************************************************************/

    /** map mapping button keys to enum instances */
    private final static Map<String,MLButton> key_to_button;
    static {
        // The map is filled in a static block because enum constants are created before it, and an
        // enum constructor may not read a non-constant static field. Keys must be unique, since a
        // repeated key would silently replace the earlier button here.
        Map<String,MLButton> k2b = new HashMap<String,MLButton>();
        for (MLButton butt: MLButton.values()) {
            k2b.put(butt.getKey(), butt);
        }
        // The map is read-only after class initialization.
        key_to_button = Collections.unmodifiableMap(k2b);
    }

    /*****************************************************************************/
    /*                                                                           */
    /*                            PROPERTIES                                     */
    /*                                                                           */
    /*****************************************************************************/

    /** key assigned to the button */
    private final String button_key;

    /*****************************************************************************/
    /*                                                                           */
    /*                           INITIALIZATION                                  */
    /*                                                                           */
    /*****************************************************************************/

    /** enum value constructor */
    private MLButton(String key) {
        button_key = key;
    }

    /*****************************************************************************/
    /*                                                                           */
    /*                              GETTERS/SETTERS                              */
    /*                                                                           */
    /*****************************************************************************/

    /** return the button key */
    public final String getKey() {
        return button_key;
    }

    /** returns the MLButton enum value for the key */
    public final static MLButton forKey(String key) {
        // An unknown key, or null, gives null. Keys are case-sensitive: "crmsg" gives
        // CREATE_MESSAGE, but "CRMSG" gives null.
        return key_to_button.get(key);
    }

} // enum MLButton
