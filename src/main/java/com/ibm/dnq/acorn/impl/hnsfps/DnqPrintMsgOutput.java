package com.ibm.dnq.acorn.impl.hnsfps;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A 2D list of textlines with X and Y offset, used to merge rendering output texts together
 *
 */
public final class DnqPrintMsgOutput
  implements Iterable<String> {

    /**
     * Newline definition for output.
     */
    private static final String DnqPrintService_NL = String.format("%n");
    /**
     * Outputlines (to build contens for print part), constructed by insertText method;
     * missing lines up to the requested one are added as empty lines
     */
    private ArrayList<StringBuilder> alOutputLines = null;

    public  DnqPrintMsgOutput() {
        alOutputLines = new ArrayList<StringBuilder>();
    }

    @Override
    public final String toString() {
        // Consumes the buffer: every line is removed as it is written, so a second call returns an
        // empty string. Trailing blanks are stripped from each line in place, while blanks inside
        // a line are kept.
        StringBuilder sbRet = new StringBuilder();
        while(alOutputLines.size() > 0) {
            StringBuilder sbLine = alOutputLines.remove(0);
            while(sbLine.length() > 0 &&
                  sbLine.charAt(sbLine.length() - 1) == ' ') sbLine.deleteCharAt(sbLine.length() - 1);
            sbRet.append(sbLine);
            sbRet.append(DnqPrintService_NL);
        } // while ...
        alOutputLines.clear();
        return sbRet.toString();
    } //  toString()

    public final String dumpBuffer() {
        // Leaves the buffer unchanged and trims trailing blanks only in the copy. The capacity is
        // a guess of 80 characters per line.
        StringBuilder sbRet = new StringBuilder(80 * alOutputLines.size());
        for(int i = 0; i < alOutputLines.size(); i++) {
            StringBuilder sbLine = alOutputLines.get(i);
            int iLastNonWhiteSpace = sbLine.length() - 1;
            while(iLastNonWhiteSpace >= 0 && sbLine.charAt(iLastNonWhiteSpace) == ' ') iLastNonWhiteSpace--;
            sbRet.append(sbLine.subSequence(0, iLastNonWhiteSpace + 1));
            sbRet.append(DnqPrintService_NL);
        } // for ...
        return sbRet.toString();
    }

    /**
     * Null or empty text is ignored. x and y must be non-negative. Missing rows are added as empty
     * lines. A short line is padded with blanks up to x. Otherwise the text overwrites from x, and
     * the line grows if the text runs past its end. For example, "abcdef" with "XY" at 2 gives
     * "abXYef", and "ab" with "Z" at 4 gives "ab  Z".
     */
    public final void insertText(String text, int x, int y) {
        if (text == null || text.length() == 0)
            return;

        while(y >= alOutputLines.size())
            alOutputLines.add(new StringBuilder());

        StringBuilder line = alOutputLines.get(y);
        if(line.length() < x) {
            while(line.length() < x)
                line.append(' ');
            line.append(text);
        }
        else
            line.replace(x, x + text.length(), text);
    }// insertText()

    // adapts any Iterator to an Iterator of strings
    public static final class IterAdap
      implements Iterator<String>
    {

        private final Iterator<?> iter;
        public IterAdap(Iterator<?> source) { iter = source; }

        public boolean  hasNext()   { return iter.hasNext(); }
        /**
         * A null element stays null instead of becoming the text "null".
         */
        public String   next()       { Object o = iter.next(); return o != null ? String.valueOf(o) : null; }
        public void remove() { iter.remove(); }
    }

    /**
     * Lines are returned untrimmed, and remove() deletes the line from the buffer.
     */
    public Iterator<String> iterator() {
        return new IterAdap(alOutputLines.iterator());
   }

}
