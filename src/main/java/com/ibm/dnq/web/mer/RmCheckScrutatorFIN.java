/*
 * Decides whether a message may be routed by checking relationship-management authorization
 * between its local and remote addresses. The inspect method lets a message pass early when its
 * domain is absent or not for MT, when its type is exempt, empty or unparsable, or when the
 * test-BIC bypass applies to the local address. Otherwise it runs an RmCheckHelper check, and
 * accepts a refusal whose result is in stage 'T'. On a false result exactly one localized reason
 * is added to the caller's list; on true none is added.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dnp.jab.common.RmCheckHelper;
import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.util.MerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RmCheckScrutatorFIN implements RoutingActionInitiator.Scrutator {

    private static final String CLS = RmCheckScrutatorFIN.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Fixed at construction; when true, any message whose local address MerUtil reports as a test
     * BIC passes without a check.
     */
    protected final boolean ttBypass;
    protected final RmCheckService rmService;
    protected final CommonMessageDomainService msgstdsService;


    /**
     * 
     * @param msgstds non-null
     * @param rmsvc non-null
     * @param ttbypass true if and only if Relationship Management checks should be
     *                 bypassed for test&test BICs.
     */
    public RmCheckScrutatorFIN(final CommonMessageDomainService msgstds, final RmCheckService rmsvc, final boolean ttbypass) {

        // Failing fast here lets inspect use both services without null checks.
        if(msgstds == null)
            throw new NullPointerException("CommonMessageDomainService");
        if(rmsvc == null)
            throw new NullPointerException("RmCheckService");

        msgstdsService = msgstds;
        rmService = rmsvc;
        ttBypass = ttbypass;
    }


    /**
     * Determine if the from-to BIC combination can be authorized, taking a FIN Copy Service
     * identifier found in the payload into account.
     */
    @Override
    public boolean inspect(final Message qcmsg, final ComIbmDniHeader comibmdni, final LocMessageList locmsgs) throws LocException {

        final String MTH = "inspect";

        final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if(trcfiner)
            LOGGER.entering(CLS, MTH, String.valueOf(qcmsg.getID().getNumeral()));

        // A domain name that yields no domain object is treated the same as a non-MT domain and
        // passes.
        final MessageDomainSO msgdom = msgstdsService.getMessageDomainSO(qcmsg.getMessageDomainID().getName());
        if(msgdom == null || ! msgdom.isForMT()) {
            if(trcfiner)
                LOGGER.exiting(CLS, MTH, "let pass, not an MT domain: " + qcmsg.getMessageDomainID().getName());
            return true;
        }

        final MessageTypeID mtid = qcmsg.getMessageTypeID();
        if(RmCheckHelper.isExemptFIN(mtid.getType()) || ((Object) MessageTypeID.EMPTY).equals(mtid) || ((Object) MessageTypeID.UNPARSABLE).equals(mtid)) {
            if(trcfiner)
                LOGGER.exiting(CLS, MTH, "let pass, message type is exempt: " + mtid.getType());
            return true;
        }

        final boolean issend = qcmsg.getDirection() == MessageDirection.SEND;
        final String ownbic = qcmsg.getLocalAddressID().getAddress();
        // The remote address ID may be null; the resulting null corbic is routed to the
        // incomplete-address branch below.
        final String corbic = (qcmsg.getRemoteAddressID() != null ? qcmsg.getRemoteAddressID().getAddress() : null);

        if(ttBypass && MerUtil.isTestBIC(ownbic)) {
            if(trcfiner)
                LOGGER.exiting(CLS, MTH, "let pass, T&T bypass: " + ownbic);

            return true;
        }

        // lm stays null until a specific reason is reported, so the generic not-authorized message
        // is added only when no other reason exists.
        boolean ok = false;
        LocMessage lm = null;

        // length >= 8 used as fast check for ID format validity
        //
        if(corbic != null && corbic.length() >= 8) {
            final RmCheckHelper rmch = new RmCheckHelper(rmService);
            final String payload = qcmsg.getPayload();
            // When the payload yields a FIN Copy Service identifier, it is handed to the helper
            // before the check runs, so the check takes it into account.
            final String fcsvc = msgdom.getMTInspector().determineFINCopyService("XML", payload);
            if(fcsvc != null) {
                rmch.setFINCopyInfo(fcsvc, null);
                if(trcfiner)
                    LOGGER.logp(Level.FINER, CLS, MTH, String.valueOf(fcsvc));
            }
            ok = rmch.rmCheckFIN(ownbic, corbic, issend, mtid.getType(), null);

            if(! ok) {
                // A refused check still passes if the helper's result is in stage 'T', which the
                // trace reports as the trial phase.
                ok = (rmch.getResult().getRmStage() ==  'T');
                if(trcfiner)
                    LOGGER.logp(Level.FINER, CLS, MTH, "trial phase: " + ok);
            }

            // Reported only when the check still fails after the trial-stage test, and the helper
            // flags the FIN Copy Service as unknown.
            if(! ok && rmch.getResult().isUnknownFINCopy()) {
                lm = new LocMessageImpl(MerWebMessages.RM_AUTH_UNKNOWN_FIN_COPY_2, String.valueOf(qcmsg.getID().getNumeral()), rmch.getFINCopy());
                locmsgs.addMessage(lm);
            }
        }
        else {
            // Covers a null remote address or one shorter than 8 characters, e.g. a 6-character
            // value.
            lm = new LocMessageImpl(MerWebMessages.RM_AUTH_INCOMPLETE_REMOTE_ADDRESS_1, String.valueOf(qcmsg.getID().getNumeral()));
            locmsgs.addMessage(lm);
        }

        // Adds the generic reason only when the check failed without an unknown FIN Copy Service
        // being flagged.
        if(! ok && lm == null) {
            lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_RM_AUTHORIZED_1, String.valueOf(qcmsg.getID().getNumeral()));
            locmsgs.addMessage(lm);
        }

        if(trcfiner)
            LOGGER.exiting(CLS, MTH, Boolean.valueOf(ok));

        return ok;
    }
}
