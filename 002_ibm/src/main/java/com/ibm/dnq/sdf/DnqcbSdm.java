/*
 * Handles mouse clicks in the DnqcbSdd table window. A click stores the window position and a
 * function and date filter in the shared Preferences, then redisplays the data and hides the
 * window.
 */
package com.ibm.dnq.sdf;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.event.MouseInputAdapter;

public class DnqcbSdm extends MouseInputAdapter {
  //
  static final String cname = "DnqcbSdm"; 
  static final String cid   = "SDM ";
  static final String cvers = "1.1.1  10/27/2009";
  static final String Copyr = "\n*\n* Licensed materials - Property of Examplesoft\n"
      + "* \n* 5655-FIN\n* 5724-D96\n* \n* (C) Copyright Examplesoft Ltd. 2002, 2009  All Rights Reserved.\n"
      + "* \n* US Government Users Restricted Rights - Use, duplication\n"
      + "* or disclosure restricted by GSA ADP Schedule Contract\n"
      + "* with Examplesoft Ltd.\n";
  //
  private DnqcbSdd d;
  //
  DnqcbSdm(DnqcbSdd dd) {
    d = dd;
  }
  //
  @Override
  public void mouseClicked(MouseEvent me) {
    String fnc = "";
    String dtm = "";
    int sf;
    JFrame jf = d.jframe;
    int sr = d.jtable.getSelectedRow();
    int sc = d.jtable.getSelectedColumn();
    Point pos = d.jframe.getLocation();             // remember window position
    Preferences prefs = DnqcbSdd.prefs;
    prefs.putDouble("X", pos.getX());
    prefs.putDouble("Y", pos.getY());
    // getSelectedRow returns -1 when no row is selected, so fnc and dtm stay empty.
    if (sr >= 0) {
      fnc = (String)d.jtable.getValueAt(sr,0);
      dtm = (String)d.jtable.getValueAt(sr,3);
    }
    // The stored FuncS value (3 if absent) is kept unless column 0 was clicked. There it becomes 2
    // when the row's function text starts with 'E', and 1 otherwise.
    sf = prefs.getInt("FuncS", 3);
    if (sc == 0 && fnc.charAt(0) == 'E') { sf = 2; }
    else if (sc == 0) { sf = 1; }
    String sd = prefs.get("DateS", "");
    // A click in column 3 takes the first ten characters of that cell as the new select date.
    if (sc == 3) sd = dtm.substring(0,10);           // set select date
    // Both filter values are written before d.display() is called.
    prefs.putInt("FuncS", sf);
    prefs.put   ("DateS", sd);
    // then display data in the new function
    d.display();
    jf.setVisible(false);                       // hide command window
  
  }
}
