package com.ibm.dnq.comibmdniheader;

/**
 * Marker of the setters that write one section of a header; a setter is obtained by its
 * interface from {@link HeaderSerializationService#getSetter(ComIbmDniHeader, Class)}.
 */
public interface HeaderSectionSetter
{
}
