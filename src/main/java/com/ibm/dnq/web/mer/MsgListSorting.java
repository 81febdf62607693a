package com.ibm.dnq.web.mer;

import com.ibm.dnq.queue.ListMessagesSortCriteria;

import java.io.Serializable;

/**
 * Container for sorting criteria to list messages in a certain order.
 * The criteria object is transient; it may be restored from the raw data field.
 *
 * @see MsgListFilter
 */
public class MsgListSorting implements Serializable {

    private static final long serialVersionUID = 201208201511L;

    /** ===========================================================================================  */

    protected transient ListMessagesSortCriteria sortCriteria;
    /**
     * The only persisted form of the sorting; after deserialization sortCriteria is null until it
     * is rebuilt from this string.
     */
    protected String rawData;

    /** ===========================================================================================  */

    public MsgListSorting() {
    //nothing to do
    }

    /**
     * Returns the sorting criteria. Null means no criteria. The criteria
     * are not kept when serializing this object.
     */
    public ListMessagesSortCriteria getCriteria() {
        return sortCriteria;
    }

    /**
     * Sets the sorting criteria.
     */
    public void setCriteria(ListMessagesSortCriteria criteria) {
        this.sortCriteria = criteria;
    }

    /**
     * Returns the raw data from which the {@link #sortCriteria} may be
     * reconstructed, if not null. Null represents no sorting criteria defined.
     */
    public String getRawData() {
        return rawData;
    }

    /**
     * Sets the raw data for a client to reconstruct the sorting criteria.
     */
    public void setRawData(String raw) {
        this.rawData = raw;
    }

    /** ===========================================================================================  */

    @Override
    public String toString() {
        // Capacity guess: 80 for super.toString(), plus 200 for criteria or the raw data length.
        int len = 80;
        if (sortCriteria != null)
            len += 200; //estimation
        else if (rawData != null)
            len += rawData.length();

        StringBuilder sb = new StringBuilder(len);

        sb.append(super.toString());

        // Criteria take precedence; raw data is printed only when no criteria object is set.
        if (sortCriteria != null)
            sb.append("::").append(sortCriteria);
        else if (rawData != null)
            sb.append('\n').append(rawData);

        return sb.toString();
    }

}
