/*
 * Parses a free-form allocation option string into record length, block size, record format, space
 * unit and space amount, and rebuilds a normalized option string with the data set name left as a
 * placeholder. The constructor does all parsing and writes the record count, the rebuilt string
 * and the dynamic-allocation flag into static fields. The latest construction therefore decides
 * what getAllocString, isDynamicAlloc and the record count in getSpaceCmd use on every instance.
 * getAllocString later fills in the data set name, and getSpaceCmd turns the space settings into a
 * space clause, estimating tracks when no explicit SPACE was given.
 */
package com.ibm.dnq.sdf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AllocInfo {

    private static final String CLS = AllocInfo.class.getName();
    private final static Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Defaults used when the options give no LRECL or BLKSIZE; a zero from the options makes
     * getSpaceCmd fall back to the record length passed in.
     */
    private int iLRecl = 12000;
    private int iBlkSize = 28000;
    private String strRECFM_Mode = "VB";
    /**
     * Track capacity in bytes that getSpaceCmd divides by the block size to get blocks per track.
     */
    private int iBytesPerTrk = 56664;
    /**
     * Static, so shared by all instances: each construction overwrites the record count and the
     * rebuilt option string.
     */
    private static int iRecords = 0;
    private static String strAllocOptions;

    private static final String STR_SPACE = " ";
    private static final String STR_SDO = "SDO";
    private static final String STR_PLACEHOLDER = "%fn";
    private static final String STR_ALLOC = "ALLOC";
    private static final String STR_LRECL = "LRECL";
    private static final String STR_BLKSIZE = "BLKSIZE";
    private static final String STR_SPACE_KWD = "SPACE";
    private static final String STR_CLOSE_BRACKET = ")";
    private static final String STR_RECFM = "RECFM";
    /**
     * Static like the option string; the constructor sets it true when any non-empty word other
     * than LRECL, BLKSIZE, SPACE, a space unit or RECFM appears, ALLOC and SDO included.
     */
    private static boolean fDynAlloc = false;
    private String strSpace = null;
    private enum keywordToken  {CYCLIC, TRACKS, BLOCKS}
    /**
     * Unit for an explicit SPACE value; the last unit word in the options wins, TRACKS if none.
     */
    private keywordToken spaceType = keywordToken.TRACKS;

    /**
     * Accepted spellings of each space unit, looked up by the exact upper-case token.
     */
    private static final Map<String, keywordToken> kwds = Collections.unmodifiableMap(new HashMap<String, keywordToken>() {
        {
            put("CYC",keywordToken.CYCLIC);
            put("CYCLIC",keywordToken.CYCLIC);
            put("TRK",keywordToken.TRACKS);
            put("TRACK",keywordToken.TRACKS);
            put("TRACKS",keywordToken.TRACKS);
            put("BLOCKS",keywordToken.BLOCKS);
            put("BLK",keywordToken.BLOCKS);
        }
    });

    /**
     * Throws OptionException for a bracketed value without a closing bracket, a non-numeric LRECL
     * or BLKSIZE, an unsupported RECFM value, or RECFM not directly followed by its value. A null
     * option string leaves the static string null and dynamic allocation off.
     */
    public AllocInfo(int iRecords, String strAllocOptions) throws OptionException {
        AllocInfo.iRecords = iRecords;
        TraceHelper.traceEntry(LOGGER, CLS, iRecords);

        if (strAllocOptions != null) {
            AllocInfo.strAllocOptions = strAllocOptions.toUpperCase();
            // Normalization makes each keyword and its bracketed value separate tokens divided by
            // single spaces: 'lrecl( 80 )  trk' becomes 'LRECL (80) TRK'. The space before '('
            // comes first so the later passes can tighten the text inside the brackets.
            AllocInfo.strAllocOptions = AllocInfo.strAllocOptions.replaceAll("\\(", " (");
            AllocInfo.strAllocOptions = AllocInfo.strAllocOptions.replaceAll("\\p{javaSpaceChar}{2,}", " ");
            AllocInfo.strAllocOptions = AllocInfo.strAllocOptions.replaceAll("\\( ", "(");
            AllocInfo.strAllocOptions = AllocInfo.strAllocOptions.replaceAll(" \\)", ")");
            // Dropping spaces around commas keeps a list such as '(10, 5)' in one token, since the
            // split below is on single spaces.
            AllocInfo.strAllocOptions = AllocInfo.strAllocOptions.replaceAll(" ,", ",");
            AllocInfo.strAllocOptions = AllocInfo.strAllocOptions.replaceAll(", ", ",");

            String[] tokens = AllocInfo.strAllocOptions.split(STR_SPACE);
            StringBuilder ocb = new StringBuilder();

            // Reset because the static flag may still hold the result of an earlier construction.
            fDynAlloc = false;
            // Set by a RECFM word and cleared only by a bracketed token right after it; if it is
            // still set at the end, RECFM lacked its value.
            boolean recmode=false;
            // Last non-bracketed token; a bracketed token is applied to whichever keyword this
            // holds, and after any other keyword it is only copied through.
            String prevT=null;
            for (String tok : tokens) {
                try {
                    if (tok.startsWith("(")) {
                        if (!tok.endsWith(")")) {
                            //well-formed alloc options not found.
                            LOGGER.log(Level.SEVERE, tok);
                            throw new OptionException(DnqcbSdfRes.msg.DNQB2001E.name(), prevT + tok);
                        }
                        if (STR_RECFM.equals(prevT)) {
                            recmode=false;
                            // setRECFMode returns true for an invalid mode, so true here rejects
                            // the options.
                            if (setRECFMode(tok.substring(1, tok.length()-1))) {
                                throw new OptionException(DnqcbSdfRes.msg.DNQB2001E.name(), prevT + tok);
                            }
                        }

                        if (STR_LRECL.equals(prevT)) {
                            // A parseInt failure is turned into OptionException by the catch
                            // below.
                            iLRecl = Integer
                                    .parseInt(tok.substring(1, tok.length() - 1));
                        }
                        if (STR_BLKSIZE.equals(prevT)) {
                            iBlkSize = Integer.parseInt(tok.substring(1,
                                            tok.length() - 1));
                        }
                        if (STR_SPACE_KWD.equals(prevT)) {
                            // The text inside the brackets is kept verbatim, e.g. '10,5', and
                            // getSpaceCmd uses it in place of its estimate.
                            strSpace = tok.substring(1, tok.length() - 1);
                        }
                    } else {
                        prevT=tok;
                        if (!STR_LRECL.equals(tok) && !STR_BLKSIZE.equals(tok) && !STR_SPACE_KWD.equals(tok)) {
                            if(kwds.containsKey(tok)){
                                spaceType=kwds.get(tok);
                            }else if(STR_RECFM.equals(tok)){
                                recmode = true;
                            }else if (tok.length() > 0) {
                                fDynAlloc = true;
                            }


                        }
                        // Keywords are separated by a space but a bracketed value gets none, so
                        // 'LRECL' and '(80)' rejoin as 'LRECL(80)'.
                        if (ocb.length() > 0) {
                        	ocb.append(STR_SPACE);	
                        }
                    }
                    // SDO becomes the %fn placeholder and ALLOC is dropped; every other token,
                    // keywords included, is kept. Example: 'ALLOC SDO LRECL(80) TRK SPACE(10,5)'
                    // becomes '%fn LRECL(80) TRK SPACE(10,5)'.
                    if (STR_SDO.equals(tok)) {
                        ocb.append(STR_PLACEHOLDER);
                    } else if (!STR_ALLOC.equals(tok)) {
                        ocb.append(tok);
                    }

                    AllocInfo.strAllocOptions = ocb.toString();
                } catch (NumberFormatException upe) {
                    LOGGER.log(Level.SEVERE, tok, upe);
                    throw new OptionException(DnqcbSdfRes.msg.DNQB2001E.name(), prevT + tok);
                }
            }

            if (recmode) {
                throw new OptionException(DnqcbSdfRes.msg.DNQB2001E.name(), STR_RECFM);
            }
        } else {
            // A null option string is stored as null, and getAllocString then returns null.
            AllocInfo.strAllocOptions = strAllocOptions;
            fDynAlloc = false;
        }

        TraceHelper.traceExit(LOGGER, CLS, AllocInfo.strAllocOptions);
    }

    public String getLRECL() {
        return "lrecl=" + iLRecl;
    }

    public String getBLKSize() {
        return "blksize=" + iBlkSize;
    }

    public String getRecMode() {
        return strRECFM_Mode;
    }

    /**
     * Replaces %fn with DSN(name), dropping a leading '//': with '%fn LRECL(80)' and '//MY.DATA'
     * the result is 'DSN(MY.DATA) LRECL(80)'. The substitution is written back to the static
     * string, so later calls find no placeholder and return the first name.
     */
    public static String getAllocString(String dsname) {
        TraceHelper.traceEntry(LOGGER, CLS);

        if (strAllocOptions != null && dsname != null
                && strAllocOptions.indexOf(STR_PLACEHOLDER) > -1) {

            StringBuilder sb = new StringBuilder();
            if (dsname.startsWith("//")) {
                dsname = dsname.substring(2);
            }

            sb.append("DSN(").append(dsname).append(STR_CLOSE_BRACKET);
            strAllocOptions = strAllocOptions.replace(STR_PLACEHOLDER,
                    sb.toString());
        }
        LOGGER.exiting(CLS, strAllocOptions);
        return strAllocOptions;
    }

    /**
     * Builds 'space=(unit,(primary,secondary))'. With an explicit SPACE value it uses that text
     * and the parsed unit, e.g. 'space=(trk,(10,5))'; otherwise it estimates TRK amounts, giving
     * 'space=(TRK,(1,1))' when recLen is not positive.
     */
    public String getSpaceCmd(int recLen) {
        TraceHelper.traceEntry(LOGGER, CLS);

        StringBuilder ocb=new StringBuilder();

        ocb.append("space=(");

        if(strSpace==null){
            int trksNeeded=1;
            int trkSecondary=1;
            int dsRcdLen = 1;
            int blks_trk = 1;
            if(recLen>0){
                // A zero BLKSIZE falls back to recLen plus 4 bytes, a zero LRECL to recLen.
                int blkSize = (iBlkSize == 0) ? recLen + 4 : iBlkSize;
                int recFMlen = (iLRecl == 0) ? recLen : iLRecl;

                if(blkSize-4 > iLRecl){
                    blks_trk = blkSize/recFMlen;
                }else{
                    blkSize = recFMlen+4;
                    blks_trk = blkSize/recFMlen;
                }

                dsRcdLen = blkSize;
                // blks_trk becomes LRECL-size records per track, then recLen records per track; a
                // recLen above the effective LRECL makes the last factor 0.
                blks_trk *= (iBytesPerTrk /dsRcdLen);
                blks_trk *= (recFMlen/recLen);



                // Keeps the divisor below from being zero.
                if(blks_trk==0){
                    blks_trk=1;
                }

                // Long arithmetic keeps iRecords*recLen from overflowing int. Example with
                // defaults, recLen 1000 and 5000 records: 28000/12000 = 2 per block, times
                // 56664/28000 = 2 blocks per track, times 12000/1000 = 12 gives 48; 5000000/48000
                // = 104 primary and 10 secondary tracks.
                trksNeeded=(int)((long)iRecords*recLen/((long)blks_trk*recLen));
                // Secondary is a tenth of primary; both are raised to at least 1.
                trkSecondary=trksNeeded/10;

                if(trksNeeded<1){
                    trksNeeded=1;
                }
                if(trkSecondary<1){
                    trkSecondary=1;
                }


            }
            ocb.append("TRK,(");
            ocb.append(trksNeeded);
            ocb.append(",");
            ocb.append(trkSecondary);
        	
        }else{
        	switch(spaceType){
        	case CYCLIC:
        		ocb.append("cyc");
        		break;
        	case BLOCKS:
        		ocb.append("blk");
        		break;
        	case TRACKS:
        	default:
        		ocb.append("trk");        		
        	}
        	ocb.append(",(").append(strSpace);
        }

        ocb.append("))");

        LOGGER.exiting(CLS, ocb.toString());
        return ocb.toString();
    }

    /**
     * Reads the static flag, so it reflects the latest construction, not necessarily this
     * instance.
     */
    public boolean isDynamicAlloc() {
        return fDynAlloc;
    }

    /**
     * Each letter sets one bit and commas are ignored, so order and repeats do not matter: 'B,V'
     * gives 3 and mode VB. Only V, VB and VBS are accepted; 'VS' (5), an empty value or any other
     * character returns true. A stray character still lets a valid bit set update the mode.
     */
    private boolean setRECFMode(String strRecMode) {
        //Current Record Mode. Contains the values of V, B, and S
        //
        //bit representation of record format mode.
        //bit 0: V
        //bit 1: B
        //bit 2: S
        int bRecFmode = 0;

        boolean fInvalidRecMode = false;
        for (char c : strRecMode.toCharArray()) {
            switch (c) {
            case 'V':
                bRecFmode |= 1;
                break;
            case 'B':
                bRecFmode |= 2;
                break;
            case 'S':
                bRecFmode |= 4;
                break;
            case ',':
                break;
            default:
                fInvalidRecMode = true;
                break;
            }
        }

        switch (bRecFmode) {
        case 1:
            strRECFM_Mode = "V";
            break;
        case 3:
            strRECFM_Mode = "VB";
            break;
        case 7:
            strRECFM_Mode = "VBS";
            break;
        default:
            fInvalidRecMode = true;
            break;
        }
        return fInvalidRecMode;
    }

}
