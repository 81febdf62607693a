package com.ibm.dnp.util.services;

/**
 * A service with one instance per {@link ServiceRegistry}, handed out by
 * {@link ServiceRegistry#getService(Class)} for its interface.
 */
public interface PermanentService
{
}
