/*
 * Writes the formatted-payload output section: the section intro, then either the "NoPayload" text
 * or the message rendered through DnqPrintRenderer into a fresh DnqPrintMsgOutput, one indented
 * line per non-blank row.
 */
package com.ibm.dnq.acorn.impl.hnsfps;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.acorn.OutputSection;
import com.ibm.dnq.acorn.TextTarget;
import com.ibm.dnq.acorn.impl.TextRendererBase;

import java.io.IOException;

public class HnsTextRenderer extends TextRendererBase {

    @Override
    protected void renderPayloadFormatted(TextTarget target, OutputSection section) throws LocException, IOException {
        renderSectionIntro(target, section);
        if(null == messageVal) {
            final String text = renderBundle.getString("NoPayload");
            target.write(text, 0);
            return;
        }

        final boolean valueinnextline = true;
        // Empty fields are shown only for the section that asks for them; values go on the next
        // row at column 10.
        final boolean noemptyfields = section != OutputSection.PayloadFormattedWithEmptyFields;
        final DnqPrintMsgOutput buffer = new DnqPrintMsgOutput();
        final DnqPrintRenderer renderer = new DnqPrintRenderer(messageVal.getInternalApi(), buffer, bicLookup, valueinnextline,
                noemptyfields, false);
        renderer.doRender();
        final int contindent = 10;
        // Each row comes out as a string; null rows are skipped, trailing spaces are trimmed, and
        // blank rows are not written.
        for(final String line: buffer) {
            if (line == null) {
                continue;
            }
            int end;
            for( end = line.length(); end > 0 && line.charAt(end - 1) == ' '; end-- );
            if( end > 0 ) {
                target.write(line.substring(0, end), contindent);
            }
        }
    }
}
