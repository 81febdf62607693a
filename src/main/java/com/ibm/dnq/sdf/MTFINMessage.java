package com.ibm.dnq.sdf;

import java.nio.charset.UnsupportedCharsetException;

/**
 * FIN message parsing for SDF: reads the basic, application, user and text blocks and the
 * trailers of one FIN message into the shared {@link MessageFields}, and maps the sender address
 * of block 1.
 */
public class MTFINMessage
{
    private static final String B1 = "{1:";
    private static final String B2 = "{2:";
    private static final String B3 = "{3:";
    private static final String B4 = "{4:";
    private static final String B5 = "{5:";
    private static final String CRLF = "\r\n";

    /** Length of a logical terminal address in block 1 (BIC8 + terminal code + branch). */
    private static final int LT_LENGTH = 12;

    private MTFINMessage()
    {
    }

    /**
     * Fills MessageFields from the FIN message. Fields that the message does not hold stay unset.
     *
     * @throws UnsupportedCharsetException "NOCRLF" when block 4 has no CRLF line ends
     */
    public static void parseMsgDetails(String msg) throws UnsupportedCharsetException
    {
        String b1 = block(msg, B1);
        if (b1 != null && b1.length() >= 3 + LT_LENGTH)
        {
            // F01 + LT address + session + sequence number
            MessageFields.Sender.setValue(b1.substring(3, 3 + LT_LENGTH));
        }

        String b2 = block(msg, B2);
        if (b2 != null && b2.length() >= 4)
        {
            MessageFields.MessageType.setValue(b2.substring(1, 4));
            if (b2.charAt(0) == 'I')
            {
                // I + type + receiver LT (12) + priority + delivery monitoring + obsolescence
                MessageFields.Receiver.setValue(part(b2, 4, 16));
                MessageFields.Priority.setValue(part(b2, 16, 17));
                MessageFields.DelMon.setValue(part(b2, 17, 18));
                MessageFields.ObsPer.setValue(part(b2, 18, 21));
            }
            else if (b2.charAt(0) == 'O')
            {
                // O + type + input time (4) + MIR: date (6), sender LT (12), session, ISN; then
                // output date and time and the priority. The receiver is the LT of block 1.
                MessageFields.Receiver.setValue(MessageFields.Sender.getValue());
                MessageFields.Sender.setValue(part(b2, 14, 26));
                MessageFields.Priority.setValue(part(b2, 46, 47));
                MessageFields.Direction.setValue("O");
            }
        }

        String b3 = block(msg, B3);
        if (b3 != null)
        {
            MessageFields.Service.setValue(tag3(b3, "103"));
            MessageFields.ApplicationReference.setValue(tag3(b3, "108"));
        }

        String b4 = block(msg, B4);
        if (b4 != null)
        {
            if (b4.indexOf(CRLF) < 0)
            {
                throw new UnsupportedCharsetException("NOCRLF");
            }
            MessageFields.TransactionReference.setValue(field(b4, ":20:"));
            MessageFields.RelRef.setValue(field(b4, ":21:"));
            String seme = field(b4, ":20C::SEME//");
            MessageFields.SenderRef.setValue(seme);
            String f32 = field(b4, ":32A:");
            if (f32 != null && f32.length() > 9)
            {
                // YYMMDD, currency, amount
                MessageFields.ValueDate.setValue("20" + f32.substring(0, 2) + "-" + f32.substring(2, 4) + "-" + f32.substring(4, 6));
                f32 = f32.substring(6);
            }
            else
            {
                f32 = field(b4, ":32B:");
            }
            if (f32 != null && f32.length() > 3)
            {
                MessageFields.Currency.setValue(f32.substring(0, 3));
                MessageFields.Amount.setValue(amount(f32.substring(3)));
            }
        }

        String b5 = block(msg, B5);
        boolean pd = b5 != null && (b5.contains("{PDE:") || b5.contains("{PDM:"));
        MessageFields.PDIndicator.setValue(pd ? "TRUE" : "FALSE");
    }

    /**
     * Replaces the logical terminal address in block 1 by the one given (12 characters).
     *
     * @throws OptionException with the value and the expected length when the value has another
     *         length or the message has no block 1 to map
     */
    public static void mapSender(StringBuilder msg, String sender) throws OptionException
    {
        int b1 = msg.indexOf(B1);
        if (sender.length() != LT_LENGTH || b1 < 0 || msg.length() < b1 + 6 + LT_LENGTH)
        {
            throw new OptionException(sender, Integer.valueOf(LT_LENGTH));
        }
        msg.replace(b1 + 6, b1 + 6 + LT_LENGTH, sender);
    }

    /** The content of the block after "{n:" up to its matching brace, or null. */
    private static String block(String msg, String start)
    {
        int s = msg.indexOf(start);
        if (s < 0)
        {
            return null;
        }
        int open = 0;
        for (int i = s; i < msg.length(); i++)
        {
            char ch = msg.charAt(i);
            if (ch == '{') open++;
            if (ch == '}' && --open == 0)
            {
                return msg.substring(s + start.length(), i);
            }
        }
        return msg.substring(s + start.length());
    }

    /** Value of a "{tag:value}" field inside block 3, or null. */
    private static String tag3(String b3, String tag)
    {
        int s = b3.indexOf("{" + tag + ":");
        if (s < 0)
        {
            return null;
        }
        int e = b3.indexOf('}', s);
        return b3.substring(s + tag.length() + 2, e < 0 ? b3.length() : e);
    }

    /** First line of a text block field starting a line with the tag, or null. */
    private static String field(String b4, String tag)
    {
        int s = b4.indexOf(CRLF + tag);
        if (s < 0)
        {
            return null;
        }
        s += CRLF.length() + tag.length();
        int e = b4.indexOf(CRLF, s);
        return b4.substring(s, e < 0 ? b4.length() : e);
    }

    /** FIN amount "1234,5" as "1234.5"; a trailing comma gets a 0 and a leading one a 0 before. */
    private static String amount(String fin)
    {
        String a = fin.trim().replace(',', '.');
        if (a.endsWith(".")) a += "0";
        if (a.startsWith(".")) a = "0" + a;
        return a;
    }

    private static String part(String s, int from, int to)
    {
        return s.length() >= to ? s.substring(from, to) : null;
    }
}
