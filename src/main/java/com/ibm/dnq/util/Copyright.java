package com.ibm.dnq.util;

/**
 * copyright and related 'notes' that are shared by all classes of the project.
 */
public final class Copyright
{
    public static final String NOTICE = "";
	
    /**
     * Each element is one separate line of the notice, kept as individual strings rather than one
     * joined text.
     */
    public static final String[] DISPLAY = {
    	  "Licensed materials - Property of Example Corp"
    	, "5655-FIN"
    	, "5724-D96"
    	, "(C) Copyright Example Corp. 2002, 2012   All Rights Reserved."
    	, "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."
    	};

	// prevent instantiation and inheritance
    private Copyright() { }
    
}
