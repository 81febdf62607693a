/*
 * Keeps four lists named SDV, HDV, IDV and CSV, the first three holding byte buffers and the last
 * code-page ids, each filled by its addTo method and read back by index through its getFrom
 * method, plus two string-keyed counters created on first use. Byte data is wrapped rather than
 * copied, so a getter returns the very array that was added. The HDV, IDV and CSV getters return a
 * fallback for an index past the end, while getFromSDV relies on the ArrayList bounds check.
 */
package com.ibm.dnq.sdf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

// ***************************************************************************
// *                                                                         *
// * Name:  DnqcbSdv                                                         *
// *                                                                         *
// ***************************************************************************
public class DnqcbSdv
{
	final static String cname = "DnqcbSdv";
	final static String cid = "SDV ";
	final static String cvers = "1.1.0  10/01/2009";
	final static String Copyr = "\n"
			+ "*\n"
			+ "* Licensed materials - Property of Example Corp\n"
			+ "* \n"
			+ "* 5655-FIN\n"
			+ "* 5724-D96\n"
			+ "* \n"
			+ "* (C) Copyright Example Corp. 2002, 2009  All Rights Reserved.\n"
			+ "* \n" + "* US Government Users Restricted Rights - Use, duplication\n"
			+ "* or disclosure restricted by GSA ADP Schedule Contract\n"
			+ "* with Example Corp.\n";

	//Queue Name Strings
	final static String qsn1    = "FIN APDUs (mt)" ;
    final static String qsn2    = "MTXML msgs (mx)" ;
    final static String qsn3    = "INVALID msgs (inv)" ;
    final static String qsn4    = "EMPTY msgs (void)" ;

	private DnqcbSdf sdf = null;
	private int verb = 1;
	/**
	 * Last code-page id returned by getFromCSV, starting at 850; it is the answer for any index
	 * past the end of CSV.
	 */
	private int dccsid = 850;
	private ArrayList SDV = null;
	private ArrayList HDV = null;
	private ArrayList IDV = null;
	private ArrayList CSV = null;
	private Hashtable<String,Integer> OUT = null ; //output unit object counts
	private Hashtable<String,Integer> QST = null ; //queue stats

	//number of entries added to SDV
	public int sdvsz = 0;
	//total length of the data added to SDV
	public int sdvbc = 0;

	/**
	 * cnt only sets the initial capacity of the four lists.
	 */
	public DnqcbSdv(DnqcbSdf sdf, int cnt)
	{
		this.sdf = sdf;
		SDV = new ArrayList(cnt);
		HDV = new ArrayList(cnt);
		IDV = new ArrayList(cnt);
		CSV = new ArrayList(cnt);
	}

	public int size()
	{
		// Reports the SDV count when SDV holds anything, otherwise the IDV count; for example 0
		// SDV entries and 3 IDV entries give 3.
		if (SDV.size() > 0)
			return SDV.size();
		return IDV.size();
	}

	public int getSdvSize()
	{
		return SDV.size();
	}

	public int getSdvBc()
	{
		return sdvbc;
	}

	public int getIdvSize()
	{
		return IDV.size();
	}

	public void addToSDV(final String cs)
	{
		// The bytes use the platform default charset, and sdvbc adds their byte count. That
		// count exceeds the char count when the charset encodes some chars in several bytes.
		SDV.add(ByteBuffer.wrap(cs.getBytes()));
		sdvsz++;
		sdvbc += cs.getBytes().length;
	}

	public void addToSDV(final char[] ca)
	{
		final String cs = new String(ca);
		SDV.add(ByteBuffer.wrap(cs.getBytes()));
		sdvsz++;
		sdvbc += cs.getBytes().length;
	}

	public void addToSDV(final byte[] ba)
	{
		SDV.add(ByteBuffer.wrap(ba));
		sdvsz++;
		// The array is shared rather than copied, and its full length is added to sdvbc.
		sdvbc += ba.length;
	}

	public void addToHDV(final char[] ca)
	{
		// Null input is ignored for HDV, while the SDV and IDV adders have no such check.
		if (ca == null)
			return;
		final String cs = new String(ca);
		HDV.add(ByteBuffer.wrap(cs.getBytes()));
	}

	public void addToHDV(final byte[] ba)
	{
		if (ba == null)
			return;
		HDV.add(ByteBuffer.wrap(ba));
	}

	public void addToIDV(final byte[] ba)
	{
		IDV.add(ByteBuffer.wrap(ba));
	}

	public void addToCSV(final int csid)
	{
		CSV.add(csid);
	}

	public byte[] getFromSDV(final int i)
	{
		// An index outside SDV throws IndexOutOfBoundsException from ArrayList.get, unlike the HDV
		// and IDV getters, which return null.
		return (((ByteBuffer) SDV.get(i)).array());
	}

	public byte[] getFromHDV(final int i)
	{
		if (HDV.size() == 0)
			return (null);
		if (HDV.size() <= i)
			return (null);
		return (((ByteBuffer) HDV.get(i)).array());
	}

	public byte[] getFromIDV(final int i)
	{
		if (IDV.size() == 0)
			return (null);
		if (IDV.size() <= i)
			return (null);
		return (((ByteBuffer) IDV.get(i)).array());
	}

	public int getFromCSV(final int i)
	{
		// With CSV holding [1047, 37], i=1 returns 37 and stores it in dccsid, so a later i=5
		// returns 37 again; an empty CSV returns 0 without touching dccsid.
		if (CSV.size() == 0)
			return 0;
		if (CSV.size() <= i)
			return dccsid;
		dccsid = (Integer) CSV.get(i);
		return dccsid;
	}

	//------------- Output Unit queue functions 
	public int oneMoreOU(String ou)
	{

		Integer n ;

		if (OUT == null)
			OUT = new Hashtable<String,Integer>() ;
		// Each name starts at 1 on its first call, and the new count is returned.
		n = OUT.get(ou) ;
		if (n == null)
			n = 1 ;
		else
			n = n.intValue() + 1 ;
		OUT.put(ou,n) ;

		return n ;

	}

	public String getOUcountList()
	{

		if (OUT == null)
			return null ;
		// Hashtable.toString gives text like "{a=2, b=1}"; cutting the first and last char leaves
		// "a=2, b=1", in hash order, not insertion order.
		String ret = OUT.toString() ;
		return ret.substring(1,ret.length()-1) ;

	}

	//------------- queue statistic functions 
	public int oneMoreQss(int st)
	{

		String sn = "" ;
		Integer n ;

		if (QST == null)
			QST = new Hashtable<String,Integer>() ;
        // st values 1 to 4 select one of the four queue names; any other value leaves sn at its
        // initial value and is counted under that key.
        if (st == 1)
			sn = qsn1 ;
        else if (st == 2)
			sn = qsn2 ;
        else if (st == 3)
			sn = qsn3 ;
        else if (st == 4)
			sn = qsn4 ;
		n = QST.get(sn) ;
		if (n == null)
			n = 1 ;
		else
			n = n.intValue() + 1 ;
		QST.put(sn,n) ;

		return n ;

	}

	public String getQssCountList()
	{

		if (QST == null)
			return null ;
		// Same brace stripping as getOUcountList, and null until oneMoreQss has run at least once.
		String ret = QST.toString() ;
		return ret.substring(1,ret.length()-1) ;

	}

}
