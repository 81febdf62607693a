package com.ibm.dnq.mpres;

/**
 * Flags governing the various operational modes of MessagePresentation
 *
 *
 */
public interface OperationFlags
{

	/**
	 * Is {@link #isMessageEditable()} == false ?
	 * 
	 * @return boolean
	 */
	boolean isMessageReadOnly();

	/**
	 * Is message (fields) editable ?
	 * 
	 * @return boolean
	 */
	boolean isMessageEditable();

	/**
	 * Is comment editable ?
	 * 
	 * @return boolean
	 */
	boolean isCommentEditable();

	/**
	 * Is message retypeable (i.e. must be) ? NB only if {@link #isMessageEditable()} == false
	 * 
	 * @return boolean
	 */
	boolean isMessageOnRetype();
}
