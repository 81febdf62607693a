package com.ibm.dnq.web.mer;

import com.ibm.dnq.queue.ListMessagesFilterCriteria;

import java.io.Serializable;

/**
 * Container for a filter to restrict messages to display in the list.
 * <ul>
 * <li> The list filter criteria object is transient; it may be restored
 * from the raw data field.
 * <li> The raw data field may be null, which means that the filter is
 * not persisted.
 * </ul>
 */
public class MsgListFilter implements Serializable {

    private static final long serialVersionUID = 201109211517L;

    /** ===========================================================================================  */

    protected transient ListMessagesFilterCriteria filterCriteria;
    /**
     * The only persisted form of the filter; after deserialization filterCriteria is null until it
     * is rebuilt from this string.
     */
    protected String rawData;

    /** ===========================================================================================  */

    public MsgListFilter() {
        //nothing to do
    }

    /**
     * Returns the filter criteria. Null means no criteria. The criteria
     * are not kept when serializing this object.
     */
    public ListMessagesFilterCriteria getCriteria() {
        return filterCriteria;
    }

    /**
     * Sets the filter criteria.
     */
    public void setCriteria(ListMessagesFilterCriteria criteria) {
        this.filterCriteria = criteria;
    }

    /**
     * Returns the raw data from which the {@link #filterCriteria} may be
     * reconstructed, if not null. Null represents no filter criteria defined.
     */
    public String getRawData() {
        return rawData;
    }

    /**
     * Sets the raw data for a client to reconstruct the filter criteria.
     */
    public void setRawData(String raw) {
        this.rawData = raw;
    }

    /** ===========================================================================================  */

    @Override
    public String toString() {
        // Capacity guess: 80 for super.toString(), plus 200 for criteria or the raw data length.
        int len = 80;
        if (filterCriteria != null)
            len += 200; //estimation
        else if (rawData != null)
            len += rawData.length();

        StringBuilder sb = new StringBuilder(len);

        sb.append(super.toString());

        // Criteria take precedence; raw data is printed only when no criteria object is set.
        if (filterCriteria != null)
            sb.append("::").append(filterCriteria);
        else if (rawData != null)
            sb.append('\n').append(rawData);

        return sb.toString();
    }
}
