package com.ibm.dnq.maxhf.probe;

import com.ibm.dnp.nlsutil.LocException;

/**
 * Picks a value of type V from a source of type S at a configured path.
 */
public abstract class AbstractPicker<S, V>
{
  protected final Class<S> source_type;
  protected final Class<V> value_type;
  /** Path of the node the value is picked from. */
  protected String pick_path;

  protected AbstractPicker(Class<S> sourceType, Class<V> valueType)
  {
    source_type = sourceType;
    value_type = valueType;
  }

  public void setPickPath(String path)
  {
    pick_path = path;
  }

  /** The value at the pick path, or null when the source has none. */
  public abstract V pick(S source) throws LocException;
}
