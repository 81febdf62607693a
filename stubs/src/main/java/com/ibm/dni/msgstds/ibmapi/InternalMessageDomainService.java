/* Stand-in for the message-standards engine (not the product): the internal view of the message domain service. */
package com.ibm.dni.msgstds.ibmapi;

public interface InternalMessageDomainService extends CommonMessageDomainService
{
}
