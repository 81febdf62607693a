/*
 * Declares a fixed set of message codes, each tied to one resource bundle and loaded through this
 * class's own class loader, and pairs every code with a message constant that wraps it under its
 * field name.
 */
package com.ibm.dnq.util.mear;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Message codes and constants for ER utility and debug messages.
 */
public final class ERUtilMessages {

	private static final String COPYRIGHT = 
    "\n"  //$NON-NLS-1$
    +" Licensed materials - Property of Example Corp\n" //$NON-NLS-1$
    +"\n" //$NON-NLS-1$
    +" 5655-FIN\n" //$NON-NLS-1$
    +" 5724-D96\n" //$NON-NLS-1$
    +"\n" //$NON-NLS-1$
    +" © Copyright Example Corp. 2002, 2009  All Rights Reserved.\n" //$NON-NLS-1$
    +"\n" //$NON-NLS-1$
    +" US Government Users Restricted Rights - Use, duplication\n" //$NON-NLS-1$
    +" or disclosure restricted by GSA ADP Schedule Contract\n" //$NON-NLS-1$
    +" with Example Corp.\n"; //$NON-NLS-1$

    /**
     * Every code below passes this same bundle name, so moving or renaming the bundle resource
     * means changing only this string.
     */
    public static final String BUNDLE_NAME = "com.ibm.dnq.util.mear.nls.ERUtilMessages"; //$NON-NLS-1$

    /**
     * Static fields initialize in textual order, so this must stay above the codes; moved below
     * them, the codes would receive a null loader.
     */
    private static final ClassLoader CLASS_LOADER = ERUtilMessages.class.getClassLoader();

    /**
     * The private constructor and final class leave only the static fields for use.
     */
    private ERUtilMessages(){
    }

    /**
     * Each code passes its identifier twice: first on its own, then again after the bundle name.
     */
    public static final MessageCode DNQE1100I = new MessageCode("DNQE1100I", //$NON-NLS-1$
            BUNDLE_NAME, "DNQE1100I",CLASS_LOADER,false,null); //$NON-NLS-1$ 
    /**
     * Each constant wraps the code just above it with a null second argument and its own field
     * name as a string.
     */
    public static final MessageConst INFO_1 = new MessageConst(DNQE1100I,null,"INFO_1"); //$NON-NLS-1$ 
    public static final MessageCode DNQE1101E = new MessageCode("DNQE1101E", //$NON-NLS-1$
            BUNDLE_NAME, "DNQE1101E",CLASS_LOADER,false,null); //$NON-NLS-1$ 
    public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQE1101E,null,"UNKNOWN_ERROR_1"); //$NON-NLS-1$        
    public static final MessageCode DNQE1102E = new MessageCode("DNQE1102E", //$NON-NLS-1$
            BUNDLE_NAME, "DNQE1102E",CLASS_LOADER,false,null); //$NON-NLS-1$ 
    public static final MessageConst SERVICE_INITIALIZATION_FAILED_1 = new MessageConst(DNQE1102E,null,"SERVICE_INITIALIZATION_FAILED_1"); //$NON-NLS-1$                
    public static final MessageCode DNQE1103I = new MessageCode("DNQE1103I", //$NON-NLS-1$
            BUNDLE_NAME, "DNQE1103I",CLASS_LOADER,false,null); //$NON-NLS-1$ 
    public static final MessageConst MESSAGE_CREATED_1 = new MessageConst(DNQE1103I,null,"MESSAGE_CREATED_1"); //$NON-NLS-1$ 
    public static final MessageCode DNQE1104I = new MessageCode("DNQE1104I", //$NON-NLS-1$
            BUNDLE_NAME, "DNQE1104I",CLASS_LOADER,false,null); //$NON-NLS-1$ 
    public static final MessageConst NEW_DRAFT_CREATED_1 = new MessageConst(DNQE1104I,null,"NEW_DRAFT_CREATED_1"); //$NON-NLS-1$ 
    public static final MessageCode DNQE1105I = new MessageCode("DNQE1105I", //$NON-NLS-1$
            BUNDLE_NAME, "DNQE1105I",CLASS_LOADER,false,null); //$NON-NLS-1$ 
    /**
     * New pairs follow the same pattern and stay below CLASS_LOADER.
     */
    public static final MessageConst TEMPLATE_CREATED_1 = new MessageConst(DNQE1105I,null,"TEMPLATE_CREATED_1"); //$NON-NLS-1$ 

		
}
