/*
 * Six component identifiers, with no data or behavior attached.
 */
package com.ibm.dnp.admt.common;

public enum ComponentFlags {
    WMQ,
    JDBC,
    LOGGING,
    WBIFN,
    EVENT,
    MWH
}
