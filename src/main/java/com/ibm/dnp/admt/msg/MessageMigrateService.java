/*
 * Converts a message from one message definition set to another within a message domain. It
 * resolves the domain and both sets through a LookupFactory and reuses one processor per set from
 * a static cache. The message is imported as XML into the old processor and exported as SWIFTFIN
 * for DNIFIN, or as XML otherwise. That text is then imported into the new processor, which
 * exports XML. For DNIFIN the intermediate SWIFTFIN text is kept for getFinMessageFormat, and the
 * intermediate and final text pass through the static newMsg.
 */
package com.ibm.dnp.admt.msg;

import com.ibm.dni.msgstds.MessageDefinitionSet;
import com.ibm.dni.msgstds.MessageDomain;
import com.ibm.dni.msgstds.MessageDomainService;
import com.ibm.dni.msgstds.MessageProcessor;
import com.ibm.dnp.admt.common.Utils;
import com.ibm.dnp.admt.common.WbifnException;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.admt.mer.AdmMerToolMessages;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageMigrateService {

	static Locale loc = new Locale("en", "US");
	/**
	 * The bundle is loaded once with a fixed en_US locale, so error texts are always the US
	 * English ones.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("com.ibm.dnq.admt.mer.AdmMerToolMessages", loc);
	static String format = "XML";
	static String finFormat = "SWIFTFIN";
	/**
	 * Static, so it is shared by all instances; it holds the text of the latest export.
	 */
	static String newMsg = "";
	public static final String FINDOMAIN = "DNIFIN";

	private static final String CLASS = MessageMigrateService.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS);
	/**
	 * Processors are created once per definition set name and reused by later calls on any
	 * instance. The key is the set name alone, not the domain.
	 */
	private static HashMap<String, MessageProcessor> processorCache = new HashMap<String, MessageProcessor>();

	MessageDomainService.Lookup msgdomservlookup;
	MessageDomainService msgdomserv;
	MessageDomain msgdomain1;
	MessageDefinitionSet msgdefsold, msgdefsnew;
	MessageProcessor msgprocold, msgprocnew;
	private String finMessage = "";
	LookupFactory lfactory = new LookupFactory();



	/**
	 * Returns {migrated XML, "Ok"}. It throws WbifnException(8) for a null or empty message, and
	 * also for an unknown domain, old set or new set. For the last three it first shows the
	 * DNQA1206I error with msgid and the lookup failure.
	 */
	public String[] migrateMsg(int msgid,String message, String msgdomain, String oldMsgDefSet, String newMsgDefSet)
	throws WbifnException, LocException {

		final String sourceMethod = "migrateMsg";
		LOGGER.entering( CLASS, sourceMethod );
		if ( LOGGER.isLoggable(Level.FINER)) {
	      LOGGER.logp(Level.FINER, CLASS, sourceMethod,
	    		  "Message ["+message+"] "
	                    +"MsgDomain ["+msgdomain+"] "
	                    +"OldMsgDefSet ["+oldMsgDefSet+"] "
	                    +"newMsgDefSet ["+newMsgDefSet+"]" );
	    }

		//Validate and checking for correct parameters
		finMessage = "";
		if(message != null && !message.equals("") ) {

			String[] result = new String[2];
			// Cleared first, so a message that fails before its FIN export leaves no FIN format.
			finMessage = "";
			msgdomserv = lfactory.getService();

			// The domain is only checked for existence here, and its value is not used later.
			msgdomain1 = msgdomserv.getMessageDomain(msgdomain);
			if (msgdomain1 == null) {
				//Get the NLS and use the properties file
				String error = Utils.getMessage(res.getString("msgdom_not_found"), msgdomain);

				if(LOGGER.isLoggable(Level.FINE)){
					LOGGER.logp(Level.FINE, CLASS, sourceMethod, error);
				}

				Utils.displayMessageErr(res.getString(AdmMerToolMessages.msg.DNQA1206I.name()), msgid, error);
				throw new WbifnException(8);
			}

			msgdefsold = msgdomserv.getMessageDefinitionSet(oldMsgDefSet);
			if (msgdefsold == null) {
				//Get the NLS and use the properties file
				String error = Utils.getMessage(res.getString("old_def_not_found"), oldMsgDefSet);

				if(LOGGER.isLoggable(Level.FINE)){
					LOGGER.logp(Level.FINE, CLASS, sourceMethod, error);
				}

				Utils.displayMessageErr(res.getString(AdmMerToolMessages.msg.DNQA1206I.name()), msgid, error);
				throw new WbifnException(8);
			}

			msgdefsnew = msgdomserv.getMessageDefinitionSet(newMsgDefSet);
			if (msgdefsnew == null) {
				//Get the NLS and use the properties file
				String error = Utils.getMessage(res.getString("new_def_not_found"), newMsgDefSet);

				if(LOGGER.isLoggable(Level.FINE)){
					LOGGER.logp(Level.FINE, CLASS, sourceMethod, error);
				}

				Utils.displayMessageErr(res.getString(AdmMerToolMessages.msg.DNQA1206I.name()), msgid, error);
				throw new WbifnException(8);
			}

			// If the old and new set names are equal, both fields refer to one cached processor,
			// and the second import replaces the first message.
			if(!processorCache.containsKey(oldMsgDefSet)) {
				msgprocold = msgdomserv.createProcessor(msgdefsold);
				//Add the key to the hashmap
				processorCache.put(oldMsgDefSet, msgprocold);
			} else {
				msgprocold = processorCache.get(oldMsgDefSet);
			}

			if(!processorCache.containsKey(newMsgDefSet)) {
				msgprocnew = msgdomserv.createProcessor(msgdefsnew);
				//Add the key to the hashmap
				processorCache.put(newMsgDefSet, msgprocnew);
			} else {
				msgprocnew = processorCache.get(newMsgDefSet);
			}

			LOGGER.logp(Level.FINE, CLASS, sourceMethod, "msg="+message);
			LOGGER.logp(Level.FINE, CLASS, sourceMethod, "olddef="+msgdefsold.toString());
			LOGGER.logp(Level.FINE, CLASS, sourceMethod, "newdef="+msgdefsnew.toString());
			LOGGER.logp(Level.FINE, CLASS, sourceMethod, "importDomain="+msgdomain);
			LOGGER.logp(Level.FINE, CLASS, sourceMethod, "oldmsgproc="+msgprocold.toString());
			LOGGER.logp(Level.FINE, CLASS, sourceMethod, "newmsgproc="+msgprocnew.toString());

			// The input is always read as XML, whatever the domain; only the intermediate format
			// depends on the domain.
			msgprocold.importMessage(message,format);
			if(msgdomain.equals(FINDOMAIN)){
				newMsg = msgprocold.exportMessage(finFormat);
			}else{
					newMsg = msgprocold.exportMessage(format);
			}

			if ( LOGGER.isLoggable(Level.FINER) ) {
				LOGGER.logp(Level.FINER, CLASS, sourceMethod, "importoldmsg= "+newMsg);
			}

			if(msgdomain.equals(FINDOMAIN)){
				// For other domains finMessage stays empty.
				finMessage = newMsg;
			}

			// Must use the same format as the export above, so that the new processor reads
			// exactly what the old one wrote.
			if(msgdomain.equals(FINDOMAIN)){
				msgprocnew.importMessage(newMsg,finFormat);
			}else{
				  msgprocnew.importMessage(newMsg,format);
			}

			// The final result is XML for every domain.
			newMsg = msgprocnew.exportMessage(format);


			if ( LOGGER.isLoggable(Level.FINE) ) {
				LOGGER.logp(Level.FINE, CLASS, sourceMethod, "exportnewmsg= "+newMsg);
			}

			result[1]= "Ok";
			// Clearing leaves the cached processors holding no message for the next call that
			// reuses them.
			msgprocold.clearMessage();
			msgprocnew.clearMessage();
			result[0]= newMsg;
			LOGGER.exiting( CLASS, sourceMethod );
			return result;

		} else {
			throw new WbifnException(8);
		}
    }

	/**
	 * Returns the SWIFTFIN form of the message of the last call, or "" if that call was for
	 * another domain or failed before its FIN export.
	 */
	public String getFinMessageFormat(){
		return finMessage;
	}

	/**
	 * Supplies the MessageDomainService that migrateMsg uses, obtained from the static
	 * MessageDomainService.Lookup.getService.
	 */
	public class LookupFactory {
		MessageDomainService.Lookup lup;

	    void setLookup( MessageDomainService.Lookup lup ) {
	      this.lup = lup;
	    }

	    MessageDomainService getService() throws LocException {

	    	return MessageDomainService.Lookup.getService();
	    }
	  }

	/**
	 * Despite its name, this is an ordinary method, not a constructor: it replaces the factory
	 * that later migrateMsg calls use.
	 */
	public void LookupFactory(LookupFactory migFactory) {
		this.lfactory = migFactory;
	}
}
