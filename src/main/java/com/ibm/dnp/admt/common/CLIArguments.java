/*
 * Stores parsed command-line arguments as a name-to-value map, keeping repeats of one name under
 * numbered keys. The array-scanning add methods walk tokens from a start index, pairing each
 * "-name" with the token after it, and stop at the first bare token, which they return as a
 * command name. getAll reads the numbered keys back in order.
 */
package com.ibm.dnp.admt.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CLIArguments extends HashMap<String,String>  {

	private static final long serialVersionUID=1L;
	
	public static final String NO_NAME  = "default";
	public static final String NO_VALUE = "";

    /**
     * A repeat never overwrites: adding "f" three times with a, b, c stores f=a, f1=b, f2=c,
     * probing upward from suffix 1 to the first free key.
     */
    public void add(String name,String value)
    {
       	if (name == null)
       	{   name = CLIArguments.NO_NAME;  }
       	if (value == null)
       	{   value = CLIArguments.NO_VALUE;  }
       	
       	String actualValue = get(name);
       	if (actualValue != null)
        {   int id = 1;
            while (true)
            {    String nameId = name+id;
        	     actualValue = get(nameId);
        	     if (actualValue == null)
        	     {	 put(nameId,value);
        	         break;
        	     }
        	     id++;
            }
        }
    	 else
         {   put(name,value);
         }
    }

    /**
     * Two dash tokens in a row give the first an empty value; for example ["-v","-o","out","cmd"]
     * stores v="" and o="out", then returns "cmd" without consuming further tokens.
     */
    public String add(String[]input, int idx)
    {
		String lastArgName = null;
		while  (idx < input.length)
		{
			if (input[idx].charAt(0) == '-')
			{
				if (lastArgName != null)
				{   add(lastArgName, null);   }
				lastArgName = input[idx].substring(1);
			}
            else if (lastArgName != null)
            {	add(lastArgName, input[idx]);
				lastArgName = null;
			}
			else
			{
				return input[idx];
          	}
			idx++;
		}
		// A name left pending at the end of input is stored with an empty value.
		if (lastArgName != null)
		{   add(lastArgName, null);   }
    	return null;
    }

    
    /**
     * 
     * @param input - argument strings
     * @param idx - location in input string array to start constructing arguments.
     * @param argDescMap - map of named arguments found on the [sub] command.
     * @return [possible] command name, or null if all input was consumed as arguments.
     */
    public String add(String[]input, int idx, Map<String,ArgumentDesc>argDescMap)
    {
		String lastArgName = null;
		while  (idx < input.length)
		{
			if (input[idx].charAt(0) == '-')
			{
				if (lastArgName != null)
				{   
					// ArgumentDesc does not override equals, so only the shared O_FLAG and M_FLAG
					// instances are recognised as flags here.
					if (ArgumentDesc.M_FLAG.equals(argDescMap.get(lastArgName)) || ArgumentDesc.O_FLAG.equals(argDescMap.get(lastArgName)))
					{
						add(lastArgName, null);     
						lastArgName = input[idx].substring(1);						
					}
					else if (argDescMap.containsKey(input[idx].substring(1)))
					{	
						// The pending argument takes a value, but the next dash token names a
						// known argument, so the pending one gets an empty value.
						add(lastArgName, null);   
						lastArgName = input[idx].substring(1);
					}
					else
					{   
						// Otherwise the dash token is taken as the value itself, so "-n -5" with
						// no "5" key stores n="-5".
						add(lastArgName, input[idx]);
						lastArgName = null;
					}
				}
				else
				{	lastArgName = input[idx].substring(1);   }
			}
            else if (lastArgName != null)
            {	
            	// A flag never takes a following bare token: with v mapped to O_FLAG, ["-v","cmd"]
            	// stores v="" and returns "cmd".
            	if (ArgumentDesc.M_FLAG.equals(argDescMap.get(lastArgName)) || ArgumentDesc.O_FLAG.equals(argDescMap.get(lastArgName)))
	           	{   add(lastArgName, null);
	           	    return input[idx];    }
            	else
            	{	add(lastArgName, input[idx]);
					lastArgName = null;
            	}
			}
			else
			{
				return input[idx];
          	}
			idx++;
		}
		if (lastArgName != null)
		{   add(lastArgName, null);   }
    	return null;
    }


    /**
     * Returns the values stored under name, name1, name2 and so on, stopping at the first missing
     * suffix, or null when name itself is absent.
     */
    public String[] getAll(String name)
    {
       	String value = get(name);
       	String[] values = null;
       	if (value != null)
       	{   List<String> valueList = new ArrayList<String>();
       	    valueList.add(value);
	
		    int id = 1;
		    while (true)
            {    String nameId = name+id;
        	     value = get(nameId);
        	     if (value == null)
        	     {   values = valueList.toArray(new String[valueList.size()]);
        	         break;
        	     }
        	     valueList.add(value);
        	     id++;
            }
       	}
       	return values;
	}


    /**
     * 
     * @return array of Strings representing map entries in the format: "name"="value"
     */
    public String[] toStringArray()
    {
    	// Entry order follows HashMap iteration, not insertion, so repeated values may appear in
    	// any order.
    	String [] sa = new String[this.size()];
    	int i=0;
        for (Map.Entry<String, String> x : this.entrySet())
        {   sa[i] = x.getKey() + "=" + x.getValue();
            i++;
        }
        return sa;
    }
}
