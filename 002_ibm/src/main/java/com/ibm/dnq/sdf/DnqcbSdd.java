/*
 * Shows control messages, fetched through a DnqcbSds built from the given DnqcbSdf, in a Swing
 * table window with Print, All, Refresh and Exit buttons. The constructor copies settings and
 * opens the per-user preferences node for the package. run lists the configured control queues and
 * then calls display. display asks sds for the rows and header, using a function and date subset
 * read from preferences, and places and sizes the frame from preferences and the row count. The
 * buttons share one action listener and the table gets a mouse listener; both are built with this
 * object, so they can reach its public frame, table and buttons.
 */
package com.ibm.dnq.sdf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class DnqcbSdd
{
//***************************************************************************
//****************         Start of DnqcbSdd Class          *****************
//***************************************************************************

  static final String cname = "DnqcbSdd"; // class name
  static final String cid = "SDD ";       // message prefix
  static final String cvers = "1.1.0  05/06/2009";  // version 
  
//*******************************************************************
//* Display Utility Processing
//*******************************************************************

  static final String Copyr = "\n*\n* Licensed materials - Property of Example Vendor\n* \n* 5655-FIN\n* 5724-D96\n* \n* (C) Copyright Example Vendor 2002, 2009  All Rights Reserved.\n* \n* US Government Users Restricted Rights - Use, duplication\n* or disclosure restricted by GSA ADP Schedule Contract\n* with Example Vendor.\n";

  /**
   * Preference keys for the window position and for the function and date subset passed to
   * getCtrlMsgs.
   */
  static final String P_X = "X";
  static final String P_Y = "Y";
  static final String P_SF= "FuncS";
  static final String P_SD= "DateS";
  /**
   * Static, so the node set by the most recently constructed instance is the one every instance
   * reads.
   */
  static java.util.prefs.Preferences prefs = null;
  
  int    verb=1;
  
  com.ibm.dnq.sdf.DnqcbSdf     sdf = null;
  com.ibm.dnq.sdf.DnqcbSdd     sdd = null;
  com.ibm.dnq.sdf.DnqcbSds     sds = null;
  
  String wmqm  = null;      // Queue Manager
  String ctlqn = null;      // Control q
  /**
   * Default window position, used when the preferences hold no stored position.
   */
  double pos_x = 40.0; // X position of window
  double pos_y = 100.0; // Y position of window
  
  public JButton  print,all,refresh,exit;
  public JFrame   jframe;
  public JTable   jtable;
  
  public int sr=-1,sc=-1;

//*******************************************************************
//* Constructor
//*******************************************************************

  public DnqcbSdd (com.ibm.dnq.sdf.DnqcbSdf  sdf) {
    this.sds = new com.ibm.dnq.sdf.DnqcbSds (sdf);
    this.sdf = sdf;
    this.sdd = this;
    this.verb = sdf.verb;
    this.wmqm  = sdf.wmqm;
    this.ctlqn = sdf.ctlqn;
    
    if (this.verb >= 1) {
    StringBuffer  s = new StringBuffer (512);
    s.append("\n----------------------------------------------------------------------------");
    s.append("\n| DNQ MM SD Display Utility     1.1.1  11/03/2009     Display Control Info |");
    s.append("\n----------------------------------------------------------------------------");
    System.out.println(s.toString());
    }
    
    prefs = java.util.prefs.Preferences.userNodeForPackage (this.getClass());
    if (this.verb >= 0)
    System.out.println ("\n"+"SDD "+prefs);
  }

  public int run () {
    int rc=0;
    
    if (this.verb >= 1)
    System.out.print ("\n"+"SDD Display SDF control queue process starts, verbose level is "+this.verb);

    if (this.verb >= 0) {
    System.out.println ("\n"+"SDD Display info from the control msgs in the following control queues:");
    // Exactly eight slots of sdf.ctlqa are inspected, and only the non-null ones are printed,
    // numbered from 1.
    for (int i=0; i<8; i++)
      if (sdf.ctlqa[i] != null)
      System.out.println ("SDD Control Queue "+(i+1)+": "+sdf.ctlqa[i]);
    }
    
    // display returns once the frame is visible, so run returns 0 while the window stays open.
    display(); 
    
    return rc;
  }

  public void display () {
    // The subset selection comes from preferences, with function subset 3 when none is stored.
    int sf = prefs.getInt(P_SF, 3); String  sd = prefs.get(P_SD, ""); 
    Vector            data = sds.getCtrlMsgs (sf, sd);
    Vector            header = sds.getCtrlHdr ();
    String            top= "DNQ MM SDI/SDO Control Messages Info from "+this.wmqm;
    String            ttt= "Press to print the table, this takes a moment, be patient ... ";
    String            att= "Press to reset the list info subsets and display all available info";
    String            rtt= "Press to refresh the window content (same list info subset)";
    String            xtt= "Press to exit from the application ";

    // The width is 62 times the font size, or 1240 pixels; dp is the height and stays 120 if the
    // read fails.
    int               fsz=20, wd= fsz*62, dp=120;
    DnqcbSda       al=new DnqcbSda   (this);
    DnqcbSdm       ml=new DnqcbSdm   (this);
    Font              font;
    
    // A null result means the read failed, so an empty table is shown under an error title.
    if (data == null) {
      data = new Vector();
      top= "Read control queue "+this.wmqm+"("+this.ctlqn+") failed"; 
    }
    else {
      dp = data.size();
      if (dp == 0) {
      top= "Control queue "+this.wmqm+"("+this.ctlqn+") is empty"; 
      }
      // The height grows by 26 pixels per row up to 30 rows; for example, 10 rows give 120 + 260 =
      // 380. More than 30 rows use a fixed 900 and rely on the scroll pane, and an empty queue
      // keeps 120.
      if (dp > 30)
      dp = 900;
      else
      dp = 120 + dp*26;
    }
    
    font = new Font ("Arial",Font.PLAIN,fsz);
    
    this.jframe = new JFrame (top);
    this.jframe.setSize (wd, dp);
    
    this.pos_x= prefs.getDouble (P_X, this.pos_x); // x position of window
    this.pos_y= prefs.getDouble (P_Y, this.pos_y); // y position of window
    
    this.jframe.setLocation ((int)this.pos_x,(int)this.pos_y);
    // Closing the window ends the whole JVM.
    this.jframe.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);

    jtable = new JTable (data,header);
    this.jtable.setGridColor(new Color(0, 0, 255));
    // A row height of 25 leaves room for the 20-point font.
    this.jtable.setRowHeight(fsz+5);
    this.jtable.setFont(new Font("Arial",Font.PLAIN,fsz));

    JTableHeader hdr= this.jtable.getTableHeader();
    hdr.setFont   (font);
    
    this.jtable.addMouseListener (ml);

    JScrollPane     jscroll = new JScrollPane (this.jtable);
    JPanel          jpanel  = new JPanel ();
    this.print  = new JButton ("   Print   "); 
    this.print.setFont (font);
    this.print.addActionListener (al);
    this.print.setToolTipText (ttt);
    this.all    = new JButton ("    All    "); 
    this.all.setFont (font);
    this.all.addActionListener (al);
    this.all.setToolTipText (att);
    this.refresh= new JButton ("  Refresh  "); 
    this.refresh.setFont (font);
    this.refresh.addActionListener (al);
    this.refresh.setToolTipText (rtt);
    this.exit   = new JButton ("    Exit   "); 
    this.exit.setFont (font);
    this.exit.addActionListener (al);
    this.exit.setToolTipText (xtt);

    
    jpanel.add (this.print);
    jpanel.add (this.all);
    jpanel.add (this.refresh);
    jpanel.add (this.exit);
    
    this.jframe.getContentPane().add (jscroll, BorderLayout.CENTER);
    this.jframe.getContentPane().add (jpanel, BorderLayout.SOUTH);
    this.jframe.setVisible (true);
  }
}
