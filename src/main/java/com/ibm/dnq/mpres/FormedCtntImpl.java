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
	
    private static final String CLS = FormedCtntImpl.class.getName();
    
    private static final Logger LOGGER =
        Logger.getLogger( CLS );
    
    /** Content for empty lines in text fields with data length 1; as in the editor. */
    public static final String EMPTY_LINE_MARKER = "\00";
    
    /** Linebreak sequence - don't use this, unless it's absolutely necessary! */
    public static final Pattern CRLF_LINEBREAK = Pattern.compile("\r\n");
    
    protected final MessageCtntImpl message_content;
    
    protected final MessageValidator message_validator;
    
    protected final MessageEditingAndValidationApi meav_api;
    
    protected boolean is_finx98;
    
    protected boolean present_upper;
    
    protected boolean input_upper;

    /**
     * Contains fields entered on the form with corresponding node
     * references and values.
     * */
    protected final Map<String,String> formed_content;
    
    /** Entities that are subject to occurrence counting. */
    protected Map<String,Integer> occ_counters;
    
    /**
     * Contains the fields entered on the form that are used for the
     * retyping feature with corresponding node references and values.
     * */
    protected Map<String,String> retyped_content;
    
    /**
     * Contains selector list fields entered on form,
     * with corresponding node references and selected opts
     * (if opt was entered with key, 
     * the corresp. field with that value will be appended to it)
     * */
    protected Map<String,Integer> choice_selections;
    
    
    /** Formed content of the given message content, on its message validator. */
    public FormedCtntImpl( MessageCtntImpl msgctnt ) {
        this(msgctnt, msgctnt == null ? null : msgctnt.getMessageValidator());
    }

    public FormedCtntImpl( MessageCtntImpl msgctnt, MessageValidator msgval ) {
        // Both arguments are required; a null argument throws NullPointerException naming the
        // missing type.
        if (msgctnt == null) {
        	throw new NullPointerException("MessageCtntImpl");
        }
        if (msgval == null) {
        	throw new NullPointerException("MessageValidator");
        }
        this.message_content = msgctnt;
        this.message_validator = msgval;
        // meav_api must be assigned before setupMsgValInfo, which reads the message type through
        // it.
        this.meav_api = msgval.getInternalApi();
        setupMsgValInfo();
        this.formed_content = new HashMap<String,String>();
        this.occ_counters = new HashMap<String,Integer>();
        this.choice_selections = new HashMap<String,Integer>();
        
        this.retyped_content = new HashMap<String,String>();
    }
    
    /*
     * implementation details
     */
    
    protected void setupMsgValInfo() {
    	boolean finx98 = false;
    	try {
    		MessageDomainSO msgdom = 
    			this.message_content.
    			getMessageValidator().getMessageDefSetSO().getMessageDomainSO();
    		String msgtype = meav_api.getMessageType();
    		// is_finx98 is true only for an MT message domain whose message type ends in "98". On
    		// LocException it stays false.
    		finx98 = (msgdom != null) && 
    			msgdom.isForMT() &&
    			(msgtype != null) &&
    			msgtype.endsWith("98");
    	} catch (LocException lx) {
            LogUtil.log(LOGGER,CLS,"<constructor>",lx);
    	}
    	this.is_finx98 = finx98;
    }
    
    /*
     * access
     */
    
    public final MPMessageContent getMessageContent() {
    	return message_content;
    }
    
    
    public final void setUppercaseModes(boolean present, boolean input) {
    	this.present_upper = present;
    	this.input_upper = input;
    }
    
    
    /** Returns the boolean value for upper-case transformation for content presenting,
     * as set by the form processor. */
    public final boolean isPresentUpper() {
    	return present_upper;
    }
    
    
    /** Returns the boolean value for upper-case transformation for input check,
     * as set by the form processor. */
    public final boolean isInputUpper() {
    	return input_upper;    	
    }
    
    
    /** Returns the message validator that is associated with this object. */
    public final MessageValidator getMessageValidator() {
    	return message_validator;
    }
    
    
    /** Returns the corresponding data and metadata content presented in the FormPanel.
     * If a field was not filled up by the end user, including unfilled empty lines in multi-line fields,
     * empty string value is returned.*/
    public final String getMessageContent(String ref) {
    	String result = formed_content.get(ref);
    	// Turns the empty-line marker back into "", so callers see blank lines as empty; an
    	// unknown ref still gives null.
    	if ((result != null) && ("\00".equals(result))) {
    		result = "";
    	}
    	return result;
    }
    
    
    /** Returns the content for occurrence of the field specified by the index,
     * or empty string if the content was not filled by the end user */
    public final String getRetypedContent(String ref) {
    	String result = this.retyped_content.get(ref);
    	if ((result != null) && ("\00".equals(result))) {
    		result = "";
    	}
        return result;
    }
    
    
    /** Returns the index of the content for the occurrence of the field which was selected by the end user.
     * If a field was not filled up by the end user - value Integer.MIN_VALUE will return. */
    public final Integer getChoiceSelection(String ref) {
    	// null when no selection was submitted for ref or its number did not parse;
    	// Integer.MIN_VALUE when it was submitted empty.
    	Integer result = this.choice_selections.get(ref);
    	return result;
    }
    
    
    /** Returns the first key from {@link #formed_content} more specific than
     * the given prefix. */
    public final String getKeyByPrefix(String prefix) {
    	String result = null;
    	boolean done = false;
    	Iterator<String> iter = formed_content.keySet().iterator();
    	while (iter.hasNext() && !done) {
    		String k = iter.next();
    		if (k.startsWith(prefix)) {
    			result = k;
    			// An exact match is kept as a fallback while the search goes on; only a strictly
    			// longer key ends it. HashMap order decides which longer key is found first.
    			done = k.length() > prefix.length();
    		}
    	}
    	return result;
    }
    
    
    /** Returns number of occurrences of the given field, recalculating it if
     * requested or not yet known. The reference must identify a base
     * reference, i.e. it must not contain an index.
     * @param baseref field reference w/o final [index]
     * @param recount force recalculation from the formed content
     * @return number of occurrences of the field.
     */
    public int getOccurrenceCount(String baseref, boolean recount) {
    	
    	Integer iobj = this.occ_counters.get(baseref);
    	// A cached count wins unless recount is requested. A null entry, which is stored for an
    	// unparseable OCCURRENCES value, always leads to a recount. The recount result is not
    	// stored back.
    	if ((iobj != null) && (! recount)) {
    		return iobj.intValue();
    	}
    	
    	// recount
    	
        final String MTH = "getOccurrenceCount";
        boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
        if (trcfinest) {
        	LOGGER.logp(Level.FINEST, CLS, MTH, "recount for " + baseref);
        }
    	String maxkey = null;
    	Iterator<String> iter = formed_content.keySet().iterator();
    	/*
    	 * possible improvement: change formed_content map to SortedMap
    	 */
    	while (iter.hasNext()) {
    		String key = iter.next();
    		if (key.startsWith(baseref)) {
    			// Keeps the lexicographically greatest matching key; its index is taken as the
    			// count.
    			if ((maxkey == null) || (key.compareTo(maxkey) > 0)) {
    				maxkey = key;
    			}
    		}
    	}
    	if (trcfinest) {
	    	LOGGER.logp(Level.FINEST, CLS, MTH, "maximum suffix " +
	    			((maxkey != null)? maxkey.substring(baseref.length()) : null));
    	}
    	int count = 0;
    	if (maxkey != null) {
    		int open = maxkey.indexOf('[',baseref.length());
    		int close = maxkey.indexOf(']',open+1);
    		// The count is the index right after baseref. For example, baseref "/a/b" with maxkey
    		// "/a/b[3]/#text(1)" gives 3. A key with no index directly after baseref, or with an
    		// unparseable one, counts as one occurrence; no matching key gives 0.
    		if ((open == baseref.length()) && (close > open + 1)) {
    			try {
    				count = Integer.parseInt(maxkey.substring(open+1,close));
    			}
    			catch (NumberFormatException nfx) {
    				if (LOGGER.isLoggable(Level.FINE)) {
    					LOGGER.logp(Level.FINE,CLS,MTH,"bad occurrence index; prefix, maxkey:\n" + baseref + "\n" + maxkey);
    				}
    				count = 1;
    			}
    		}
    		else {
    			count = 1;
    		}
    	}
    	if (trcfinest) {
	    	LOGGER.logp(Level.FINEST, CLS, MTH, "recount result " + count);
    	}
    	return count;
    }
    
    
    /*
     * Reading
     */
    
    /** Clear Formed content that may have accumulated. */
    protected void clearFormedContent() {
        // The FORMED format is invalidated before the maps are emptied, since they no longer
        // describe the message.
        message_content.invalidateFormat(MPMessageContent.Format.FORMED);
        formed_content.clear();
        occ_counters.clear();
        choice_selections.clear();
        retyped_content.clear();
    }
    
    
    /** Reads message content from the MessageValidator and 
     * transfers the data to a formed object refmap representation
     * ({@link #formed_content}), filling up the {@link #occ_counters}.
     * Clears Formed content first. Setting formed state when done
     * is done by the caller.
     * @throws LocException when catastrophic errors occur.
     */
    protected void readFromInternal() throws LocException {
    	// Previous form content is dropped first, so only what the validator holds remains.
    	clearFormedContent();
    	Field msgdef = meav_api.getDefinition();
    	walkFieldDefinitionRFI(msgdef,null,false);
    	if (LOGGER.isLoggable(Level.FINE)) {
    		LOGGER.logp(Level.FINE,CLS,"readFromInternal",String.valueOf(formed_content));
    	}
    }

    
    /*
     * Writing
     */
    
    /* create a set of keys to write
     * 
     * - filter formed_content by prefixes
     * - keep-wins rules
     */
    
    /** Derives a full set of keys to be written to DNI message validator,
     * taking into account any relevant reference pattern that may apply.
     * @param keys the set of key prefixes to write;
     *        maybe <code>null</code>
     * @return entire set of {@link #formed_content} keys that correspond to 
     *         prefixes in <code>keys</code>. 
     */
    protected SortedSet<String> expandKeysToWrite(Set<String> keys) {
    	// null means write every key currently in formed_content.
    	if (keys == null) {
    		return new TreeSet<String>(formed_content.keySet());
    	}
    	if (keys.isEmpty()) {
    		return new TreeSet<String>();
    	}
    	SortedSet<String> expa = new TreeSet<String>(keys);
    	Iterator<String> iter = formed_content.keySet().iterator();
    	while (iter.hasNext()) {
    		String candidate = iter.next();
    		boolean needed = false;
    		Iterator<String> keyter = keys.iterator();
    		while (!needed && keyter.hasNext()) {
    			String ref = keyter.next();
    			// A stored key is added when it is a prefix of a requested key, so stored
    			// ancestors of a requested ref are written with it. For example, requesting
    			// "/a[1]/b" pulls in a stored "/a[1]". Requested keys stay in the result even when
    			// formed_content has no value for them.
    			needed = (ref != null) && ref.startsWith(candidate);
    		}
    		if (needed) {
    			expa.add(candidate);
    		}
    	}
    	return expa;
    }
    
    /** Applies contextual rules to a set of keys to write, filtering for those
     * keys that actually ought to be written to the message.
     * Some keys may be explicitly listed for erasing.
     * 
     * @param allkeys contains candidate keys; modified when method returns 
     * @param erase receives extra "keys" to erase; must be supplied empty, or <code>null</code>
     */
    protected void filterKeysToWrite(SortedSet<String> allkeys, SortedSet<String> erase) throws LocException {
    	// if a choice field had previously existed in formed_content 
    	// with different selection, it can no longer be written.
    	final String MTH = "filterKeysToWrite";
    	boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    	if (trcfiner) {
    		LOGGER.entering(CLS, MTH, new Object [] { allkeys, erase } );
    	}
    	if (LOGGER.isLoggable(Level.FINEST)) {
    		LOGGER.logp(Level.FINEST, CLS, MTH, "choices " +
    				choice_selections);
    	}
		// Iterates a sorted copy, so an outer choice is handled before the choices nested in it,
		// since a prefix sorts before its extensions.
		Iterator<String> choices = new TreeSet<String>(choice_selections.keySet()).iterator();
		MsgDefNav mdnav = new MsgDefNav(this.meav_api);
		while (choices.hasNext()) {
			String choice = choices.next().toString();
			Integer selected = choice_selections.get(choice);
			Selector selector = null;
			Field choicefld = null;
			// Only a non-negative selection names a branch. null (nothing submitted or an
			// unparseable number) and Integer.MIN_VALUE (submitted empty) count as no selection,
			// and so does a selector marked erase.
			if (selected != null && selected.intValue()>=0) {
				choicefld = mdnav.getFieldDef(choice);
				selector = (Selector)choicefld.getSelectors().get(selected);
				if (selector != null && selector.isErase()) {
					selector = null;
				}
			}
			String chosenprefix = null;
			if (selector != null) {
				FieldRefBuilder frb = mdnav.buildSelectorRef(choicefld,choice,selector,true);
				chosenprefix = frb.getBaseReference();
				// The chosen branch's base reference is added before the pruning loop and starts
				// with itself, so the pruning keeps it.
				allkeys.add(chosenprefix);
			}
			else {
				if (erase != null) {
					// Without a branch the whole choice subtree is erased in a partial write. In a
					// full write erase is null, because the message is cleared anyway.
					erase.add(choice);
				}
			}

			// Removes every key under the choice that is not under the chosen branch, so values
			// left from another selection are never written. Removing through the iterator keeps
			// the iteration over the sorted set valid.
			Iterator<String> iter = allkeys.iterator();
			while (iter.hasNext()) {
	    		String candidate = iter.next();
	    		if (candidate.startsWith(choice)) {
	    			if ((chosenprefix == null) || (!candidate.startsWith(chosenprefix))) {
	    				iter.remove();
	    			}
	    		}
			}
			
		}
		if (trcfiner) {
    		LOGGER.logp(Level.FINER, CLS, MTH, "to be written: " + allkeys);
    		LOGGER.logp(Level.FINER, CLS, MTH, "to be deleted: " + erase);
    		LOGGER.exiting(CLS, MTH);
    	}
    }
    
    
    /** Write selected fields into message validator.
     * Surrender: when the internal refs of the fields are not existing,
     * no error message in meav is issued, no new occurrence is created.

     * @param validate do field validation too 
     * @param keys specific keys to write; may be <code>null</code> or empty to signify a complete message write
     */
    protected List<ProblemNotice> writeToInternal(boolean validate, Set<String> keys) {
    	final String MTH = "writeToInternal";
    	boolean fullmsg = (keys == null) || (keys.isEmpty());
    	ArrayList<ProblemNotice> errors = new ArrayList<ProblemNotice>();
    	SortedSet<String> ktw = expandKeysToWrite(keys);
    	// kte stays null in a full write, so filterKeysToWrite records no erasures.
    	SortedSet<String> kte = fullmsg? null : new TreeSet<String>();
    	try {
    		filterKeysToWrite(ktw,kte);
    	}
    	catch (LocException lx) {
        	if (LOGGER.isLoggable(Level.FINE)) {
        		LOGGER.logp(Level.FINE,CLS,MTH, "could not filter keys to write", lx);
        	}
    		errors.add(toNotice(lx, null));
    	}
    	if (fullmsg) {
    		// clear message validator
    		try {
                String pckg =
                	this.meav_api.getDefinition().getPackageName();
                MessageEditingAndValidationUserExits meavux = 
                	MessageEditingAndValidationUserExits.getUserExits( 
                			this.meav_api, pckg);                
                // A full write starts from an empty DOM. User exits found for the definition's
                // package are initialised only after the clear.
                this.meav_api.getDom().clear();
                if (meavux != null) {
                	meavux.init();
                } 
    		}
    		catch (LocException lx) {
            	if (LOGGER.isLoggable(Level.FINE)) {
            		LOGGER.logp(Level.FINE,CLS,MTH, "problem when clearing message validator", lx);
            	}
        		errors.add(toNotice(lx, null));            		
    		}
    	}
    	
    	// erase keys-to-erase
    	
    	Iterator<String> iter = null;
    	// Erase failures are collected per reference and do not stop the loop.
    	if ((kte != null) && (! kte.isEmpty())) {
    		iter = kte.iterator();
    	}
    	while ((iter != null) && iter.hasNext()) {
    		String ref = iter.next();
			try {
				this.meav_api.erase(ref);
			}
			catch (LocException lx) {
	        	if (LOGGER.isLoggable(Level.FINE)) {
	        		LOGGER.logp(Level.FINE,CLS,MTH, "could not erase " + ref, lx);
	        	}
	    		errors.add(toNotice(lx, ref));            		
			}
    	}

    	// write keys-to-write

    	boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
    	
    	iter = ktw.iterator();
    	while (iter.hasNext()) {
    		String ref = iter.next();
    		String value = formed_content.get(ref);
    		// Empty or missing values are never written. In a partial write the node is erased
    		// instead; in a full write it is left out of the cleared message. The empty-line
    		// marker is written as an empty string, so a blank line still creates its node.
    		if ((value != null) && (value.length() > 0)) {
    			if ("\00".equals(value)) {
        			value = "";
        		}
    			try {
    				if (trcfinest) {
    					LOGGER.logp(Level.FINEST,CLS,MTH,"writing '" +
    							value + "' to " + ref);
    				}
    				this.meav_api.write(ref, value);
    			}
    			catch (LocException lx) {
    	        	if (LOGGER.isLoggable(Level.FINE)) {
    	        		LOGGER.logp(Level.FINE,CLS,MTH, "could not write to node " + ref, lx);
    	        	}
    	    		errors.add(toNotice(lx, ref));            		
    			}
        	}
    		else if (!fullmsg) {
    			// erase node when values are empty in a PARTIAL write
    			try {
    				if (trcfinest) {
    					LOGGER.logp(Level.FINEST,CLS,MTH,"erasing " + ref);
    				}
    				this.meav_api.erase(ref);
    			}
    			catch (LocException lx) {
    	        	if (LOGGER.isLoggable(Level.FINE)) {
    	        		LOGGER.logp(Level.FINE,CLS,MTH, "could not erase node " + ref, lx);
    	        	}
    	    		errors.add(toNotice(lx, ref));            		
    			}
    		}
    	}
    	
    	// now, check field definitions if desired
    	
    	if (validate) {
        	ArrayList<ValidationError> notNormalizedErrors = new ArrayList<ValidationError> ();
        	try {
        		this.meav_api.checkMessage(notNormalizedErrors);
        	} catch (LocException lx) {
	    		errors.add( toNotice(lx, null) );
        	}
    		Iterator<ValidationError> viter = notNormalizedErrors.iterator();
    		while (viter.hasNext()) {
    			ValidationError dnive = viter.next();
    			// Validator references are normalized before wrapping, so every element step in a
    			// notice carries an explicit index.
    			dnive.setReference((normalizeMsgReference(dnive.getReference())));
  	    		ProblemNotice pnl = toNotice(dnive, dnive.getReference(), dnive.getRuleName() );
  	    		errors.add(pnl);
    		}
    	}

    	// Every problem, including validation errors, is logged before returning; the returned
    	// list is never null.
    	if ((errors != null) && (! errors.isEmpty())) {
	    	Iterator<ProblemNotice> niter = errors.iterator();
	    	while (niter.hasNext()) {
	    		LogUtil.log(MPMessageContent.VALIDATION_LOGGER,CLS,"writeToInternal", niter.next());
	    	}
	    }

    	return Collections.unmodifiableList(errors);
    	
    }
    
    protected static final String rmSuffix(String text, String sfx) {
    	// Precondition: text ends with sfx, since only its length is used. For example,
    	// rmSuffix("x/a[]", "[]") gives "x/a". An sfx longer than text throws
    	// StringIndexOutOfBoundsException.
    	return text.substring(0, text.length() - sfx.length());
    }
    
    
    /** normalize zero appendixes and correct the zero node position counter
     * into a valid occurrence counter that starts from 1 for the first occurrence.
     * @param reference reference that has to be normalized; may be <code>null</code>
     * @return The normalized message reference; <code>null</code> if given reference was <code>null</code>.
     */
    protected static final String normalizeMsgReference(String reference){
    	
    	if ( reference == null ) {
    		return null;
    	}
    	// estimate length, avoids dynamic buffer resizing
    	StringBuilder normalized = new StringBuilder(reference.length()+50);
        int startpos = 0;
        boolean stop = false;
        
        while (!stop) {
        	String pathPart = null;
        	int occurence = 1;
            // Searching from startpos + 1 skips the slash the part starts with, so each part keeps
            // its leading slash. For example, "/a/b" gives "/a" and then "/b".
            int slashPos = reference.indexOf('/', startpos + 1);
            if (slashPos != -1){
                pathPart = reference.substring(startpos, slashPos);
                startpos = slashPos;
            } else {
                pathPart = reference.substring(startpos);
                stop = true;
            }
            
            // Text parts use a round-bracket index: "/#text" becomes "/#text(1)", while
            // "/#text(2)" keeps 2.
            if (pathPart.indexOf("#text") != -1) {
                int posOccEnd = pathPart.length() - 1;
                char occEndChar = pathPart.charAt(posOccEnd);
                if (occEndChar == ')' || occEndChar == ']'){
                    int posOccBegin = pathPart.lastIndexOf(occEndChar == ')' ? '(' : '[');
                    try {
                        occurence = Integer.parseInt(pathPart.substring(posOccBegin+1, posOccEnd));
                    } catch (NumberFormatException nfe){
                        // ignored
                    }
                    pathPart = pathPart.substring(0,posOccBegin);
                }
                normalized.append(pathPart).append('(');
                normalized.append(occurence);
                normalized.append(')');
            }
            else if (pathPart.indexOf("attribute::") != -1) {
            	normalized.append(pathPart);
            }
            else {
                // Element parts lose a trailing bracketed index and get it back through
                // FieldRef.appendIndex. A missing or unparseable index becomes 1, and a parsed
                // index is passed on unchanged.
                int posOccEnd = pathPart.length() - 1;
                if (pathPart.charAt(posOccEnd) == ']'){
                    int posOccBegin = pathPart.lastIndexOf('[');
                    try {
                        occurence = Integer.parseInt(pathPart.substring(posOccBegin+1, posOccEnd));
                    } catch (NumberFormatException nfe){
                        // ignored
                    }
                    pathPart = pathPart.substring(0,posOccBegin);
                }
                normalized.append(pathPart);
            	FieldRef.appendIndex(normalized,occurence);
            }
        }
        return normalized.toString();
    }
	    
    
    /** Wrap a LocMessage into an implementation of ProblemNotice */
    public final ProblemNotice toNotice(LocMessage msg, String ref) {
    	return new NoticeImpl(msg,ref,null);
    }

    /** Wrap a LocMessage into an implementation of ProblemNotice
     * and allow user defined error code settings */
    public final ProblemNotice toNotice(LocMessage msg, String ref, String errorCode) {
    	return new NoticeImpl(msg,ref,null,errorCode);
    }
    
	/** Takes a posted form: the message fields when the mode edits the message, the retyped
	 * fields when it retypes; other modes change nothing. */
	public List<ProblemNotice> interpretParameters(OperationMode opmode, PresentationMDC mdc, Parameters params) {
		if (opmode.isMessageEditable()) {
			return saveMessageContent(mdc, params);
		}
		return opmode.isMessageRetypeable() ? saveRetypedContent(mdc, params) : null;
	}

	public List<ProblemNotice> checkRetypedContent(OperationMode opmode, PresentationMDC mdc) throws LocException {
		return checkRetypedContent(mdc);
	}

	public List<ProblemNotice> saveMessageContent(PresentationMDC mdc, Parameters params) {
		List<ProblemNotice> problems = new ArrayList<ProblemNotice>();
		SortedSet<String> structurals = new TreeSet<String>();
        // Starts from an empty formed state. FORMED is marked only at the end, after the
        // structural fields were written.
        clearFormedContent();
        // datamap entries are skipped here and processed separately below
		Map<String,String> datamap = mdc.getDataMap();
        processParams(mdc, params, datamap.keySet(), structurals, problems);
        if (! datamap.isEmpty()) {
        	processParams(mdc, new Parameters.MapOfString(datamap), null, structurals, problems);
        }
        if ((structurals != null) && (! structurals.isEmpty())) {
        	// Structural fields go to the validator right away, as a partial write without
        	// validation.
        	List<ProblemNotice> pnl = writeToInternal(false, structurals);
        	if ((pnl != null) && (! pnl.isEmpty())) {
        		problems.addAll(pnl);
        	}
        }
	    message_content.markFormat(MPMessageContent.Format.FORMED);
	    // Returns null, not an empty list, when nothing went wrong.
	    return problems.isEmpty()? null : problems;
	}

    
    protected void processParams(PresentationMDC mdc, Parameters params, Set<String> excludes, SortedSet<String> structurals, List<ProblemNotice> problems) {
    	
    	final String MTH = "processParams";
    	boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
    	
    	if (excludes == null) {
    		excludes = Collections.emptySet();
    	}
    	int debugfldcnt = 0;
        Iterator<String> iter = params.getNames();
        while (iter.hasNext()) {
            String pname = iter.next();
            if (excludes.contains(pname)) {
            	if (trcfinest) {
            		LOGGER.logp(Level.FINEST,CLS,MTH, "excludes contains " + pname);
            	}
            	continue;
            }
            FormField field = FormField.fromName( pname );
            if (field != null) {
            	String pref = mdc.toRef(field.getReference());
            	String pval = params.getValue(pname);
            	if (pref == null) {
            		if (LOGGER.isLoggable(Level.FINE)) {
            			LOGGER.logp(Level.FINE,CLS,MTH, "unknown short ref: "  + field.getReference());
            		}
            		continue;
            	}
            	debugfldcnt++;
            	if (trcfinest &&
            			((pval.length() > 0) ||
            			 (field.getType() != FormField.FieldType.PLAIN))) {
            		LOGGER.logp(Level.FINEST,CLS,MTH, field + " = " + pval);
            	}
                boolean structural = false;
            	switch (field.getType()) {
            	case PLAIN:
            		// Empty plain fields are not stored at all.
            		if (pval.length() > 0) {
            			setFieldValue(pref, pval, mdc, formed_content, problems);
            		}
            		break;
            	// Structural fields are stored even when empty and collected for the immediate
            	// partial write in saveMessageContent.
            	case STRUCTURAL:
            		if (structurals != null) {
                        structurals.add(pref);
            		}
            		setFieldValue(pref, pval, mdc, formed_content, problems);
            		break;
            	// Stored even when empty, unlike PLAIN.
            	case EMPTYFICANT:
            		setFieldValue(pref, pval, mdc, formed_content, problems);
            		break;
            	case SELECTOR:
            		Integer num = null;
            		// An empty submission becomes Integer.MIN_VALUE, meaning no selection; an
            		// unparseable value is stored as null.
            		if ((pval != null) && (pval.length() > 0)) {
                		try {
                			num = new Integer(pval);
                		}
                		catch (NumberFormatException nfx) {
                    		if (LOGGER.isLoggable(Level.FINE)) {
                    			LOGGER.logp(Level.FINE,CLS,MTH, "bad number " +
                    					pval + " for " + field, nfx);
                    		}
                		}
            		} else if (pval!=null) {
						num = Integer.MIN_VALUE;
            		}
            		choice_selections.put(pref, num);
            		break;
            	case OCCURRENCES:
            		// An unparseable count is stored as null, which getOccurrenceCount treats as
            		// unknown.
            		num = null;
            		try {
            			num = new Integer(pval);
            		}
            		catch (NumberFormatException nfx) {
                		if (LOGGER.isLoggable(Level.FINE)) {
                			LOGGER.logp(Level.FINE,CLS,MTH, "bad number " +
                					pval + " for " + field, nfx);
                		}
            		}
            		occ_counters.put(pref, num);
            		break;
            	default:
            		// nothing to do for RETYPE
            	}
            }
        } // end of iteration on parameter names
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE,CLS,MTH, "processed " + debugfldcnt +
            		" fields, have " + mdc.getRefMap().size() + " mappings");
        }
    }

    
    protected void setFieldValue(String ref, String value, PresentationMDC mdc, Map<String,String> content, List<ProblemNotice> problems) {
    	final String MTH = "setFieldValue";
    	boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    	if (trcfiner) {
    		LOGGER.entering(CLS, MTH, new Object [] { ref, value } );
    	}
    	TextArea ta = mdc.getTextArea(ref);
    	if ((ta == null) && trcfiner) {
    		LOGGER.logp(Level.FINER,CLS,MTH, "text area unavailable");
    	}
    	if (value != null) {
    		// Upper-casing comes before de-editing, so the text area de-edits the upper-cased
    		// value.
    		if ((input_upper) || ((ta != null && ta.isTranslateToUpperCase()))) {
    			// possible alternative: use FormPanel.isTranslateToUpperCase()
    			value = value.toUpperCase();
    		}
    	}
    	try {
    		if (ta != null) {
    			value = ta.deEdit(meav_api, ref, value);
    		}
    	}
        catch (LocException lx) {
        	if (LOGGER.isLoggable(Level.FINE)) {
        		LOGGER.logp(Level.FINE,CLS,MTH, "could not de-edit " + ref + ": " + value, lx);
        	}
        	ProblemNotice notice = toNotice(lx, ref);
        	LogUtil.log(LOGGER,CLS,MTH, notice );
        	if (problems != null) {
        		problems.add( notice );
        	}
        }
    	catch (Exception x) {
        	if (LOGGER.isLoggable(Level.FINE)) {
        		LOGGER.logp(Level.FINE,CLS,MTH, "could not de-edit " + ref + ": " + value, x);
        	}
    		// could be NPE or ClassCastException, or possibly REX
    	}
		if ((ta != null) && (ta.getMax() > 1)) {
			// insert multiple occurrences for each content line
			String [] lines = value.split("\r?\n", -1);
			if (trcfiner) {
				LOGGER.logp(Level.FINER,CLS,MTH, "split into " +
						lines.length + " lines");
			}
			FieldRef fr = new FieldRef(ref);
        	if (LOGGER.isLoggable(Level.FINE)) {
        		// Logs when ref already carries an index, which setIndex below replaces.
        		if (fr.getIndex() >= 0) {
        			LOGGER.logp(Level.FINE,CLS,MTH,
        					"attention: multi-line field ref without []\n" + ref);
        		}
        	}
			for (int i=0; i<lines.length; i++) {
				// Line n is stored as occurrence n of ref, each under its own indexed key.
				fr.setIndex(i+1);
				String line = lines[i];
				if (line.length() < 1) {
					// replace truly empty line/data by marker, 
					// so it is not treated as an empty value on write.
					line = "\00";
				}
				content.put(fr.toString(), line);
			}
		}
		else {
			// Single-occurrence fields keep their line breaks, with CRLF normalized to LF.
			value = CRLF_LINEBREAK.matcher(value).replaceAll("\n");
			content.put(ref, value);
		}
		if (trcfiner) {
    		LOGGER.exiting(CLS, MTH);
    	}
    }
    
	public CWOptions lookupOptions(PresentationMDC mdc, String refid) throws LocException {
		
		if (mdc == null) {
			throw new NullPointerException("PresentationMDC");
		}
		if (refid == null) {
			throw new NullPointerException("refid");
		}
		String ref = mdc.toRef(refid);
		TextArea ta = mdc.getTextArea(ref);
		// Returns null when ref has no text area or the text area has no prompts.
		if (ta == null) {
			return null;
		}
		List cwl = ta.getPrompts(meav_api, ref);
		if ((cwl == null) || (cwl.size() < 1)) {
			return null;
		}

		CWOptions.MergeMode mm = null;
		// The merge mode depends on whether the field is multi-line (max above 1) and whether
		// prompts are concatenated.
		if (ta.getMax() > 1) {
			if (ta.isConcatenatePrompt()) {
				mm = CWOptions.MergeMode.MULTI_APPEND;
			}
			else {
				mm = CWOptions.MergeMode.MULTI_REPLACE;
			}
		}
		else {
			if (ta.isConcatenatePrompt()) {
				mm = CWOptions.MergeMode.SINGLE_APPEND;
			}
			else {
				mm = CWOptions.MergeMode.SINGLE_REPLACE;
			}
		}
		
    	List<CWItem> items = new ArrayList<CWItem>(cwl.size());
    	Iterator iter = cwl.iterator();
    	while (iter.hasNext()) {
    		CodeWord cw = (CodeWord)iter.next();
    		String descr = cw.getExplanation();
    		// An empty explanation is passed on as null.
    		if ((descr != null) && (descr.length() < 1)) {
    			descr = null;
    		}
    		items.add(new ItemImpl(cw.getValue(), descr));
    	}
    	CWOptions result = new OptionsImpl(items, mm);
    	
    	return result;
	}

	public final String createOccurrence(String reference, int numOfOccurrences) {
    	if (LOGGER.isLoggable(Level.FINE)) {
    		LOGGER.logp(Level.FINE,CLS,"createOccurrence", reference, numOfOccurrences);
    	}
		message_content.assertFormat(MPMessageContent.Format.FORMED);
        message_content.markFormat(MPMessageContent.Format.FORMED);
        String base = reference;
		Integer newocc;
        FieldRef frefFirst = null;
		for (int i = 0; i < numOfOccurrences; ++i) {
			// Without a stored counter the occurrences are counted from formed_content. Each pass
			// raises the counter by one; only the counter
			// changes and formed_content gets no keys. Example: counter 3 and numOfOccurrences 2
			// leave the counter at 5 and return the reference for occurrence 4.
			int visocc = getOccurrenceCount(base, false);
			newocc = new Integer( visocc + 1 );
    		occ_counters.put(base,newocc);
			FieldRef fref = new FieldRef(reference + "[]");
    	    fref.setIndex(newocc);
    	    if (i == 0) {
    	    	frefFirst = fref;
    	    }
		}
		// Returns null when numOfOccurrences is zero or negative; the counter is then unchanged.
		return (frefFirst == null)? null: frefFirst.getReference();
	}

	public final String removeOccurrence(String reference) {
    	if (LOGGER.isLoggable(Level.FINE)) {
    		LOGGER.logp(Level.FINE,CLS,"removeOccurrence", reference);
    	}
		message_content.assertFormat(MPMessageContent.Format.FORMED);
        message_content.markFormat(MPMessageContent.Format.FORMED);
        FieldRef curref = new FieldRef(reference);
    	String baseref = curref.getBase();
    	int occindex = curref.getIndex();
    	// Without a stored counter the occurrences are counted from formed_content.
    	int visocc = getOccurrenceCount(baseref, false);
		
    	
    	// remove refrence and content from formed_content
    	
    	Set<String> set = formed_content.keySet();
    	String [] availableKeys = set.toArray(new String [set.size()]);

    	for ( int i = 0; i < availableKeys.length; ++i ) {
    		// Drops the removed occurrence together with every key beneath it.
    		if (availableKeys[i].startsWith(reference)) {
    			formed_content.remove(availableKeys[i]);	                		
    		}
    	}
    	
    	{
	    	int i;
	    	// Shifts every later occurrence down by one, so keys of occurrence i+1 are renamed to
	    	// i. Example: with occurrences 1 to 3 and occurrence 2 removed, keys under occurrence
	    	// 2 were dropped above and keys under occurrence 3 become keys under occurrence 2.
	    	// Matching runs against the snapshot taken before the removals, so a renamed key is
	    	// never shifted twice.
	    	for (i = occindex; i <=visocc + 1; ++i ) {
	    		    		
	    		// replace reference with original reference+1
	    		
	    		curref.setIndex(i+1);
	    		String sourceReference = curref.toString();
	    		curref.setIndex(i);
	    		String destinationReference = curref.toString();
	    		for ( int j = 0; j < availableKeys.length; ++j ) { 
			    		if (availableKeys[j].startsWith(sourceReference)) {
			    			String value = formed_content.get(availableKeys[j]);
			    			formed_content.remove(availableKeys[j]);
			    			formed_content.put(destinationReference + availableKeys[j].substring(sourceReference.length()),value);
			    		}
	    		}
	    	}
    	}
    	
    	// remove refrence and content from choice_selections
    	
    	set = choice_selections.keySet();
    	availableKeys = set.toArray(new String [set.size()]);
    	
    	for ( int i = 0; i < availableKeys.length; ++i ) {
    		if (availableKeys[i].startsWith(reference)) {
    			choice_selections.remove(availableKeys[i]);	                		
    		}
    	}
    	
    	
    	{
	    	int i;
	    	// Same shift for selector choices, so a selection moves with its occurrence to the new
	    	// index.
	    	for (i = occindex; i <=visocc + 1; ++i ) {
	    		
	    		//replace all selections for second occ. + i
	    		
	    		curref.setIndex(i+1);
	    		String sourceReference = curref.toString();
	    		curref.setIndex(i);
	    		String destinationReference = curref.toString();
	    		for ( int j = 0; j < availableKeys.length; ++j ) { 
			    		if (availableKeys[j].startsWith(sourceReference)) {
			    			Integer value = choice_selections.get(availableKeys[j]);
			    			choice_selections.remove(availableKeys[j]);
			    			choice_selections.put(destinationReference + availableKeys[j].substring(sourceReference.length()),value);
			    		}
	    		}
	    	}
    	}
    	
    	
    	// decrease number of occurrences
    	
    	int newVisOcc;
    	// The counter never goes below zero.
    	if ((newVisOcc = (visocc - 1)) < 0) {
    		newVisOcc = 0;
    	}
		occ_counters.put( baseref, new Integer(newVisOcc) );
			
		return baseref;
	}

	public List<ProblemNotice> saveRetypedContent(PresentationMDC mdc, Parameters params) {
		if (mdc == null) {
			throw new NullPointerException("PresentationMDC");
		}
		if (params == null) {
			throw new NullPointerException("Parameters");
		}
    	final String MTH = "saveRetypedContent";
       	boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
       	List<ProblemNotice> problems = new ArrayList<ProblemNotice>();
    	SortedSet<String> structurals = null; // not expected here
        // Each call replaces all retyped content, and only RETYPE parameters are taken.
        retyped_content.clear();
        Iterator<String> iter = params.getNames();
        while (iter.hasNext()) {
            String pname = iter.next();
            FormField field = FormField.fromName( pname );
            if (field == null) {
            	continue;
            }
            if (field.getType() != FormField.FieldType.RETYPE) {
            	if (LOGGER.isLoggable(Level.FINE)) {
                	LOGGER.logp(Level.FINE,CLS,MTH, "parameter '" + pname +
                			"' has unexpected field type " + field.getType());
            	}
            	continue;
            }
            String pref = mdc.toRef(field.getReference());
            String pval = params.getValue(pname);
            if (pref == null) {
            	if (LOGGER.isLoggable(Level.FINE)) {
                	LOGGER.logp(Level.FINE,CLS,MTH, "parameter '" +
                			pname + "' has unknown short ref");
            	}
            	continue;
            }
            if (trcfinest) {
            	LOGGER.logp(Level.FINEST,CLS,MTH, field + " = " + pval);
            }
        	setFieldValue(pref, pval, mdc, retyped_content, problems);
        } // end of iteration on parameter names
        return problems.isEmpty()? null : problems;
	}

	public List<ProblemNotice> checkRetypedContent(PresentationMDC mdc) throws LocException {
        final String MTH = "checkRetypedContent";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
            LOGGER.entering(CLS, MTH);
        }
    	Set<String> fields = mdc.getRetypeFields();
    	if ((fields == null) || fields.isEmpty()) {
            if (trcfiner) {
                LOGGER.exiting(CLS, MTH, "no retype fields in metadata" );
            }
    		// Returns null both when the metadata has no retype fields and, at the end, when every
    		// field matches.
    		return null;
    	}
    	List<ProblemNotice> problems = new ArrayList<ProblemNotice>();
    	Iterator<String> iter = fields.iterator();
    	while (iter.hasNext()) {
    		String ref = iter.next();
    		String retyped = retyped_content.get(ref);
    		String expected = formed_content.get(ref);
    		// A field missing on either side compares as "".
    		if (retyped == null) {
    			retyped = "";
    		}
    		if (expected == null) {
    			expected = "";
    		}
    		try {
    			TextArea ta = mdc.getTextArea(ref);
    			boolean ok = false;
    			if (ta != null) {
    				ok = ta.compare(meav_api, ref, expected, retyped);
    			}
    			else {
    	    		if (trcfiner) {
    	    			LOGGER.logp(Level.FINER,CLS,MTH, "text area unavailable");
    	    		}
    				ok = expected.equals(retyped);
    			}
    			if (! ok) {
    				// With input upper-casing on, a difference only in case is accepted.
    				if (input_upper) {
    					ok = expected.equalsIgnoreCase(retyped);
    	    		}
    			}
    			if (! ok) {
    	    		if (trcfiner) {
    	    			LOGGER.logp(Level.FINER,CLS,MTH, "incorrect input for " + ref);
    	    		}
    				LocMessage msg = new LocMessageImpl(
    	            		MsgPresMessages.RETYPED_DATA_NOT_CORRECT_1,
    	            		new Object [] { ref } );
    				problems.add(toNotice(msg,ref));
    			}
    		}
    		catch (LocException lx) {
                LogUtil.log(LOGGER,CLS,MTH,lx);
        		LocMessage msg = new LocMessageImpl(
        				MsgPresMessages.RETYPE_COMPARISON_FAILED_1,
        				new Object [] { ref } );
				problems.add(toNotice(msg,ref));
				problems.add(toNotice(lx,ref));
    		}
    	}
        if (trcfiner) {
            LOGGER.exiting(CLS, MTH, problems );
        }
    	return problems.isEmpty()? null : problems;        
	}

    /** Populate {@link #formed_content} and {@link #occ_counters} from
     * the message in the message validator. This method is recursive.
     * <p>
     * For every existing occurrence of the field,
     * <code>visitOccurrenceRFI()</code> reads the attributes and data of
     * that occurrence into <code>formed_content</code>; afterwards the
     * element children of the field definition are walked.
     * Children of a choice field are read with empty data kept.
     * @throws LocException when serious processing errors are encountered.
     */
    private final void walkFieldDefinitionRFI(Field fld, FieldRef paref, boolean emptydata )
    throws LocException {
        final String MTH = "walkFieldDefinitionRFI";
    	String parefstr = (paref != null)? paref.getReference() : "/";
        String relref = MDUtil.getRelRef(meav_api,fld,parefstr);
        FieldRef curef = null;
        if (paref != null) {
            curef = paref.createChildRef(relref,-1);
        }
        else {
            curef = new FieldRef( "/" + relref,-1);
        }
        // A field absent from the message is skipped together with its whole subtree.
        int exists = meav_api.numberOf(curef.getBase(), "");
        if (exists < 1) {
            return;
        }
        boolean multiocc = (fld.getMax() > 1);
        MsgDef [] children = null;
        try {
            List<MsgDef> childlist =
                fld.getChildDefinitions(meav_api,curef.getBase());
            if ((childlist != null) && (childlist.size() > 0)) {
            	children = childlist.toArray(new MsgDef[childlist.size()]);
            }
        }
        catch (Exception x) {
            LogUtil.log(MPMessageContent.VALIDATION_LOGGER,CLS,MTH,x);
            // continue; maybe column is empty now
        }
        // Children of a choice store their data even when it is null.
        boolean childemptydata = fld.isContentTypeChoice();
        int numoccs = 1;
        if (multiocc) {
            // For multi-occurrence fields the count is taken relative to the parent reference.
            numoccs = meav_api.numberOf(relref,parefstr);
            if (LOGGER.isLoggable(Level.FINEST)) {
            	LOGGER.logp(Level.FINEST,CLS,MTH, "numberOf(relref,paref) = " +
            			numoccs + "\n" + relref + "\n" + parefstr);
            }
        }
        for (int occ=1;occ<=numoccs;occ++) {
            // curef is reused for every occurrence. Its index is set before both the visit and the
            // child walk of that occurrence.
            curef.setIndex(occ);
            visitOccurrenceRFI(fld,curef,children,emptydata, multiocc);
            // walk element children
            for (int c=0;children!=null && c<children.length;c++) {
                if ( children[c] instanceof Field ) {
                    Field child = (Field)children[c];
                    // recursion
                    // if current field is a choice, empty data of
                    // the child is kept
                    walkFieldDefinitionRFI(child,curef,childemptydata);
                }
            }
           
        }
        // Only counts above one are cached. Single occurrences are left to getOccurrenceCount,
        // which recounts from formed_content.
        if ( multiocc && numoccs > 1 ) { 
    		occ_counters.put( curef.getBase(), new Integer(numoccs) ); 
    	}           
        // else: Do not put single occurrences in occ_counters!
        
    }
    
    /** Reads one occurrence of the given field into {@link #formed_content}.
     * @return <code>true</code> if content for the given occurrence was found,
     * <code>false</code> otherwise.
     */
    private final boolean visitOccurrenceRFI(Field fld, FieldRef curef, MsgDef [] children, boolean emptydata, boolean multiocc)
    throws LocException {
        final String MTH = "visitOccurrenceRFI";
        boolean tracefinest = LOGGER.isLoggable(Level.FINEST);
        boolean exists = false;
        String curefstr = curef.getReference();
        StringBuilder childrefsb = new StringBuilder(curefstr.length()+50); // estimate length
        childrefsb.append(curefstr);        
        int crbaselen = childrefsb.length();
        // attribute traversal unconditionally. 
        List attributes = fld.getAttributes();
        if (attributes!=null && !attributes.isEmpty()) {
        	childrefsb.setLength(crbaselen);
        	childrefsb.append("/attribute::");
            int crattrlen = childrefsb.length();
            Iterator iter = attributes.iterator();
            while (iter.hasNext()) {
                Attribute attribute = (Attribute)iter.next();
                childrefsb.setLength(crattrlen);
                childrefsb.append(attribute.getName());
                String attref = childrefsb.toString();
                String data = meav_api.read(attref);
                if (data != null) {
                	formed_content.put(attref, data);
                	exists = true;
                }
            }        
        }
        // data traversal
        // only child key is #text(1)
        // having data children is tested from def children
        boolean hasdatachild = false;
        // Text is read only when a Data child definition exists, and always at "#text(1)".
        if (children != null) {
        	if (children.length > 0) {
	        	int i=0;
	        	while ((i<children.length) && (!hasdatachild)) {
	        		hasdatachild = children[i] instanceof Data;
	        		i++;
	        	}
	        }
	    }
        if ( hasdatachild ) {
        	childrefsb.setLength(crbaselen);
        	childrefsb.append( "/#text(1)" );
            String dataref = childrefsb.toString();
            String data = meav_api.read(dataref);
            if ((data != null) && present_upper) {
            	// change the case with modules' JVM locale that may be undetermined
            	data = data.toUpperCase();
            }
            // With emptydata a null value is stored too, so formed_content can map a key to null.
            if ((data != null) || emptydata ) {
                if (tracefinest) {
                    LOGGER.logp(Level.FINEST,CLS,MTH, dataref + " = " + data);
                }
                formed_content.put(dataref,data);
                exists = true;
            }
            // An occurrence of a multi-occurrence field with no attributes or text still exists as
            // a node. It gets the empty-line marker, so a blank line keeps its place and is
            // written back as an empty node.
            if ((! exists) && multiocc) {
            	String baseref = dataref.substring(0,crbaselen);
            	int num = meav_api.numberOf(baseref,"");
            	// instead of exists, we wonder here if the aunty node 
            	// was added as right sister of the e.g. last <crdt>.
            	if (num > 0) {
                    if (tracefinest) {
                        LOGGER.logp(Level.FINEST,CLS,MTH, dataref + " = <EMPTY_LINE_MARKER>");
                    }
                	formed_content.put(dataref,EMPTY_LINE_MARKER);
                	exists = true;
            	}
            }
        }
        
        // '-any' fields: the node itself carries the data and is read
        // similar to the attributes
        if ( (fld instanceof Any)){
            // Empty any-content is not stored.
            String data = meav_api.read(curefstr);
            	if ( (data != null) && ( data.length() > 0 )) {
            		if (tracefinest) {
                        LOGGER.logp(Level.FINEST,CLS,MTH, "(any) " + curefstr + "\n" + data);
            		}
            		formed_content.put( curefstr, data );
                   	exists = true;
                }
        }       
        return exists;
    }
	
	
}
