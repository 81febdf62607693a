package com.ibm.dnq.topology;

/** 
 * This enumeration will be used in the viewconfig params.
 * It switches the display of the item it is specified for.
 */
public enum ViewConfig
{
    /** 
     *  this will enable and show the item in the desktop tree and explorer.
     */
    STANDARD,

    /** 
     *  this will disable and show the item in the desktop tree and explorer.
     */
    DISABLE,

    /** 
     *  this will hide and unshow the item in the desktop tree and explorer.
     */
    HIDDEN
}
