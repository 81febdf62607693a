/*
 * Immutable queue identifier made of a name, a type and a purpose, none of them null. toStringID
 * joins purpose code, type code and name into one string, and fromStringID parses that string back
 * using the code lookups of QueuePurpose and QueueType. Equality compares the three parts with any
 * QueueID implementation.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link QueueID}. */
public class QueueIdentifier implements QueueID
{
  private static final long serialVersionUID = 1L;

  private final String name;
  private final QueueType type;
  private final QueuePurpose purpose;

  public QueueIdentifier(String name, QueueType type, QueuePurpose purpose)
  {
    if (name == null) throw new NullPointerException("name");
    if (type == null) throw new NullPointerException("type");
    if (purpose == null) throw new NullPointerException("purpose");
    this.name = name;
    this.type = type;
    this.purpose = purpose;
  }

  @Override
  public final String getName()
    { return name; }

  @Override
  public final QueueType getType()
    { return type; }

  @Override
  public final QueuePurpose getPurpose()
    { return purpose; }

  @Override
  public final String toStringID()
    { return new StringBuilder(name.length() + 2).append(purpose.getPurpose()).append(type.getTypeChar()).append(name).toString(); }

  /**
   * Reads the form written by {@link #toStringID()}.
   * @throws IllegalArgumentException if <code>sid</code> is not such a form
   */
  public static QueueIdentifier fromStringID(String sid)
  {
    // Strings shorter than three characters are refused, so the name part is never empty; an
    // unknown purpose code also yields null here.
    QueuePurpose qp = (sid == null || sid.length() < 3) ? null : QueuePurpose.get(sid.charAt(0));
    QueueType qt = (qp == null) ? null : QueueType.get(sid.charAt(1));
    // A null type stands for every earlier failure; for "EMQ1" the parts are EDIT, MAIN and name
    // "Q1", and any '/' in the string is rejected.
    if (qt == null || sid.indexOf('/') >= 0) throw new IllegalArgumentException("invalid queue ID: '" + sid + "'");
    return new QueueIdentifier(sid.substring(2), qt, qp);
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof QueueID)) return false;
    QueueID q = (QueueID) o;
    return name.equals(q.getName()) && type == q.getType() && purpose == q.getPurpose();
  }

  /**
   * Leaves the purpose out, so ids differing only in purpose share a hash, while equal ids still
   * hash alike.
   */
  @Override
  public int hashCode()
    { return name.hashCode() * 31 + type.hashCode(); }

  @Override
  public String toString()
    { return toStringID(); }
}
