package com.ibm.dnq.sdf;

import java.util.Arrays;

/**
 * One FIN block as read from an input file: the characters from its opening brace up to the
 * matching closing brace, e.g. "{1:F01BANKBEBBAXXX0000000000}" or "{4:\r\n:20:REF\r\n-}".
 * The instance is reused: init() empties it before the next block is collected.
 */
public class MTblock
{
    private char[] data = new char[1024];
    private int len = 0;

    public MTblock()
    {
        init();
    }

    /**
     * Empties the block; the opening brace is always its first character, since the reader has
     * consumed it before it calls add for the rest.
     */
    public void init()
    {
        len = 0;
        add('{');
    }

    public void add(char ch)
    {
        if (len == data.length)
        {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[len++] = ch;
    }

    /**
     * A valid block is "{n:...}" with a block identifier before the colon and balanced braces.
     */
    public boolean isValidBlock()
    {
        int colon = -1;
        int open = 0;
        for (int i = 0; i < len; i++)
        {
            char ch = data[i];
            if (ch == '{') open++;
            else if (ch == '}') open--;
            else if (ch == ':' && colon < 0) colon = i;
            if (open == 0 && i != len - 1) return false;
        }
        return len > 3 && open == 0 && data[len - 1] == '}' && colon > 1 && colon < len - 1;
    }

    /**
     * True if the block identifier is the single character given, e.g. '1' for "{1:".
     */
    public boolean isBlkType(char type)
    {
        return len > 2 && data[1] == type && data[2] == ':';
    }

    /** The buffer; only the first length() characters belong to the block. */
    public char[] getData()
    {
        return data;
    }

    public int length()
    {
        return len;
    }
}
