package com.ibm.dnq.mpres;

import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.MessageEditingAndValidationUserExits;
import com.ibm.dni.msgval.ValidationError;
import com.ibm.dni.msgval.codeword.CodeWord;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.msgdefs.Any;
import com.ibm.dni.msgval.msgdefs.Attribute;
import com.ibm.dni.msgval.msgdefs.Data;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.mpres.mdnav.FieldRefBuilder;
import com.ibm.dnq.mpres.mdnav.MDUtil;
import com.ibm.dnq.mpres.mdnav.MsgDefNav;
import com.ibm.dnq.util.FieldRef;
import com.ibm.dnq.util.Parameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class FormedCtntImpl implements MPFormedContent {
    private static final String CLS =
        FormedCtntImpl.class.getName();
    private static final Logger LOGGER =
        Logger.getLogger(CLS);

    /**
     * '\0' in multi-line text node means "empty line".
     */
    private static final String EMPTY_LINE_MARKER = "\u0000";
    
    /**
     * Regex pattern representing carriage return + line feed.
     */
    public static final Pattern CRLF_LINEBREAK =
        Pattern.compile("\r\n");

    /**
     * MessageContentImpl
     */
    private final MessageCtntImpl message_content;

    /**
     * MessageEditingAndValidationApi for shortcut
     */
    private final MessageEditingAndValidationApi meav_api;

    /**
     * Is message context SWIFT FIN x98
     */
    private final boolean is_finx98;
    
    /**
     * Formed content; String to String
     */
    private final Map<String, String> formed_content;

    /**
     * occurence counters
     */
    private Map<String, Integer> occ_counters;

    /**
     * retyped content
     */
    private Map<String, String> retyped_content;

    /**
     * choice selections
     */
    private Map<String, Integer> choice_selections;

    /**
     * Standard constructor.
     * @param msgctnt message content
     */
    public FormedCtntImpl(MessageCtntImpl msgctnt) {
        if (msgctnt == null) {
            throw new NullPointerException("MessageCtntImpl");
        } else {
            message_content = msgctnt;
            meav_api = msgctnt.getMessageValidator().getInternalApi();
            boolean finx98 = false;
            try {
                MessageDomainSO msgdom = msgctnt.getMessageValidator().getMessageDefSetSO().getMessageDomainSO();
                String msgtype = meav_api.getMessageType();
                finx98 = ((msgdom != null) && msgdom.isForMT() && (msgtype != null) && msgtype.endsWith("98"));
            } catch (LocException lx) {
                LogUtil.log(LOGGER, CLS, "<constructor>", lx);
            }
            is_finx98 = finx98;
            formed_content = new HashMap<String, String>();
            occ_counters = new HashMap<String, Integer>();
            choice_selections = new HashMap<String, Integer>();
            retyped_content = new HashMap<String, String>();
        }
    }

    /**
     * Getter for field 'message_content'.
     * @return field value
     */
    public final MPMessageContent getMessageContent() {
        return message_content;
    }

    /**
     * Getter for internal MessageValidator.
     * @return internal MessageValidator instance
     */
    public final MessageValidator getMessageValidator() {
        return message_content.getMessageValidator();
    }

    /**
     * Getter for formed content.
     * @param ref map key
     * @return map value
     */
    public final String getMessageContent(String ref) {
        String result = formed_content.get(ref);
        if ((result != null) && EMPTY_LINE_MARKER.equals(result)) {
            result = "";
        }
        return result;
    }

    /**
     * Getter for retyped content.
     * @param ref map key
     * @return map value
     */
    public final String getRetypedContent(String ref) {
        String result = retyped_content.get(ref);
        if ((result != null) && EMPTY_LINE_MARKER.equals(result)) {
            result = "";
        }
        return result;
    }

    /**
     * Getter for selected selector.
     * @param ref selector context
     * @return selector index or null
     */
    public final Integer getChoiceSelection(String ref) {
        Integer result = choice_selections.get(ref);
        return result;
    }

    /**
     * Determines the key to use for prefix.
     * @param prefix prefix to search for
     * @return key from formed content or null
     */
    public final String getKeyByPrefix(String prefix) {
        String result = null;
        boolean done = false;
        for (Iterator<String> iter = formed_content.keySet().iterator(); iter.hasNext() && !done ;) {
            String k = iter.next();
            if (k.startsWith(prefix)) {
                result = k;
                done = (k.length() > prefix.length());
            }
        }
        return result;
    }

    /**
     * Determins and returns the visible occurrence count.<br>
     * The result is cached and only recalculated on request ('recount' parameter = true).
     * @param baseref base reference to count occurrences for
     * @param recount if true, recalculate count (required on field removal, if no occurrences exist)
     * @return remaining occurrences
     */
    public int getOccurrenceCount(String baseref, boolean recount) {

        Integer iobj = occ_counters.get(baseref);
        if (iobj != null && !recount) {
            return iobj.intValue();
        }

        // recount for given base reference
        final String MTH = "getOccurrenceCount"; // TODO reuse
        boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

        if (trcfinest) {
            LOGGER.logp(Level.FINEST, CLS, MTH, "recount for "+baseref);
        }

        // determine last existing suffix
        String maxkey = null;
        for (String key : formed_content.keySet()) {
            if (key.startsWith(baseref) && ((maxkey == null) || (key.compareTo(maxkey) > 0))) {
                maxkey = key;
            }
        }

        if (trcfinest) {
            LOGGER.logp(Level.FINEST, CLS, MTH, "maximum suffix " + (maxkey != null? maxkey.substring(baseref.length()) : null));
        }

        // extract count from suffix
        int count = 0;
        if (maxkey != null) {
            int open = maxkey.indexOf('[',baseref.length());
            int close = maxkey.indexOf(']',open+1);
            if (open == baseref.length() && close > open+1) {
                // extract index value but don't fail if parsing does not work
                try {
                    count = Integer.parseInt(maxkey.substring(open+1, close));
                } catch (NumberFormatException nfx) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLS, MTH, "bad occurrence index; prefix, maxkey:\n"+baseref+"\n"+maxkey);
                    }
                    count = 1;
                }
            } else {
                count = 1;
            }
        }
        // return count
        if (trcfinest) {
            LOGGER.logp(Level.FINEST, CLS, MTH, "recount result "+count);
        }
        return count;
    }

    /**
     * Clear formed content.
     */
    protected void clearFormedContent() {
        message_content.invalidateFormat(MPMessageContent.Format.FORMED);
        formed_content.clear();
        occ_counters.clear();
        choice_selections.clear();
        retyped_content.clear();
    }

    /**
     * Reads formed message content from internal.
     * @throws LocException problems during read operation
     */
    protected void readFromInternal() throws LocException {
        clearFormedContent();
        Field msgdef = meav_api.getDefinition();
        // walk only MSG tree, only those contents are of interest for us
        walkFieldDefinitionRFI(msgdef, null, false);

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, "readFromInternal", String.valueOf(formed_content));
        }
    }

    /**
     * Expand (minimum) key set to be written with additional keys defined within formed content.<br>
     * No input (null) means all keys shall be written.
     * @param keys initial set of keys to be written (may be null)
     * @return sorted set of keys which need to be written
     */
    protected SortedSet<String> expandKeysToWrite(Set<String> keys) {
        // Expand key set to be written with keys defined in formed content (except null input which means anyway: write all)
        if (keys == null) {
            return new TreeSet<String>(formed_content.keySet());
        }
        if (keys.isEmpty()) {
            return new TreeSet<String>();
        }
        SortedSet<String> expa = new TreeSet<String>(keys);
        for (Iterator<String> iter = formed_content.keySet().iterator(); iter.hasNext();) {
            String candidate = iter.next();
            boolean needed = false;
            for (Iterator<String> keyter = keys.iterator(); !needed && keyter.hasNext();) {
                String ref = keyter.next();
                needed = (ref != null && ref.startsWith(candidate));
            }
            if (needed) {
                expa.add(candidate);
            }
        }
        return expa;
    }

    /**
     * "Clean" list of keys to write (expanded key set) and determine keys which need to be erased.<br>
     * Cleaning does the following:
     * <ol>
     *      <li>key is chosen selector: add it / remove super-keys, remove subkeys of unchosen selectors
     *      <li>key is unchosen (but valid) selector: add keys representing selection / remove subkeys
     * </ol>
     * @param allkeys input key set, gets modified (required)
     * @param erase added keys to be erased (can be null if no erase shall happen)
     * @throws LocException problems during filtering
     */
    protected void filterKeysToWrite(SortedSet<String> allkeys, SortedSet<String> erase) throws LocException {
        // filter selection information (do this first, erase alters formed content!)
        final String MTH = "filterKeysToWrite";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
            LOGGER.entering(CLS, MTH, new Object[] { allkeys, erase });
        }
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLS, MTH, "choices "+choice_selections);
        }
        Iterator<String> choices = new TreeSet<String>(choice_selections.keySet()).iterator(); // order of iteration is important here
        MsgDefNav mdnav = new MsgDefNav(meav_api);
        while (choices.hasNext()) { // TODO recursion could/should be implemented
            String choice = choices.next().toString();
            // determine selected selector
            Integer selected = choice_selections.get(choice);
            Selector selector = null;
            Field choicefld = null;
            if (selected != null && selected.intValue() >= 0) { // valid selector selected
                choicefld = mdnav.getFieldDef(choice);
                selector = (Selector) choicefld.getSelectors().get(selected);
                // get erase facility from selector definition (TODO define proper erase behaviour)
                if (selector != null && selector.isErase()) {
                    selector = null;
                }
            }
            String chosenprefix = null; // prefix of keys to be kept (in case a valid selector is identified)
            if (selector != null) {
                // extract selected prefix from reference string
                FieldRefBuilder frb = mdnav.buildSelectorRef(choicefld, choice, selector, true);
                chosenprefix = frb.getBaseReference();
                // add information of chosen selector
                allkeys.add(chosenprefix);
            } else if (erase != null) {
                // no valid selector chosen (or erase forced), erase choice field itself
                erase.add(choice);
            }

            // now remove all keys defined for the selection node but not valid for chosen variant (or all consider no variant chosen / forced to be erased)
            for (Iterator<String> iter = allkeys.iterator(); iter.hasNext();) {
                String candidate = iter.next();
                if (candidate.startsWith(choice) &&
                    ((chosenprefix == null) || !candidate.startsWith(chosenprefix))) {
                    iter.remove();
                }
            }
        }
        if (trcfiner) {
            LOGGER.logp(Level.FINER, CLS, MTH, "to be written: "+allkeys);
            LOGGER.logp(Level.FINER, CLS, MTH, "to be deleted: "+erase);
            LOGGER.exiting(CLS, MTH);
        }
    }

    /**
     * Writes specified keys of formed message content to internal.
     * @param validate perform validation?
     * @param keys contents to write
     */
    protected List<ProblemNotice> writeToInternal(boolean validate, Set<String> keys) {
        // XXX This method is too long, algorithms/processing should be separated into its own methods to ensure readability
        
        final String MTH = "writeToInternal";
        
        // a null or empty key set means the complete message is written
        boolean fullmsg = (keys == null || keys.isEmpty());

        ArrayList<ProblemNotice> errors = new ArrayList<ProblemNotice>();

        // add defined fields
        SortedSet<String> ktw = expandKeysToWrite(keys); // only these nodes will be written to
        // add erase parts
        SortedSet<String> kte = (fullmsg ? null : new TreeSet<String>());
        try {
            filterKeysToWrite(ktw, kte);
        } catch (LocException lx) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, "could not filter keys to write", lx);
            }
            errors.add(toNotice(lx, null));
        }

        // If a complete message shall be written, be sure the distinct message validator is empty
        if (fullmsg) {
            try {
                String pckg = meav_api.getDefinition().getPackageName();
                MessageEditingAndValidationUserExits meavux = MessageEditingAndValidationUserExits.getUserExits(meav_api, pckg);
                // standard clear call
                meav_api.getDom().clear();
                if (meavux != null) {
                    meavux.init();
                }
            } catch (LocException lx) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLS, MTH, "problem when clearing message validator", lx);
                }
                errors.add(toNotice(lx, null));
            }
        }

        // erase specified keys
        Iterator<String> iter = null;
        if (kte != null && !kte.isEmpty()) {
            iter = kte.iterator();
        }
        while (iter != null && iter.hasNext()) {
            String ref = iter.next();
            try {
                meav_api.erase(ref);
            } catch (LocException lx) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLS, MTH, "could not erase "+ref, lx);
                }
                errors.add(toNotice(lx, ref));
            }
        }
        // write to specified keys
        boolean trcfinest =LOGGER.isLoggable(Level.FINEST); 
        for (iter = ktw.iterator(); iter.hasNext();) {
            // get and write value
            String ref = iter.next();
            String value = formed_content.get(ref);
            if (value != null && value.length() > 0) {
                if (EMPTY_LINE_MARKER.equals(value)) {
                    value = "";
                }
                try {
                    // TODO should only write if formed_content is different to what is currently in internal
                    if (trcfinest) {
                        LOGGER.logp(Level.FINEST, CLS, MTH, "writing '"+value+"' to "+ref);
                    }
                    meav_api.write(ref, value);
                } catch (LocException lx) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLS, MTH, "could not write to node "+ref, lx);
                    }
                    errors.add(toNotice(lx, ref));
                }
            } else if (!fullmsg) {
                // erase empty fields
                // TODO should only delete if there is anything to delete, as below does not issue a warning
                try {
                    if (trcfinest) {
                        LOGGER.logp(Level.FINEST, CLS, MTH, "erasing "+ref);
                    }
                    meav_api.erase(ref);
                } catch (LocException lx) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLS, MTH, "could not erase node "+ref, lx);
                    }
                    errors.add(toNotice(lx, ref));
                }
            }
        }
        // validate
        if (validate) {
            // hurray, we are done; perform validation
            ArrayList<ValidationError> notNormalizedErrors = new ArrayList<ValidationError>();
            try {
                meav_api.checkMessage(notNormalizedErrors);
            } catch (LocException lx) {
                errors.add(toNotice(lx, null));
            }
            // also process DNiVE protocol errors
            Iterator<ValidationError> viter = notNormalizedErrors.iterator();
            while (viter.hasNext()) {
                ValidationError dnive = (ValidationError) viter.next();
                dnive.setReference(normalizeMsgReference(dnive.getReference()));
                // No code word info set
                errors.add(toNotice(dnive, dnive.getReference(), dnive.getRuleName()));
            }
        }

        // log problem info
        if (errors != null && !errors.isEmpty()) {
            Iterator<ProblemNotice> niter  = errors.iterator();
            while (niter.hasNext()) {
                LogUtil.log(MPMessageContent.VALIDATION_LOGGER, CLS, "writeToInternal", niter.next());
            }
        }

        return Collections.unmodifiableList(errors);
    }

    /**
     * Removes tail from string.
     * @param str string
     * @param sfx tail to remove
     * @return string trimmed by tail length
     */
    protected static final String rmSuffix(String str, String sfx) {
        return str.substring(0, str.length() - sfx.length());
    }

    /**
     * Utility method used for DNiVe exception and code word processing.
     * @param reference original DNiVE reference
     * @return reference converted to presentation api format
     */
    protected static final String normalizeMsgReference(String reference) {
        // convert DNiVE message reference into Presentation API format
        // relative reference e.g. /Message_Block/MsgDef:GR/MsgDef:F16F:GR[1]/MsgDef:F16F[1]/MsgDef:F36F[1]
        // node with text content  /Message_Block/MsgDef:79[1]/#text[1]
        // data element            /Message_Block/MsgDef:GR[1]/MsgDef:F16F:GR[1]/MsgDef:F16F[1]/MsgDef:F132[1]
        // attribute               /Message_Block/MsgDef:GR[1]/MsgDef:F16F:GR[1]/MsgDef:F16F[1]/attribute::25D[1]
        if (reference == null) {
            return null;
        }
        StringBuilder normalized = new StringBuilder(reference.length() + 50);

        int startpos = 0;
        int slashPos, occurence;
        String pathPart;
        for (boolean stop = false; stop == false;) {
            pathPart = null;
            occurence = 1;
            slashPos = reference.indexOf('/', startpos + 1);
            if (slashPos != -1) {
                pathPart = reference.substring(startpos, slashPos);
                startpos = slashPos;
            } else {
                pathPart = reference.substring(startpos);
                stop = true;
            }
            if (pathPart.indexOf("#text") != -1) {
                // evaluate occurence suffix
                int posOccEnd = pathPart.length() - 1;
                char occEndChar = pathPart.charAt(posOccEnd);
                if (occEndChar == ')' || occEndChar == ']') {
                    int posOccBegin = pathPart.lastIndexOf(occEndChar == ')' ? '(' : '[');
                    try {
                        occurence = Integer.parseInt(pathPart.substring(posOccBegin + 1, posOccEnd));
                    } catch (NumberFormatException nfe) {
                        // use the default occurence==1
                    }
                    pathPart = pathPart.substring(0, posOccBegin);
                }
                normalized.append(pathPart).append('(');
                normalized.append(occurence);
                normalized.append(')');
            } else if (pathPart.indexOf("attribute::") != -1) {
                normalized.append(pathPart);
            } else {
                // evaluate occurence suffix
                int posOccEnd = pathPart.length() - 1;
                if (pathPart.charAt(posOccEnd) == ']') {
                    int posOccBegin = pathPart.lastIndexOf('[');
                    try {
                        occurence = Integer.parseInt(pathPart.substring(posOccBegin + 1, posOccEnd));
                    } catch (NumberFormatException nfe) {
                        // use the default occurence==1
                    }
                    pathPart = pathPart.substring(0, posOccBegin);
                }
                normalized.append(pathPart);
                FieldRef.appendIndex(normalized, occurence);
            }
        }

       return normalized.toString();
    }

    /**
     * Convert {@link LocMessage} to {@link ProblemNotice}.
     * @param msg exception message
     * @param ref reference
     * @return ProblemNotice instance
     */
    public final ProblemNotice toNotice(LocMessage msg, String ref) {
        return new NoticeImpl(msg, ref, null);
    }

    /**
     * Convert {@link LocMessage} to {@link ProblemNotice}.
     * @param msg exception message
     * @param ref reference
     * @param errorCode error code used by DNiVE
     * @return ProblemNotice instance
     */
    public final ProblemNotice toNotice(LocMessage msg, String ref, String errorCode) {
        return new NoticeImpl(msg, ref, null, errorCode);
    }

    /**
     * Interpret parameter collection.
     * @param opmode mode of message processing
     * @param mdc MDC to use for interpretation
     * @param params parameters
     * @return list of ProblemNotice (null if no problems occurred)
     */
    public List<ProblemNotice> interpretParameters(OperationMode opmode, PresentationMDC mdc, Parameters params) {
        if (opmode == null) {
            throw new NullPointerException("OperationMode");
        }
        if (mdc == null) {
            throw new NullPointerException("PresentationMDC");
        }
        if (params == null) {
            throw new NullPointerException("Parameters");
        }

        List<ProblemNotice> problems = new ArrayList<ProblemNotice>();

        // prepare processing
        SortedSet<String> structurals = null;
        if (opmode.isMessageEditable()) {
            clearFormedContent();
            // writing back occurs for each structural field and later erases not existing fields
            structurals = new TreeSet<String>();
        } else if (opmode.isMessageRetypeable()) {
            retyped_content.clear();
        }

        // take all parameters which match the MDC data maps
        Map<String,String> datamap = mdc.getDataMap();
        processParams(opmode, mdc, params, datamap.keySet(), structurals, problems);

        if (!datamap.isEmpty()) {
            // take all remaining "hidden parameters"
            // required in order to be able to recreate the message as it came in
            processParams(opmode, mdc, new Parameters.MapOfString(datamap), null, structurals, problems);
        }

        // write back
        if ((structurals != null) && !structurals.isEmpty()) {
            List<ProblemNotice> pnl = writeToInternal(false, structurals);
            if (pnl != null && !pnl.isEmpty()) {
                problems.addAll(pnl);
            }
        }
        if (opmode.isMessageEditable()) {
            message_content.markFormat(MPMessageContent.Format.FORMED);
        }

        return problems.isEmpty() ? null : problems;
    }

    /**
     * Interpret parameter collection.
     * @param opmode mode of message processing
     * @param mdc MDC to use for interpretation
     * @param params parameters
     * @param excludes exclude this fields
     * @param structurals sorted set of refs (modified in case of struct. fields)
     * @param problems list of ProblemNotices (modified in case of problems)
     */
    protected void processParams(OperationMode opmode, PresentationMDC mdc, Parameters params, Set<String> excludes, SortedSet<String> structurals, List<ProblemNotice> problems) {
        final String MTH = "processParams";
        boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

        if (excludes == null) {
            excludes = Collections.emptySet();
        }
        // init
        int debugfldcnt = 0;
        // process all parameter
        for (Iterator<String> iter = params.getNames(); iter.hasNext();) {
            String pname = iter.next();
            if (excludes.contains(pname)) {
                if (trcfinest) {
                    LOGGER.logp(Level.FINEST, CLS, MTH, "excludes contains "+pname);
                }
                continue;
            }

            FormField field = FormField.fromName(pname);
            if (field == null) {
                // we are only interested in known fields
                continue;
            }
            // obtain reference
            String pref = mdc.toRef(field.getReference());
            String pval = params.getValue(pname);
            if (pref == null) {
                // If the reference can't be found in the reference map, it can be a bad argument or a programing error.
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLS, MTH, "unknown short ref: " + field.getReference());
                }
                continue;
            }
            debugfldcnt++;

            if (trcfinest && (pval.length() > 0 || field.getType() != FormField.FieldType.PLAIN)) {
                LOGGER.logp(Level.FINEST, CLS, MTH, field + " = " + pval); // TODO can be very performance intensive, remove?
            }
            boolean structural = false;
            // process known field
            switch (field.getType()) {
            case PLAIN:
                // these only shall be written
                if (opmode.isMessageEditable() && pval.length() > 0) {
                    setFieldValue(pref, pval, mdc, formed_content, problems);
                }
                break;
            case STRUCTURAL:
                if (opmode.isMessageEditable()) {
                    // structural field, because it was rendered, it exists
                    // remember it so that it gets written back
                    if (structurals != null) {
                        structurals.add(pref);
                    }
                    setFieldValue(pref, pval, mdc, formed_content, problems);
                }
                break;
            case EMPTYFICANT:
                if (opmode.isMessageEditable()) {
                    setFieldValue(pref, pval, mdc, formed_content, problems);
                }
                break;
            case SELECTOR:
                Integer num = null;
                // no else action: ignore invalid number values but allow empty string to erase selector
                if (pval != null && pval.length() > 0) {
                    try {
                        num = new Integer(pval);
                    } catch (NumberFormatException nfx) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CLS, MTH, "bad number " + pval + " for " + field, nfx);
                        }
                    }
                } else if (pval != null) {
                    // erase for following processing issued using "not present value"
                    num = Integer.MIN_VALUE;
                }

                // even if invalid or null, put it into choice selections: nullifies old choice
                choice_selections.put(pref, num);
                break;
            case RETYPE:
                if (opmode.isMessageRetypeable()) {
                    setFieldValue(pref, pval, mdc, retyped_content, problems);
                }
                break;
            case OCCURRENCES:
                num = null;
                try {
                    num = new Integer(pval);
                } catch (NumberFormatException nfx) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLS, MTH, "bad number " + pval + " for " + field, nfx);
                    }
                }
                occ_counters.put(pref, num);
                break;
            default:
                break;
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, "processed " + debugfldcnt + " fields, have " + mdc.getRefMap().size() + " mappings");
        }
    }

    /**
     * Translate (unedit) and set value string for given reference within specified content map.
     * @param ref reference
     * @param value edited value
     * @param mdc presentation MDC
     * @param content target map for content
     * @param problems list of ProblemNotices (may be null)
     */
    protected void setFieldValue(String ref, String value, PresentationMDC mdc, Map<String,String> content, List<ProblemNotice> problems) {
        final String MTH = "setFieldValue";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
            LOGGER.entering(CLS, MTH, new Object[] {ref, value});
        }
        TextArea ta = mdc.getTextArea(ref);
        if (ta == null && trcfiner) {
            LOGGER.logp(Level.FINER, CLS, MTH, "text area unavailable");
        }
        if (ta != null && value != null && ta.isTranslateToUpperCase()) {
            value = value.toUpperCase();
        }
        try {
            if (ta != null) {
                value = ta.deEdit(meav_api, ref, value);
            }
        } catch (LocException lx) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, "could not de-edit "+ref+": "+value, lx);
            }
            ProblemNotice notice = toNotice(lx, ref);
            LogUtil.log(LOGGER, CLS, MTH, notice);
            if (problems != null) {
                problems.add(notice);
            }
        } catch (Exception x) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, "could not de-edit "+ref+": "+value, x);
            }
        }
        if (ta != null && ta.getMax() > 1) {
            // store multi line information in separated lines
            // line break split pattern must be the same as used by deEdit TODO move into method of TextArea
            String[] lines = value.split("\r?\n", -1);
            if (trcfiner) {
                LOGGER.logp(Level.FINER, CLS, MTH, "split into " + lines.length + " lines");
            }
            // restrict FieldRef to same 'with occurrence index' pattern as mdc
            FieldRef fr = new FieldRef(ref);
            if (LOGGER.isLoggable(Level.FINE) && fr.getIndex() >= 0) {
                LOGGER.logp(Level.FINE, CLS, MTH, "attention: multi-line field ref without []\n"+ref);
            }
            // create storage pattern by overwriting occurrence index
            for (int i = 0; i < lines.length; i++) {
                // in multi-line mode, each '\n' in incoming data is interpreted as addition line (= additional occurrence)
                fr.setIndex(i+1);
                String line = lines[i];
                if (line.length() < 1) {
                    // XXX on library level details of internal storage format!!!
                    // empty lines of multi line fields are internally stored as EMPTY_LINE_MARKER, to distinguish from "field not available"
                    line = EMPTY_LINE_MARKER;
                }
                content.put(fr.toString(), line);
            }
        } else {
            value = CRLF_LINEBREAK.matcher(value).replaceAll("\n");
            content.put(ref, value);
        }
        if (trcfiner) {
            LOGGER.exiting(CLS, MTH);
        }
    }

    /**
     * Creates code word options to be presented to the user.
     * @param mdc presentation mdc instance (not null)
     * @param refid reference id (not null)
     * @return code words or null if none available
     * @throws LocException problems during retrieval of options
     */
    public CWOptions lookupOptions(PresentationMDC mdc, String refid) throws LocException {
        if (mdc == null) {
            throw new NullPointerException("PresentationMDC");
        }
        if (refid == null) {
            throw new NullPointerException("refid");
        }
        // perform lookup and convert
        String ref = mdc.toRef(refid);
        TextArea ta = mdc.getTextArea(ref);
        if (ta == null) {
            return null;
        }
        List cwl = ta.getPrompts(meav_api, ref);
        if (cwl == null || cwl.size() < 1) {
            return null;
        }
        // convert
        CWOptions.MergeMode mm = null;
        if (ta.getMax() > 1) {
            if (ta.isConcatenatePrompt()) {
                mm = CWOptions.MergeMode.MULTI_APPEND;
            } else {
                mm = CWOptions.MergeMode.MULTI_REPLACE;
            }
        } else {
            if (ta.isConcatenatePrompt()) {
                mm = CWOptions.MergeMode.SINGLE_APPEND;
            } else {
                mm = CWOptions.MergeMode.SINGLE_REPLACE;
            }
        }
        List<CWItem> items = new ArrayList<CWItem>(cwl.size());
        for (Iterator iter = cwl.iterator(); iter.hasNext();) {
            CodeWord cw = (CodeWord) iter.next();
            String descr = cw.getExplanation();
            if (descr != null && descr.length() < 1) {
                descr = null;
            }
            items.add(new ItemImpl(cw.getValue(), descr));
        }
        CWOptions result = new OptionsImpl(items, mm);
        return result;
    }

    /**
     * Create an occurrence for a specific node
     * @param reference node reference (occurrence index superfluous)
     * @return new reference
     */
    public final String createOccurrence(String reference) {

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, "createOccurrence", reference);
        }
        message_content.assertFormat(MPMessageContent.Format.FORMED);

        // mark formed content as the current format
        message_content.markFormat(MPMessageContent.Format.FORMED);

        String base = reference;
        int visocc = getOccurrenceCount(base, false);
        Integer newocc = new Integer(visocc + 1);
        occ_counters.put(base, newocc);

        FieldRef fref = new FieldRef(reference + "[]");
        fref.setIndex(newocc.intValue());
        return fref.getReference();
    }

    /**
     * Remove an occurrence of an element.
     * @param reference node reference
     * @return base reference of the node
     * @see MPFormedContent#removeOccurrence(java.lang.String)
     */
    public final String removeOccurrence(String reference) {

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, "removeOccurrence", reference);
        }
        message_content.assertFormat(MPMessageContent.Format.FORMED);

        // mark formed content as the current format
        message_content.markFormat(MPMessageContent.Format.FORMED);

        FieldRef curref = new FieldRef(reference);
        String baseref = curref.getBase();
        int occindex = curref.getIndex();

        int visocc = getOccurrenceCount(baseref, false);

        Set<String> set = formed_content.keySet();
        String availableKeys[];
        availableKeys = set.toArray(new String[set.size()]);

        for (int i = 0; i < availableKeys.length; i++) {
            if (availableKeys[i].startsWith(reference)) {
                formed_content.remove(availableKeys[i]);
            }
        }

        for (int i = occindex; i <= (visocc + 1); i++) {
            curref.setIndex(i + 1);
            String sourceReference = curref.toString();

            curref.setIndex(i);
            String destinationReference = curref.toString();

            for (int j = 0; j < availableKeys.length; j++) {
                if (availableKeys[j].startsWith(sourceReference)) {
                    String value = (String) formed_content.get(availableKeys[j]);
                    formed_content.remove(availableKeys[j]);
                    formed_content.put(destinationReference + availableKeys[j].substring(sourceReference.length()), value);
                }
            }

        }

        set = choice_selections.keySet();
        availableKeys = set.toArray(new String[set.size()]);

        for (int i = 0; i < availableKeys.length; i++) {
            if (availableKeys[i].startsWith(reference)) {
                choice_selections.remove(availableKeys[i]);
            }
        }

        for (int i = occindex; i <= (visocc + 1); i++) {
            curref.setIndex(i + 1);
            String sourceReference = curref.toString();

            curref.setIndex(i);
            String destinationReference = curref.toString();

            for (int j = 0; j < availableKeys.length; j++) {
                if (availableKeys[j].startsWith(sourceReference)) {
                    Integer value = choice_selections.get(availableKeys[j]);
                    choice_selections.remove(availableKeys[j]);
                    choice_selections.put(destinationReference + availableKeys[j].substring(sourceReference.length()), value);
                }
            }

        }

        int newVisOcc = visocc - 1;
        if (newVisOcc < 0) {
            newVisOcc = 0;
        }

        occ_counters.put(baseref, new Integer(newVisOcc));

        return baseref;
    }

    /**
     * Compares previously entered data with retyped data for given MDC.
     * @param opmode operation mode
     * @param mdc MDC to process retype fields of
     * @return list of ProblemNotice or null if no problems
     */
    public List<ProblemNotice> checkRetypedContent(OperationMode opmode, PresentationMDC mdc) throws LocException {
        final String MTH = "checkRetypedContent";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER); 
        if (trcfiner) {
            LOGGER.entering(CLS, MTH);
        }

        List<ProblemNotice> problems = new ArrayList<ProblemNotice>();
        
        if (!opmode.isMessageRetypeable()) {
            LocMessage msg = new LocMessageImpl(MsgPresMessages.OPERATION_MODE_NOT_RETYPE_1);
            problems.add(toNotice(msg, null));
            if (trcfiner) {
                LOGGER.exiting(CLS, MTH, "wrong operation mode "+opmode);
            }
            return problems;
        }
        // otherwise opmode is retype mode
        Set<String> fields = mdc.getRetypeFields();
        if (fields != null && !fields.isEmpty()) {
            for (Iterator<String> iter = fields.iterator(); iter.hasNext(); ) {
                String ref = iter.next();
                String retyped = (String) retyped_content.get(ref);
                String expected = (String) formed_content.get(ref);
    
                if (retyped == null) {
                    retyped = "";
                }
                if (expected == null) {
                    expected = "";
                }

                // now compare retyped against formed message content
                try {
                    // check if custom comparison is required
                    TextArea ta = mdc.getTextArea(ref);
                    boolean ok = false;
                    if (ta != null) {
                        ok = ta.compare(meav_api, ref, expected, retyped);
                    } else {
                        if (trcfiner) {
                            LOGGER.logp(Level.FINER, CLS, MTH, "text area unavailable");
                        }
                        ok = expected.equals(retyped);
                    }

                    if (!ok) {
                        if (trcfiner) {
                            LOGGER.logp(Level.FINER, CLS, MTH, "incorrect input for "+ref);
                        }
                        LocMessage msg = new LocMessageImpl(MsgPresMessages.RETYPED_DATA_NOT_CORRECT_1, new Object[]{ref});
                        problems.add(toNotice(msg, ref));
                    }
                } catch (LocException lx) {
                    LogUtil.log(LOGGER, CLS, MTH, lx);
                    LocMessage msg = new LocMessageImpl(MsgPresMessages.RETYPE_COMPARISON_FAILED_1, new Object[]{ref});
                    problems.add(toNotice(msg, ref));
                    problems.add(toNotice(lx, ref));
                }
            }
            if (trcfiner) {
                LOGGER.exiting(CLS, MTH, problems);
            }
            return (problems.isEmpty() ? null : problems);
        }
        if (trcfiner) {
            LOGGER.exiting(CLS, MTH, "no retype fields in metadata");
        }
        return null;
    }

    /**
     * Walk function used by {@link #readFromInternal()} method in order to collect field contents and occurrence counters.
     * <p>
     * The method processes all fields from the message definition and determines the number of occurrences of each field.
     * </p>
     * @param fld message definition
     * @param paref reference of parent element or null (if root of current traversing scheme)
     * @param emptydata should data elements with no content be recognised as existing?
     * @throws LocException problems during processing
     */
    private final void walkFieldDefinitionRFI(Field fld, FieldRef paref, boolean emptydata) throws LocException {
        final String MTH = "walkFieldDefinitionRFI"; // TODO reuse
        String parefstr = (paref != null ? paref.getReference() : "/");
        String relref = MDUtil.getRelRef(meav_api, fld, parefstr);
        FieldRef curef = null;
        if (paref != null) {
            curef = paref.createChildRef(relref, -1);
        } else {
            curef = new FieldRef("/" + relref, -1);
        }

        // check if exists
        int exists = meav_api.numberOf(curef.getBase(), "");
        if (exists < 1) {
            return;
        }

        boolean multiocc = (fld.getMax() > 1);
        MsgDef[] children = null;
        try {
            List<MsgDef> childlist = fld.getChildDefinitions(meav_api, curef.getBase());
            if (childlist != null && childlist.size() > 0) {
                children = (MsgDef[]) childlist.toArray(new MsgDef[childlist.size()]);
            }
        } catch (Exception x) {
            LogUtil.log(MPMessageContent.VALIDATION_LOGGER, CLS, MTH, x);
        }

        boolean childemptydata = fld.isContentTypeChoice();

        int numoccs = 1;
        if (multiocc) {
            // sum up occurrences for items of multi-occurrence containers
            numoccs = meav_api.numberOf(relref, parefstr);
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLS, "walkFieldDefinitionRFI", "numberOf(relref,paref) = " + numoccs + "\n" + relref + "\n" + parefstr);
            }
        }
        // visit each occurrence and recurse into its child fields
        for (int occ = 1; occ <= numoccs; occ++) {
            curef.setIndex(occ);
            visitOccurrenceRFI(fld, curef, children, emptydata, multiocc);
            for (int c = 0; children != null && c < children.length; c++) {
                if (children[c] instanceof Field) {
                    Field child = (Field) children[c];
                    // recursive call for fields
                    walkFieldDefinitionRFI(child, curef, childemptydata);
                }
            }
        }
        if (multiocc && numoccs > 1) {
            occ_counters.put(curef.getBase(), new Integer(numoccs));
        }
    }

    /**
     * Visit specific occurrence of specified field definition and add occurrence data to formed content.
     * @param fld field definition currently at
     * @param curef current reference
     * @param children child element definitions
     * @param emptydata should data elements with no content be recognised as existing?
     * @param multiocc can the field occur more than once
     * @return true if anything has been added for this occurrence, false otherwise
     * @throws LocException problems during processing
     */
    private final boolean visitOccurrenceRFI(Field fld, FieldRef curef, MsgDef[] children, boolean emptydata, boolean multiocc) throws LocException {
        final String MTH = "visitOccurrenceRFI"; // TODO reuse
        // visit current occurrence
        boolean tracefinest = LOGGER.isLoggable(Level.FINEST);

        boolean exists = false;
        String curefstr = curef.getReference();
        StringBuilder childrefsb = new StringBuilder(curefstr.length() + 50);
        childrefsb.append(curefstr);
        int crbaselen = childrefsb.length();
        // read attributes
        List attributes = fld.getAttributes();
        if (attributes != null && !attributes.isEmpty()) {
            childrefsb.setLength(crbaselen);
            childrefsb.append("/attribute::");
            int crattrlen = childrefsb.length();
            for (Iterator iter = attributes.iterator(); iter.hasNext();) {
                Attribute attribute = (Attribute) iter.next();
                childrefsb.setLength(crattrlen);
                childrefsb.append(attribute.getName());
                String attref = childrefsb.toString();
                String data = meav_api.read(attref);
                if (data != null) {
                    // add attribute annotation
                    formed_content.put(attref, data);
                    exists = true;
                }
            }
        }
        // first check if there is anything to read
        boolean hasdatachild = false;
        if (children != null && children.length > 0) {
            for (int i = 0; (i < children.length) && !hasdatachild; i++) {
                hasdatachild = children[i] instanceof Data;
            }
        }

        if (hasdatachild) {
            // for content fields read data (or empty field exists marker)
            childrefsb.setLength(crbaselen);
            childrefsb.append("/#text(1)");
            String dataref = childrefsb.toString();
            String data = meav_api.read(dataref);
            if (data != null || emptydata) {
                // add content data
                if (tracefinest) {
                    LOGGER.logp(Level.FINEST, CLS, MTH, dataref + " = " + data); // TODO remove once tests are done
                }
                formed_content.put(dataref, data);
                exists = true;
            }
            if (!exists && multiocc) {
	            // check if the node exists at all, then store an empty line marker
	            String baseref = dataref.substring(0, crbaselen);
	            int num = meav_api.numberOf(baseref, "");
	            if (num > 0) {
                    if (tracefinest) {
                        LOGGER.logp(Level.FINEST, CLS, MTH, dataref + " = <EMPTY_LINE_MARKER>"); // TODO remove once tests are done
                    }
                    formed_content.put(dataref, EMPTY_LINE_MARKER);
                    exists = true;
	            }
            }
        }

        if (fld instanceof Any) {
            String data = meav_api.read(curefstr);
            if (data != null && data.length() > 0) {
                if (tracefinest) {
                    LOGGER.logp(Level.FINEST, CLS, MTH, "(any) " + curefstr + "\n" + data);
                }
                // FieldRef shall not be considered for it
                formed_content.put(curefstr, data);
                exists = true;
            }
        }

        return exists;
    }

}
