package com.ibm.dnq.web.quemsg;

/**
 * Message List Constants.
 */
public interface MLConstants
{
    /**
     * NLS Component Description.
     */

    static final String COPYRIGHT = ""; //$NON-NLS-1$

    /*****************************************************************************/
    /*                                                                           */
    /*                        REQUEST VARIABLE/PARAMETER NAMES                   */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * HTML request variable for the session state.
     * This key is used to put the session state (a {@link MLState} object)
     * into the request.
     */
    static final String VAR_ML_STATE = "mlstate"; //$NON-NLS-1$

    /**
     * HTML request variable for the action.
     * This key is used to put the action (a {@link MLAction} object)
     * into the request.
     */
    static final String VAR_ML_ACTION = "mlaction"; //$NON-NLS-1$

}
