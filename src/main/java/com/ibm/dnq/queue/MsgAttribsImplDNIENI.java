package com.ibm.dnq.queue;

/** Implementation of the DSA message service interface <i>MsgAttribsDNIENI</i>.
 * All attributes are set at construction time.
 * No validation/check of the values is performed.
 */
public class MsgAttribsImplDNIENI implements MsgAttribsDNIENI
{
	// fields ----------------------------------------------------------------

	protected String           caseID;
	protected String           caseCreator;


	// constructors ----------------------------------------------------------

	/** Constructor setting all attributes to {@code null}.
	 */
	public MsgAttribsImplDNIENI()
	{
		// nothing to do
	}

	/** Constructor setting both attributes to the given values.
	 */
	public MsgAttribsImplDNIENI
		(String  caseID,
		 String  caseCreator)
	{
		this.caseID       = caseID;
		this.caseCreator  = caseCreator;
	}


	// interface MsgAttribsDNIENI --------------------------------------------

	public String getCaseID()
	{
		return caseID;
	}

	public String getCaseCreator()
	{
		return caseCreator;
	}

}
