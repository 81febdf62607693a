package com.ibm.dnp.jab.common;

/**
 * A command for the command dispatcher; it is sent as its SimpleMessageData.
 */
public class CommandData extends SimpleMessageData
{
}
