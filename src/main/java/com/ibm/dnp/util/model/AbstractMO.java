package com.ibm.dnp.util.model;

import java.io.Serializable;

/**
 * Base of the model objects. A model object stands for one item of the model (an org unit, a
 * queue, a message ...) by its ID and the model object of its parent. Two model objects are
 * equal when they stand for the same item, whatever subclass carries further data.
 */
public abstract class AbstractMO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Object parent;
  private final Serializable id;

  protected AbstractMO(Object parent, Serializable id)
  {
    if (id == null) throw new NullPointerException("id");
    this.parent = parent;
    this.id = id;
  }

  /** The root class of this kind of model object (the class directly below AbstractMO). */
  private Class<?> kind()
  {
    Class<?> c = getClass();
    while (c.getSuperclass() != AbstractMO.class) c = c.getSuperclass();
    return c;
  }

  /** True if <code>mo</code> stands for the same model item as this one. */
  private boolean sameItem(AbstractMO mo)
  {
    return (mo != null) && (mo.kind() == kind()) && id.equals(mo.id)
        && ((parent == null) ? (mo.parent == null) : parent.equals(mo.parent));
  }

  @Override
  public boolean equals(Object o)
    { return (o instanceof AbstractMO) && sameItem((AbstractMO) o); }

  @Override
  public int hashCode()
    { return id.hashCode(); }

  /**
   * "&lt;class name&gt;::&lt;id&gt;", then what the subclass adds in {@link #toString(StringBuilder)};
   * a parent follows after '/' (OU of a queue, queue of a message).
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(100);
    sb.append(getClass().getName()).append("::").append(id);
    if (parent instanceof AbstractMO) sb.append(" in ").append(((AbstractMO) parent).id);
    toString(sb);
    return sb.toString();
  }

  /** Lets a subclass append its own data to the text of {@link #toString()}. */
  protected void toString(StringBuilder sb)
  {
  }
}
