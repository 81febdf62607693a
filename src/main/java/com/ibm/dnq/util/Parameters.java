package com.ibm.dnq.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Interface Parameters represents - as the name indicates - a set of parameters.
 * 
 * <p>This interface is an abstraction of a process' string-based parameters that
 * are usually named by a String and may consist of multiple String-based values.
 * 
 */
public interface Parameters
{
	// extract names
	
	public Iterator<String> getNames();
	
	public boolean containsName(final String name);
	
	
	// get parameter value(s)
	
	public String getValue(final String name);
	
	public String[] getValues(final String name);
	
	
	// =========================================================
	
	/**
	 * implementation of the Parameters interface for a map where the values
	 * are actually String objects or String[].
	 * 
	 */
	public static final class MapOfString implements Parameters
	{
		/**
		 * The map is kept by reference, so later changes to it show through this view.
		 */
		private final Map<String, ?> para_map;
		
		public MapOfString(final Map<String, ?> map)
		{
			this.para_map = map;
		}
		
		public final Iterator<String> getNames()
		{
			return para_map.keySet().iterator();
		}
		
		public final boolean containsName(final String name)
		{
			return para_map.containsKey(name);
		}
		
		// get parameter value(s)
		
		public final String getValue(final String name)
		{
			Object o = para_map.get(name);
			// For an array this takes the first element, so an empty array throws. An absent name
			// gives null, and any other value type throws ClassCastException.
			return (o instanceof String[])? ((String[])o)[0] : (String)o;
		}
		
		public final String[] getValues(final String name)
		{
			Object o = para_map.get(name);
			if (o instanceof String[])
			{
				return (String[])o;
			}
			else
			{
				// An absent name yields a one-element array holding null, not null or an empty
				// array.
				return new String[] { (String)o };
			}
		}
	}
	
	// ===========================================================
	
	public static final class Enum2Iter<C> implements Iterator<C>
	{
		private final Enumeration<C> enumeration;
		
		public Enum2Iter(final Enumeration<C> enumeration)
		{
			this.enumeration = enumeration;
		}
		
		public final boolean hasNext()
		{
			return enumeration.hasMoreElements();
		}
		
		public final C next()
		{
			return enumeration.nextElement();
		}
		
		public final void remove()
		{
			// An Enumeration cannot remove elements, so removal is not supported.
			throw new UnsupportedOperationException();
		}
	}
	
	// =======================================================
	
	/**
	 * utility-like methods around the Parameters concept.
	 *
	 */
	public static final class Util
	{
		// prevent instantiation
		private Util() { }
		
		public static final String dump(final Parameters params)
		{
			return dump(params, null).toString();
		}
		
		public static final StringBuilder dump(final Parameters params, 
				StringBuilder sb)
		{
			// A null builder is replaced by a fresh one, so callers must use the returned builder.
			if (sb == null)
			{
				sb = new StringBuilder(200);
			}
			
			if (params != null)
			{
				sb.append(params.getClass().getName()).
						append('@').append(params.hashCode()).
						append('\n');
						
				for(Iterator<String> names = params.getNames(); names.hasNext(); )
				{
					String name = names.next();
					sb.append(name).
							append('=');
					
					String[] values = params.getValues(name);
					// Null or empty values leave just "name=" on the line.
					if (values != null && values.length > 0)
					{
						if (values.length > 1)
						{
							// Two values a and b print as "name=[2\n\n =a\n =b\n".
							sb.append('[').append(values.length).append('\n');
							for (String value : values)
							{
								sb.append("\n =").append(value);
							}
						}
						else
						{
							sb.append(values[0]);
						}
					}
					sb.append('\n');
				}
			}
			else
			{
				// A null params still produces a marker line instead of an exception.
				sb.append(Parameters.class.getName()).
						append(":null");
			}
			
			return sb;
		}
	}

}
