package com.ibm.dnq.web.mer;

import java.io.Serializable;

/**
 * This class is a simple template holder for data stored as the value of a session 
 * object under the convention name ("LOOKUP_KEY").
 */
public class UserPreferences implements Serializable {

//-----------------------------------------------------------------------------
// Statics
//-----------------------------------------------------------------------------
  
private static final long serialVersionUID = 201111291011L;

/** Session attribute name under which the preferences are stored. */
public static final String LOOKUP_KEY = UserPreferences.class.getName();

//-----------------------------------------------------------------------------
// Instance data
//-----------------------------------------------------------------------------
  
protected int msgListPageSize;

/**
 * The field is 0 until set.
 */
public int getMsgListPageSize() {
  return msgListPageSize;
}

/**
 * Any int is accepted; there is no range check here.
 */
public void setMsgListPageSize(int value) {
  msgListPageSize = value;
}

//-----------------------------------------------------------------------------
// Object methods
//-----------------------------------------------------------------------------

@Override
public String toString() {
  StringBuilder sb = new StringBuilder(100);
  String cn = this.getClass().getName();
  // lastIndexOf gives -1 for a class with no package, so +1 keeps the whole name. A nested class
  // keeps its Outer$Inner form.
  cn = cn.substring(cn.lastIndexOf('.') + 1);
  sb.append(cn)
    .append('(')
    .append("msgListPageSize=").append(msgListPageSize)
    .append(')');
  return sb.toString();
}

}
