package com.ibm.dnq.mpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;

/**
 * Data structure that allows access to the data
 * that makes up a free-form message content (synchronization DOM).
 *
 * <p>This structure provides information about occurrences (entities) in the message,
 * but most importantly does not include field values. Values need to be obtained field
 * by field by calls to the Message Validation API.
 * This structure includes all:<ul>
 * <li>entities used in the message </li>
 * <li>entities defined as valid but not used except for placeholders</li>
 * <li>specified selector choices</li>
 * <li>failed fields</li>
 * <li>failed selectors</li>
 * </ul></p>
 *
 * <p>The following low-level information, which is not provided here, is not always needed
 * to generate markup for a Presentation DOM:<ul>
 * <li>values of entity fields and line items</li>
 * <li>source positions in the composed message</li>
 * <li>news status information such as new, changed, or moved</li></ul></p>
 *
 */
@SuppressWarnings("deprecation")
public interface PDOMSource
{
    /** Copyright statement. */
    public static final String COPYRIGHT =
        "Licensed materials - Property of Example Vendor, 5655-FIN, 5724-D96, (C) Copyright Example Vendor 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
        ;

    /**
     * Get the message validator associated with the free-form message.
     * This gives access to the message definition and the Message Validation API.
     * The message validator is always available.
     *
     * @return instance of message validator, never null.
     */
    public MessageValidator getMessageValidator();

    /**
     * Get the content (text value, selector encoding) for a specific entity field.
     *
     * @param fieldref a document position reference to the free-form message content DOM.
     *   The position reference must always identify an existing node in the DOM.
     *
     * @return the encoded content of the entity field, maybe null.
     */
    public String getMessageContent(String fieldref);


    /**
     * Get the specified selection choice for a specific selector.
     * Note that this is the selection choice recorded in the free-form message;
     * it is not necessarily the same choice returned by the
     * <code>{@link SelectorDef#getSelections(MessageValidator,String,boolean)}</code>
     * method for the associated selector definition.
     *
     * @param fieldref a document position reference to the free-form message content DOM.
     *   The position reference must always identify an existing node in the DOM.
     *
     * @return the selection choice for the specified selector; this selection choice
     *   is a nonnegative integer, maybe null. For some safety, this has been implemented
     *   as an object rather than as an int.
     */
    public Integer getChoiceSelection(String fieldref);

    /**
     * Get the first content key that starts with the given prefix (a longer key is preferred
     * to an exact match), or null.
     */
    public String getKeyByPrefix(String prefix);

    /** Get the retyped content for a field reference, or null. */
    public String getRetypedContent(String fieldref);

    /**
     * Count the occurrences for an entity on a given level.
     *
     * @param entityref a position reference to the entity node in the
     *   synchronization DOM. The reference must be valid and must identify
     *   a true entity occurrence (not a placeholder).
     *
     * @param ischild true for a child entity, false for a sibling (top-level) entity.
     *
     * @return number of occurrences on the same level as the specified entity.
     */
    public int getOccurrenceCount(String entityref, boolean ischild);

}
