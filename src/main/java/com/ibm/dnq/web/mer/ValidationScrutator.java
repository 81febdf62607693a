/*
 * Decides whether a queued message passes standards validation and records user-facing messages in
 * the supplied list. Empty messages pass at once and unparsable ones fail with a message. Other
 * messages are imported as XML into an interactive MessageValidator, built for the definition set
 * named in the header, and then checked. A validation error list or a LocException from the check
 * gives false plus a message. Header problems and failures while creating the validator or
 * importing the message propagate as exceptions instead.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dni.msgval.ValidationError;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfo;
import com.ibm.dnq.queue.Message;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ValidationScrutator
implements RoutingActionInitiator.Scrutator {

    private static final String CLS = ValidationScrutator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** DNI foundation API, instantiated at start up. */
    protected final CommonMessageDomainService msgstdsService;

    public ValidationScrutator(CommonMessageDomainService msgstds) {

        super();
        // Fails at construction so that inspect and determineMsgDefSet can use the service without
        // null checks.
        if (msgstds == null) {
            throw new NullPointerException("CommonMessageDomainService");
        }
        
        msgstdsService = msgstds;
    }

    public boolean inspect(Message qcmsg, ComIbmDniHeader comibmdni, LocMessageList locmsgs)
    throws LocException {
        
        final String MTH = "inspect";

        // The message type is tested before the header is read, so empty and unparsable messages
        // are decided even without a standards header.
        if (MessageTypeID.EMPTY.equals(qcmsg.getMessageTypeID())) {
            
            // Empty messages pass without validation.
            return true;
        }

        else if (MessageTypeID.UNPARSABLE.equals(qcmsg.getMessageTypeID())) {
            
            LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_PARSABLE_1,
                new Object[] { String.valueOf(qcmsg.getID().getNumeral()) });
            locmsgs.addMessage(lm);
            
            return false;
        }

        // Select MessageDefSet according to standards header:
        MessageDefSetSO msgdefset = determineMsgDefSet(comibmdni);
        
        // Load and parse message:
        String payload = qcmsg.getPayload();
        // Creation and import lie outside the try below, so a LocException from them reaches the
        // caller and nothing is added to locmsgs.
        MessageValidator msgval = msgstdsService.createMessageValidator(msgdefset.getID(), ValidatorMode.INTERACTIVE);
        msgval.getInternalApi().importMessage("XML", payload);
        
        // Validate the message:
        boolean valid = false;
        try {
            ArrayList<ValidationError> valerrs = new ArrayList<ValidationError>();
            msgval.getInternalApi().checkMessage(valerrs);
            
            // A message is valid only when checkMessage reported no error at all. The errors
            // themselves are not copied into locmsgs.
            valid = valerrs.isEmpty();
            if (!valid) {
                
                LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_VALID_1,
                    new Object[] { String.valueOf(qcmsg.getID().getNumeral()) });
                locmsgs.addMessage(lm);
            }
        }
        catch (LocException lx) {
            
            LocMessage lm = new LocMessageImpl(MerWebMessages.COULD_NOT_VALIDATE_2,
                new Object[] {  String.valueOf(qcmsg.getID().getNumeral()), String.valueOf(lx) });
            locmsgs.addMessage(lm);

            LogUtil.log(LOGGER, CLS, MTH, lm);
            LogUtil.log(LOGGER, CLS, MTH, lx);
        }
        
        // Stays false when checkMessage threw, so a message that could not be checked is treated
        // as failing.
        return valid;
    }

    /**
     * @return <code>MessageDefSetSO</code>, never null.
     */
    protected MessageDefSetSO determineMsgDefSet(ComIbmDniHeader comibmdni)
    throws LocException {
        
        if (comibmdni == null) {
            throw new NullPointerException("ComIbmDniHeader");
        }

        final String MTH = "determineMsgDefSet";

        // Select MessageDefSet according to standards header:
        HMsgStandardInfo msi = comibmdni.getMsgStandardInfo();
        // A header without standards info cannot select a definition set, so this is logged and
        // thrown rather than added to locmsgs.
        if (msi == null) {
            
            LocException lx = new LocException(MerWebMessages.MISSING_MSGSTDS_INFO_0);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            throw lx;
        }
        
        String mdname = msi.getDomain();
        String dsname = msi.getDefinitionSet();
        // The definition set is looked up by its name alone. The domain named in the header must
        // then match the set's own domain, otherwise an exception carrying both names is thrown.
        MessageDefSetSO result = msgstdsService.getMessageDefSetSO(dsname);
        if (result == null
        || !result.getMessageDomain().getName().equals(mdname)) {
            
            LocException lx = new LocException(MerWebMessages.INVALID_MSGSTDS_INFO_2, new Object[] { mdname, dsname });
            LogUtil.log(LOGGER, CLS, MTH, lx);
            throw lx;
        }
        
        return result;
    }
}
