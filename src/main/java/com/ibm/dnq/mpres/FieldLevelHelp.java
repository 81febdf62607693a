package com.ibm.dnq.mpres;

import java.util.HashMap;

/**
 * Clones are shallow: Object.clone copies field references, so a clone shares the syntaxLabels map
 * with its original. An addSyntax on either one is visible in both.
 */
public class FieldLevelHelp implements Cloneable {

	private static final String				COPYRIGHT				= "";

	private String								sectionTitle;
	private String								panelName;
	private String								description;
	private String								label;


	/**
	 * @return the panelName
	 */
	public String getPanelName()
	{
		return this.panelName;
	}


	/**
	 * @param panelName
	 *            the panelName to set
	 */
	public void setPanelName(String panelName)
	{
		this.panelName = panelName;
	}


	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return this.description;
	}


	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}


	/**
	 * @param syntax
	 * @return the label registered for the syntax
	 * @see java.util.HashMap#get(java.lang.Object)
	 */
	public String getLabel(String syntax)
	{
		return this.syntaxLabels.get(syntax);
	}


	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}


	public void addSyntax(String syntax)
	{
		// Stores the label pending from setLabel under this syntax and then clears it. A second
		// addSyntax without a new setLabel therefore maps that syntax to null.
		this.syntaxLabels.put(syntax, this.label);
		this.label = null;
	}

	private HashMap<String, String>	syntaxLabels			= new HashMap<String, String>();


	/**
	 * @return the sectionTitle
	 */
	public String getSectionTitle()
	{
		return this.sectionTitle;
	}


	/**
	 * @param sectionTitle
	 *            the sectionTitle to set
	 */
	public void setSectionTitle(String sectionTitle)
	{
		// Replacing an existing title with another non-null title drops the description. Setting
		// the first title, or clearing the title, keeps it.
		if (this.sectionTitle != null && sectionTitle != null)
		{
			this.description = null;
		}
		this.sectionTitle = sectionTitle;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public FieldLevelHelp clone()
	{
		FieldLevelHelp klon = null;
		try
		{
			klon = (FieldLevelHelp) super.clone();
		} catch (CloneNotSupportedException e)
		{
			// Cannot happen because the class implements Cloneable. If it did, the method would
			// return null.
			e.printStackTrace();
		}
		return klon;
	}
}
