/*
 * Gives the QueueTip marker a concrete class: built from an organizational unit and a queue
 * identifier, both passed straight to QueueModelObject.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnq.topology.QueueTip;

public class QueueTipImpl
        extends QueueModelObject
        implements QueueTip
{

    public QueueTipImpl(OrgUnitMO ou, QueueID id)
    {
        super(ou, id);
    }

}
