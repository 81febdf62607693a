/*
 * Handles clicks on the buttons of a DnqcbSdd window. Every click first stores the window's
 * current screen position in the shared preferences. It then compares the event source by identity
 * with the print, all, refresh and exit buttons of that DnqcbSdd object: print sends the window's
 * table to a printer, all and refresh call display and hide the frame that was showing, and exit
 * ends the program.
 */
package com.ibm.dnq.sdf;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

public class DnqcbSda implements ActionListener {

    static final String cname = "DnqcbSda";
    static final String cid = "SDA ";
    static final String cvers = "1.1.0  05/06/2009";
    static final String Copyr = "\n" +
            "*\n" +
            "* Licensed materials - Property of IBM\n" +
            "* \n" +
            "* 5655-FIN\n" +
            "* 5724-D96\n" +
            "* \n" +
            "* (C) Copyright IBM Corp. 2002, 2009  All Rights Reserved.\n" +
            "* \n" +
            "* US Government Users Restricted Rights - Use, duplication\n" +
            "* or disclosure restricted by GSA ADP Schedule Contract\n" +
            "* with IBM Corp.\n";

    private DnqcbSdd sdd;

    /**
     * Keeps the window whose buttons, frame, table and queue manager name every click reads.
     */
    DnqcbSda(DnqcbSdd sdd) {

        this.sdd = sdd;
    }

    public void actionPerformed(ActionEvent e) {          //  Handle button action events

        // Captured before any branch runs, so all and refresh hide the frame that was showing at
        // click time, even if display installs another one.
        JFrame jf = sdd.jframe;
        JButton si = (JButton)e.getSource();
        Point pos = sdd.jframe.getLocation();             //  get current main frame position
        Preferences prefs = DnqcbSdd.prefs;
        // Saved on every click before the dispatch, so the position is stored even when exit ends
        // the program.
        prefs.putDouble("X", pos.getX());                 //  save main frame X position
        prefs.putDouble("Y", pos.getY());                 //  save main frame Y position

        if (si == sdd.print) {                            //  print JTable
            try {
                MessageFormat hd = new MessageFormat("DNF SDF SDI/SDO Control Messages Info from " + sdd.wmqm);
                MessageFormat ft = new MessageFormat("- Page {0} -");
                // FIT_WIDTH scales the table to the page width; the footer's {0} receives the page
                // number, e.g. "- Page 2 -". A PrinterException is only printed to standard error.
                sdd.jtable.print(JTable.PrintMode.FIT_WIDTH, hd, ft);
            }
            catch(PrinterException pe) {
                pe.printStackTrace();
            }
        }
        else if (si == sdd.all) {                   //  request display of all control messages 
            // The view settings are written before display is called, so they are in place when it
            // runs.
            DnqcbSdd.prefs.putInt("FuncS", 3);            //  View all messages
            DnqcbSdd.prefs.put("DateS", "");
            sdd.display();                                //  Fetch all SDF messages 
            jf.setVisible(false);                         //  Hide old main frame
        }
        else if (si == sdd.refresh) {
            sdd.display();
            jf.setVisible(false);
        }
        else if (si == sdd.exit) {
            jf.setVisible(false);                         //  release JFrame
            System.exit(0);
        }
    }
}
