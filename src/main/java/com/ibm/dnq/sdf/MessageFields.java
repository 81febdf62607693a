package com.ibm.dnq.sdf;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

//--------------------------------------------------------------
//
// enumeration of the message fields
//
// the enum name is also used as the name of the XML field.
//
// note that fields can be excluded from the XML output
//--------------------------------------------------------------

public enum MessageFields
{
    /**
     * Declaration order is the XML output order. Fields up to and including Direction go into the
     * first MessageField block, and the rest go into the Adjunct block.
     */
    Amount, Currency, ValueDate, //-------------
    Sender, Receiver, ApplicationReference, //--
    MessageType, Priority, PDIndicator, //------
    TransactionReference,
    Application,

    User,

    //-----------------------------------------------------
    // These fields are always 'set' to the default value,
    // held here
    //-----------------------------------------------------
    MsgDomain("DNIFIN"), TrafficType("FIN"), Direction("I"), //--

    //-----------------------------------------------------
    // Control fields
    //-----------------------------------------------------
    Date, Time, DelMon, ObsPer, Service, //-----
    RelRef,

    // not included in the XML output
    SenderRef(false);

    /**
     * A null buffer means not set. The buffer holds the text as already escaped by setValue.
     */
    private StringBuilder strBufValue = null;
    private boolean incInXml = true;

    MessageFields()
    {}

    /**
     * reset() restores the same three literals, so a changed default must also be changed there.
     */
    MessageFields(String def)
    {
        // 'sets' a default value for a field
        strBufValue = new StringBuilder(def);
    }

    /**
     * The flag decides whether appendAsXML writes the field at all; SenderRef is the only constant
     * that passes false.
     */
    MessageFields(boolean escape)
    {
        incInXml = escape;
    }

    //==============================================================
    // appends the fields that are included in XML; the values are
    // already escaped by the setter
    //==============================================================
    static public void appendAsXML(XMLStringBuilder sb)
    {
        // Tags opened here, including the Adjunct and second MessageField opened after Direction,
        // are left open for the caller to close.
        sb.addTag("MessageField");

        for (MessageFields fld : MessageFields.values())
        {
            if (fld.incInXml)
            {
                sb.addTagValue(fld.name(), fld.getValue());

                // The break into the Adjunct block depends on Direction's position in the
                // declaration, so moving a constant moves it between blocks.
                if (fld == Direction)
                {
                    sb.endTag();
                    sb.addTag("Adjunct").addTagValue("Name", "DnfMwhFin").addTag("MessageField");
                }
            }
        }
        // note we do NOT call endTag()
    }

    //==============================================================
    // getter and setter method that allow a zero length string to be
    // used
    // and a null to force a field to be ignored
    //
    // MessageField values will be escaped on the setter code
    //==============================================================
    public void setValue(String value)
    {
        if (value != null)
        {
            // Only these three characters are replaced, and every other char, quotes included, is
            // copied as is. For example "a<b" is stored as "a&lt;b", and an already escaped "&lt;"
            // becomes "&amp;lt;".
            strBufValue = new StringBuilder(value.length());
            StringCharacterIterator iterator = new StringCharacterIterator(value);

            for (char ch = iterator.first(); ch != CharacterIterator.DONE; //----------------
            ch = iterator.next())
            {
                switch (ch)
                {
                    case '<':
                        strBufValue.append("&lt;");
                        break;

                    case '&':
                        strBufValue.append("&amp;");
                        break;

                    case '>':
                        strBufValue.append("&gt;");
                        break;

                    default:
                        strBufValue.append(ch);
                        break;
                }
            }
        }
        else
        {
            // null marks the field unset. An empty string is stored as an empty buffer, yet
            // getValue still returns null for it.
            strBufValue = null;
        }
    }

    public String getValue()
    {
        String val = null;

        // i stops at the last index, max, which is then tested below. Two or more blanks read as not set:
        // "  " gives max 1 and i 1, so null, while a single blank has i 0 and is returned.
        if (strBufValue != null && strBufValue.length() != 0)
        {
            int i = 0;
            int max = strBufValue.length() - 1;

            // examine if blanks were used to 'force' to 'not set' instead
            while (i < max && strBufValue.charAt(i) == ' ')
            {
                i++;
            }

            if (max != i || i == 0 || strBufValue.charAt(i) != ' ')
            {
                val = strBufValue.toString();
            }
        }

        return val;
    }

    //--------------------------------------------------------------
    // reset all of the values of the Message fields
    //--------------------------------------------------------------
    static public void reset()
    {
        // The loop also nulls the three defaulted fields, so their values must be restored after
        // it.
        for (MessageFields field : MessageFields.values())
        {
            //---------------------------------------
            // these fields are not reset
            //--------------------------------------- 
            if (field != Application && field != User)
            {
                field.setValue(null);
            }
        }

        MsgDomain.setValue("DNIFIN");
        TrafficType.setValue("FIN");
        Direction.setValue("I");
    }

    /**
     * Shows the stored text, already escaped, and the hex of its bytes in the platform default
     * charset.
     */
    public static String dump()
    {
        StringBuilder dump = new StringBuilder();
        dump.append("--- MessageFields ---\n");

        for (MessageFields field : MessageFields.values())
        {
            dump.append(field.name());
            dump.append("=[");

            if (field.strBufValue != null)
            {
                dump.append(field.strBufValue.toString());
                dump.append("] - HEX [");
                dump.append(Util.getHex(field.strBufValue.toString().getBytes()));
            }
            else
            {
                dump.append("null");
            }

            dump.append("]\n");
        }

        dump.append("\n");
        return dump.toString();
    }

}
