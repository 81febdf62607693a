package com.ibm.dnq.sdf;

public class DnqcbXml
{
    static final String
        cname = "DnqcbXml",
        cid   = "XML ",
        cvers = "1.1.0  10/07/2009",
        Copyr =
            "\n"+
            "*\n"+
            "* Licensed materials - Property of Example Vendor\n"+
            "* \n"+
            "* 5655-FIN\n"+
            "* 5724-D96\n"+
            "* \n"+
            "* (C) Copyright Example Vendor 2002, 2009  All Rights Reserved.\n"+
            "* \n"+
            "* US Government Users Restricted Rights - Use, duplication\n"+
            "* or disclosure restricted by GSA ADP Schedule Contract\n"+
            "* with Example Vendor.\n";

    protected String xmlStr = null;

    private String ind = null;

    private StringBuffer osb = null;

    // Assumes that caller has packaged the XML input into a well-formed XML
    // string.  Does not check for this.
    // Does not do any special processing for CDATA statements.
    // Tags must start with "<" and must end with "/>" or ">".

    public DnqcbXml ()
    {
        xmlStr = null;
    }  // Constructor

    public DnqcbXml (String xml)
    {
        xmlStr = xml;
    }  // Constructor

    public void setText (String xml)
    {
        xmlStr = xml;
    }  // setText

    public int locate (String tag)
    {
        return locate (tag, 0);
    }  // locate

    public int locate (String tag, int at)
    // Locates tag, searching from index at
    // Creates tag with the "<" prefix.
    // Checks that the tag is not just a part of a longer element label.
    {
        int ret = -2;

        if (at==-1)
            return -1;

        if (xmlStr==null)
            return -1;

        if (at >= xmlStr.length())
            return -1;

        // ret stays at -2 while a partial match is being skipped; -1 means not found, and 0 or
        // more is a real match.
        while (ret < -1)
       {
            ret = xmlStr.indexOf("<"+tag, at);
            if (ret == -1)
                break;
            // The character just after "<"+tag must be '>', '/' or a space, so that searching for
            // "name" does not stop at "<names>". With tag "a" found at 5, it checks index 7.
            if ((xmlStr.charAt (ret+tag.length()+1) == '>') ||
                (xmlStr.charAt (ret+tag.length()+1) == '/') ||
                (xmlStr.charAt (ret+tag.length()+1) == ' ') )
                break;
            at = ret+1;  // keep searching after this partial match
            ret = -2;
        }  // while

        return ret;
    }  // locate

    public int locateEnd (String tag, int at)
    // Locates end tag, searching from index at
    // Creates tag with the "</" prefix and ">" suffix.
    {
        int ret = 0;

        // A failed earlier search can be passed straight in, and it still gives -1.
        if (at==-1)
            return -1;

        ret = xmlStr.indexOf ("</"+tag+">", at);

        return ret;
    }  // locateEnd

    public String getElement (String tag)
    // Returns the entire element with the given tag.
    // Returns first occurrence only!
    {
        int
            et = 0,
            at = 0;

        String element = null;

        if (tag==null)
            return null;

        at = locate (tag);  // tag locator match

        if (at < 0)  // locator not found
            return null;

        et = xmlStr.indexOf ('>', at);  // end of the opening tag
        if ((et > 0) && (xmlStr.charAt (et-1) == '/'))  // No data.
            {
                element = xmlStr.substring (at, et+1);
            }
        else
            {
                et = locateEnd (tag, at);
                if (et > at)
                    element = xmlStr.substring (at, et) + "</"+tag+">";
            }

        return element;
    }  // getElement

    public String getData (String tag)
    // Returns the data part of the element with the given tag.
    // Returns either the data between values, example:
    //   <tag>  data_for_tag  </tag>
    // or empty string, example:
    //   <tag/>
    // Returns first occurrence only!
    {
        int
            et = 0,
            te = 0,
            at = 0;

        String data = null;

        if (tag==null)
            return null;

        if (tag.length()==0)
            return null;

        if (xmlStr==null)
            return null;

        at = locate (tag);  // tag locator match

        if (at < 0)  // locator not found
            return null;

        // te is the '>' that closes the opening tag, so attributes are not part of the data. For
        // "<a x='1'>hi</a>", te is 8, et is 11 and the data is "hi".
        te = xmlStr.indexOf ('>', at);

        // The empty-element form gives "" rather than null, so callers can tell it apart from a
        // missing tag.
        if ((te > 0) && (xmlStr.charAt (te-1) == '/'))  // No data.
            {
                return "";
            }

        et = locateEnd (tag, te);
        if (et > te)
            data = xmlStr.substring (te+1, et);

        return data;
    }  // getData

    public static String createFolderBegin (String tag)
    // Creates the XML string for the beginning of a container tag object.
    {
        return "<"+tag+">";
    }  // createFolderBegin

    public static String createFolderEnd (String tag)
    // Creates the XML string for the ending of a container tag object.
    {
        return "</"+tag+">";
    }  // createFolderEnd

    public static String createDataElement (String tag, int data)
    // Creates the XML string holding the data of the tag object.
    // Example:
    //   <tag>b_value</tag>
    {
        // An int always gives a full element: 0 gives "<tag>0</tag>", never "<tag/>".
        return "<"+tag+">"+data+"</"+tag+">";
    }  // createDataElement

    public static String createDataElement (String tag, String data)
    // Creates the XML string holding the data of the tag object.
    // Null or empty data gives an empty-element tag.
    // Example:
    //   <tag>b_value</tag>
    {
        if (data==null)
            return "<"+tag+"/>";

        if (data.length()==0)
            return "<"+tag+"/>";

        return "<"+tag+">"+data+"</"+tag+">";
    }  // createDataElement


    //  format method:
    //
    //  Each element is written on its own line, ending with a newline.

    public String format (String in, String is)
    // Creates a formatted version of the string is
    // in a string buffer.
    // Lines are indented by the string in once per nesting level.
    {
        xmlStr = is;
        return format (in);
    }  // format

    public String format (String in)
    // Creates a formatted version of the string contained
    // in the global variable xmlStr.
    // Lines are indented by the string in once per nesting level.
    {
        String is = xmlStr;
        int ip = 0;
        int ie = is.length();

        if (is.charAt (0) != '<')
        {
            System.out.println ("XML format input string does not start with <");
            System.out.println ("XML " +is);
            return "";
        }

        // The capacity only sets the buffer's starting size. The buffer grows as needed for
        // newlines and indents.
        osb = new StringBuffer (2*ie);

        ind = in;

        // Handles several top-level elements one after another, and stops at the first negative
        // error code.
        while ((ip >= 0) && (ip < ie))
            ip = formatElement (is, ip, ie, 0);

        return osb.toString();
    }  // format

    public int formatElement (String is, int ip, int ie, int lv)
    // Formats elements and data contained in the string 'is'.
    // The variable ip identifies the start of the structure,
    //              which is assumed to sit at is.charAt (ip).
    // The end of the structure does not need to be
    // provided.  The method finds it and returns the index after it.
    // That is where the next element should begin.
    // The structure is assumed to begin with a tag.
    // Negative return values signal an error.
    // The method does not check for mal-formed input elements.
    // Recursive on decreasing internal levels.
    {
        int
            ips = 0,
            spc = 0,

            te = 0,   // tag end position

            ide = 0,  // tag embedded data end position
            xte = 0,  // end tag position
            ete = 0;  // end of closing tag position

        String
            st = null,  // tag string
            tn = null,  // tag name
            idc = null;

        // deal with the tag:

        if (is.charAt (ip) != '<')
            return -1;     // failed precondition

        te = is.indexOf ('>', ip);   // end of tag

        if (te < 0)
            return -2;

        st = is.substring (ip, te+1);  // tag string, including <

        if (st.charAt (st.length()-2) == '/')  // this is empty tag
            {
                printLine (st, lv);
                return (te+1);
            }

        spc = st.indexOf (' ');

        if (spc < 0)
            {          // no attributes
                tn = st.substring (1, st.length()-1);
            }
        else
            {  // attributes
                tn = st.substring (1, spc);
            }

        // Now deal with action, data, or a folder:

        if (is.charAt (te+1) != '<')
            {  // Only data here
                xte = is.indexOf ('>', te+1);
                if (xte < 0)
                    return -2;

                printLine (is.substring (ip, xte+1), lv);

                return xte+1;
            }

        // else another tag:
        if (is.charAt (te+2) == '/')
            { // action
              ete = is.indexOf ('>', te+1);
              if (ete < 0)
                  return -3;

              printLine (is.substring (ip, ete+1), lv);

                  return ete+1;
            }

        printLine (st, lv);
        ip = te + 1;

        // This is a folded tag.  Look for corresponding "</".
        ide = is.indexOf ("</"+tn+">", ip);

        if (ide < 0)
            return -4;

        idc = is.substring (ip, ide);  // embedded data

        ips = 0;
        // From here on, ide is the length of the embedded data, not an index into is. The
        // recursion works on idc with its own indexes, starting at 0.
        ide -= ip;

        while ((ips >= 0) && (ips<ide))
            ips = formatElement (idc, ips, ide, lv+1);

        // Any negative code from a nested level is reported as -99.
        if (ips < 0)
            {
                System.out.println ("XML formatElement handle de at level "+(lv+1)+" returns ips "+ips);
                return -99;
            }

        printLine ("</"+tn+">", lv);

        // This skips the embedded data plus "</"+tn+">", which is tn.length()+3 characters. For
        // "<f><a/></f>": ip is 3, ide is 4 and tn is "f", so ip becomes 11, the end of the string.
        ip += ide + tn.length() + 3;

        return ip;
    }  // formatElement


    public void printLine (String ln, int lv)
    // Helper method for format.
    {
        // One copy of ind is written per nesting level; level 0 has no indent.
        for (int i=0; i<lv; i++)
            osb.append (ind);

        osb.append (ln+"\n");
    }  // printLine


};  // DnqcbXml
