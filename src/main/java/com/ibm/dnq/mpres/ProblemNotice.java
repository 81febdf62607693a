package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocMessage;

/**
 * This interface extends {@link LocMessage} by attributes that associate a {@link LocMessage} with the content
 * represented by the {@link PresentationDOM} - or more generally presentation tree - it is processed with. Such notices
 * are used in interactive operation to attach notification of problems like missing or invalid parameters, for example,
 * to fields of interactive UI frameworks when forms get displayed.
 * 
 * 
 */
public interface ProblemNotice extends LocMessage {

	/**
	 * Get UI-specific part of "link" for a problem notice.
	 * 
	 */
	String getFieldReference();

	/**
	 * Get qualified link associated with notice.
	 * 
	 */
	String getLink();

	/**
	 * Set qualified link associated with notice.
	 * 
	 */
	void setLink(String ref);

	/**
	 * Get identification token from problem notice. This could for example be used by scripting components for
	 * associating the notice with a screen element.
	 * 
	 */
	String getIdent();

	/**
	 * Set identification token for problem notice. This could for example be used by scripting components for
	 * associating the notice with a screen element.
	 * 
	 */
	void setIdent(String ident);

	/**
	 * Returns error code for notice. This is intended to be a short indication to provide additional decisions for
	 * processing.
	 * 
	 */
	String getErrorCode();
}
