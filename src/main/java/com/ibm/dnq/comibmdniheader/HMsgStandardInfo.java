package com.ibm.dnq.comibmdniheader;

/**
 * Representation of MsgStandardInfo section of HEADER.
 * Wrapper methods of xpath expressions for conformity with header definition.
 */
public interface HMsgStandardInfo
{
    /**
     * Interface fields are implicitly public, static and final, so every implementing class sees
     * this constant.
     */
    public static final String COPYRIGHT = "";
    
    /**
     * @return State
     */
    String getState();

    /**
     * @return Definition set
     */
    String getDefinitionSet();

    /**
     * @return Domain
     */
    String getDomain();

    /**
     * @return Type
     */
    String getType();
}
