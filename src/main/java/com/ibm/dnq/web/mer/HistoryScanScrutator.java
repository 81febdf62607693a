package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.web.msgpres.HistoryScanner;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A scrutator used in the sequence of {@link RoutingActionInitiator} checks.
 * It rejects a message if the requesting user is the last changing user of
 * the message or, depending on the scan mode, is found in the message history.
 */
public class HistoryScanScrutator implements RoutingActionInitiator.Scrutator
{
    private static final String CLS = HistoryScanScrutator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** Scan mode used by instances created without an explicit mode. */
    private static HistoryScanner.ScanMode defaultScanMode = HistoryScanner.ScanMode.NONE;

    protected final UserIdentity userIdent;
    protected final HistoryScanner.ScanMode scanMode;

    /**
     * 
     * @param uid identification of the user requesting the action.
     * @param mode {@code HistoryScanner.ScanMode} to be used.
     */
    public HistoryScanScrutator(UserIdentity uid, HistoryScanner.ScanMode mode)
    {
        // Both fields are checked here, so inspect relies on them being non-null.
        if (uid == null)  throw new NullPointerException("UserIdentity");
        if (mode == null)  throw new NullPointerException("HistoryScanner.ScanMode");

        this.userIdent = uid;
        this.scanMode = mode;

        if (LOGGER.isLoggable(Level.FINE)) { // Trace constructor, when needed
            LOGGER.logp(Level.FINE, CLS, "<constructor>", 
                        "user " + uid.getNameForHistory());
        }
    }

    /**
     * Constructs an instance with the default {@code ScanMode}.
     * @see #setDefaultScanMode(com.ibm.dnq.web.msgpres.HistoryScanner.ScanMode) 
     * @see #getDefaultScanMode() 
     */
    public HistoryScanScrutator(UserIdentity uid)
    {
        // The static default is read once, at construction; a later setDefaultScanMode does not
        // change this instance.
        this(uid, defaultScanMode);
    }

    /** 
     * Sets the default {@code ScanMode} used by history scan
     * for instances created afterwards.
     */
    public static void setDefaultScanMode(HistoryScanner.ScanMode mode)
    {
        if (mode == null)  throw new NullPointerException("HistoryScanner.ScanMode");

        // Shared by all threads; only instances constructed after this call use the new mode.
        defaultScanMode = mode;
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CLS, "setDefaultScanMode", mode.name());
    }

    public static HistoryScanner.ScanMode getDefaultScanMode() { return defaultScanMode; }

    /** 
     * Inspects whether the given message is acceptable.
     * Returns {@code true} if the criteria are met;
     * if any of the criteria are not met, adds to the {@code LocMessageList}
     * an explanatory message and returns {@code false}.
     * The message is rejected if the user is its last changing user or,
     * unless the scan mode is {@code NONE}, if the user is found in its history.
     * @return {@code true} if this message is acceptable to proceed.
     */
    public boolean inspect(Message qcmsg, ComIbmDniHeader comibmdni, LocMessageList locmsgs)
    throws LocException
    {
        final String MTH = "inspect";

        // First check: the user must not be the last changing user of the message

        if (qcmsg.isLastChangingUserSelf()) {
            if (LOGGER.isLoggable(Level.FINE)) 
                LOGGER.logp(Level.FINE, CLS, "inspect", 
                            "message " + qcmsg.getID().getNumeral() + ": is last changing user");

            // This check runs in every scan mode, NONE included, and rejects before any history
            // scan.
            LocMessage lm = new LocMessageImpl(MerWebMessages.NOT_ALLOWED_FOR_LAST_CHANGING_USER_1,
                                               new Object[]{String.valueOf(qcmsg.getID().getNumeral())});
            locmsgs.addMessage(lm);
            return false;
        }

        // With NONE the header is never scanned, so comibmdni is only used past this point.
        if (scanMode != HistoryScanner.ScanMode.NONE) { 
            // Second check: scan the users in the message history.
            
            HistoryScanner scanner = new HistoryScanner(comibmdni);
            List<String> users = scanner.scanForUsers(scanMode);
            if (LOGGER.isLoggable(Level.FINEST)) { // Trace users, when needed
                // Capacity hint of 50 plus 130 per user, e.g. 3 users give 440 chars.
                StringBuilder sb = new StringBuilder(50 + 130*users.size());
                sb.append("message ").append(qcmsg.getID().getNumeral())
                  .append(", users in history:");
                for (String user : users) sb.append('\n').append(user);
                LOGGER.logp(Level.FINEST, CLS, "inspect", sb.toString());
            }

            // Exact string match via List.contains against getNameForHistory(); any other spelling
            // of the name is not found.
            if (users.contains(userIdent.getNameForHistory())) {
                // The current user appears in the message history
                if (LOGGER.isLoggable(Level.FINE)) // Trace users, when needed
                    LOGGER.logp(Level.FINE, CLS, "inspect", 
                                "message " + qcmsg.getID().getNumeral() + ": user found in history");

                // Returns on the first failed check, so at most one message is added per call.
                LocMessage lm = new LocMessageImpl(MerWebMessages.NOT_ALLOWED_FOR_USER_FROM_HISTORY_1,
                                                   new Object[]{String.valueOf(qcmsg.getID().getNumeral())});
                locmsgs.addMessage(lm);
                return false;
            }
        }

        // An accepted message adds nothing to locmsgs.
        return true;
    }
}
