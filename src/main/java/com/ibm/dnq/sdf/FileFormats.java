/*
 * Lists the file formats and, for each one, whether it may be used for import, export or both.
 * Each constant also holds the platform name, operation type and cached charset decoder and
 * encoder. Because enum constants are single shared instances, setEnv changes that state for every
 * user of the constant. setEnv should run before the other calls: it sets the OS and operation
 * type that the encoder and delimiter choices read, and it clears the cached codecs.
 */
package com.ibm.dnq.sdf;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Defines the file formats for the datasets 
 */
public enum FileFormats {
    /**
     * The first flag allows import and the second allows export, so SDI is import only and SDO is
     * export only.
     */
    __DEF__  (true, true)
    , RJE    (true, true)
    , CRLF   (true, true)
    , SDI    (true, false)
    , SDO    (false, true)
    , M2     (true, true)
    , _EXT   (true, true)
	;

	public static enum operationType { IMPORT, EXPORT};

    private static final String CLS = FileFormats.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    private boolean fImport;
	private boolean fExport;
    private String strOS;
    private operationType otype;
    /**
     * These caches stay null until the first getDecoder or getEncoder call and are cleared again
     * by setEnv.
     */
    private CharsetDecoder decoder = null;
    private CharsetEncoder encoder = null;
    
    /**
     * getEncoder compares its type argument against this value.
     */
    private static final int DATASET = 2;
    
	private FileFormats(boolean fImport, boolean fExport) {
		this.fImport = fImport;
		this.fExport = fExport;
	}

	/**
	 * A null type matches neither check and yields false.
	 */
	public boolean isValidFor(operationType type) {
		boolean ret = false;
		if (type == operationType.IMPORT && this.fImport) {
			ret = true;
		}
		if (type == operationType.EXPORT && this.fExport) {
			ret = true;
		}
		return ret;
	}

	public void setEnv(String strOS, operationType otype) {
        TraceHelper.traceEntry(LOGGER, CLS, strOS);
        
        this.strOS = strOS;
        // Without this reset, the getters would keep returning a codec built for an earlier
        // charset.
        this.decoder = null;
        this.encoder = null;
        this.otype = otype;
    }

    public CharsetDecoder getDecoder(byte format, String strCharSet) {
        TraceHelper.traceEntry(LOGGER, CLS, format);
        // Once a decoder is cached, later calls return it even if they pass a different charset or
        // format.
        if (this.decoder == null) {
            String strCS = strCharSet;
            if (strCS == null) {
                // When no charset is given, format byte 0xC0 selects the fixed charset named here;
                // any other format uses UTF-8.
                if (format == (byte) 0xC0) {
                    strCS = "IBM1047_LF";
                } else {
                    strCS = "UTF-8";
                }
            }
            // An unknown name makes Charset.forName throw. With IGNORE, malformed or unmappable
            // bytes are dropped silently instead of causing an error.
            this.decoder = Charset.forName(strCS).newDecoder();
            this.decoder.onMalformedInput(CodingErrorAction.IGNORE);
            this.decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
        }
        TraceHelper.traceExit(LOGGER, CLS, this.decoder.toString());
        return this.decoder;
    }

    public CharsetEncoder getEncoder(String strCharSet, int iType) throws UnsupportedCharsetException {
        TraceHelper.traceEntry(LOGGER, CLS, strCharSet);
        if (this.encoder == null) {
            String strCS = strCharSet;
            if (strCS == null) {
            	// The fixed charset is the default only when the OS is "z/OS" and the type equals
            	// DATASET; every other case without a charset uses UTF-8.
            	if ("z/OS".equals(this.strOS) && iType == DATASET) {
                    strCS = "IBM1047_LF";
                } else {
                    strCS = "UTF-8";
                }
            }
            
            this.encoder = Charset.forName(strCS).newEncoder();
            this.encoder.onMalformedInput(CodingErrorAction.IGNORE);
            this.encoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
        }
        TraceHelper.traceExit(LOGGER, CLS, this.encoder.toString());
        return this.encoder;
    }

	public RecordDelimiter getRecDelimiters() {
        TraceHelper.traceEntry(LOGGER, CLS, this);
        RecordDelimiter rd = null;
        switch (this) {
            case __DEF__:
                // For import, both OS branches build the same delimiter set; export uses "$"
                // alone.
                if (this.otype == operationType.IMPORT) {
                    if ("z/OS".equals(this.strOS)) {
                        rd = new RecordDelimiter(true, "\r\n", "$");
                    } else {
                        rd = new RecordDelimiter(true, "\r\n", "$");
                    }
                } else {
                    rd = new RecordDelimiter(false, new String("$"));
                }
                break;
            case RJE:
                rd = new RecordDelimiter(false, new String("$"));
                break;
            case CRLF:
                rd = new RecordDelimiter(false, new String("\r\n"));
                break;
            case M2:
                rd = new RecordDelimiter(false, new String("####"));
                break;
            case SDI:
            case SDO:
                // SDI and SDO are given a delimiter object that holds no delimiter strings.
                rd = new RecordDelimiter(true);
                break;
        }
        if (LOGGER.isLoggable(Level.FINEST) && rd != null) {
            LOGGER.finest(rd.toString());
        }
        TraceHelper.traceExit(LOGGER, CLS);
        return rd;
    }
}
