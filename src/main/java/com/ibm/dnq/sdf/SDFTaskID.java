package com.ibm.dnq.sdf;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * This class is responsible for approximating a unique identifier for the task id.
 * 
 * <p>The current approach will be a date-stamp of the current time, formatted to the second.
 * </p>
 * 
 */
public class SDFTaskID {
	
	/**
	 * String representation of date
	 */
	private String taskID;
	
	/**
	 * Date format definitions
	 */
	private DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public SDFTaskID()
	{
		// Formatted to the second in the default time zone, so two IDs created within the same
		// second are equal.
		long iMillis = System.currentTimeMillis();
		taskID = dfm.format(iMillis);
	}
	
	public SDFTaskID(String strTaskID)
	{
		taskID = strTaskID;
	}
	
	/**
	 * Provide the current ID. This is supposed to be generated once and only once per execution.
	 * @return
	 */
	public String getCurrentID() {
		return  taskID ;
	}
}
