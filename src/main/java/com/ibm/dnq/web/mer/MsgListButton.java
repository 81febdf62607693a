package com.ibm.dnq.web.mer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Message List button that can be added to UI besides 
 * the batch/single-capable message actions.
 */
public enum MsgListButton
{
    CREATE_TEMPLATE ("createTemplate"),
    CREATE_MESSAGE  ("createMessage");

    /**
     * Built once from values(); keys must be unique or the later button replaces the earlier one.
     */
    static
    {
        final Map<String, MsgListButton> k2b; // Key-to-button

        k2b = new HashMap<String, MsgListButton>();
        for (MsgListButton butt : MsgListButton.values())
            k2b.put(butt.getKey(), butt);

        KEY_TO_BUTTON = Collections.unmodifiableMap(k2b);
    }

    /**
     * Key-to-button map; set by the static init block above.
     */
    private static final Map<String, MsgListButton> KEY_TO_BUTTON;

    private final String buttonKey;

    private MsgListButton(String key) { this.buttonKey = key; }

    public final String getKey() { return buttonKey; }

    /**
     * Maps a string key to the button enum constant
     * or returns {@code null}.
     */
    public static final MsgListButton forKey(String key)
    {
        // An unknown or null key gives null.
        return KEY_TO_BUTTON.get(key);
    }

}
