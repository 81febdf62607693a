package com.ibm.dnq.comibmdniheader;

/**
 * Representation of MsgContextInfo section of HEADER.
 * Wrapper methods of xpath expressions for conformity with header definition.
 */
public interface HMsgContextInfo
{
    /**
     * Interface fields are implicitly public, static and final, so every implementing class sees
     * this constant.
     */
    public static final String COPYRIGHT = "";
    
    /**
     * @return Organizational Unit.
     */
    String getOU();

    /**
     * @return Business Group ID.
     */
    String getBusinessGroup();

    /**
     * @return Message Group.
     */
    String getMessageGroup();

    /**
     * @return External Message ID.
     */
    String getExternalMessageId();

    /**
     * @return Parent Message ID.
     */
    String getParentMessageId();

}
