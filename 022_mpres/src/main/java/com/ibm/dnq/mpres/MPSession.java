package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.util.Parameters;

import java.util.List;

/**
 * Information of a user interaction.
 * <p>
 * A session is bound to a certain user which has logged into the application.<br>
 * The session object will link to all necessary operation-internal data.
 */
public interface MPSession {

   /** Session ID. */
   public String getSessionID();

   /** Operation mode. */
   public OperationMode getOpMode();

   /** View mode for the current session. */
   public ViewMode getViewMode();

   /** Sets view mode. */
   public void setViewMode(final ViewMode view);

   /**
    * Checks whether there still is a payload.
    * <p>
    * Returns {@code true} if there is currently no {@link MPMessageContent} .
    * 
    * @return {@code true} if there is no message content
    * @see #getMessageContent()
    */
   public boolean hasNoPayload();

   /**
    * Returns message contents instance.
    * 
    * @return content instance
    */
   public MPMessageContent getMessageContent();

   /**
    * Sets message contents instance
    * 
    * @param content to be assigned
    */
   public void setMessageContent(final MPMessageContent content);

   /**
    * Problems associated to the current message.
    *
    * @return collected erroneous field symbol tags, 0-length if no errors detected
    */
   public List<ProblemNotice> getNotices();

   /**
    * Sets entire code notice list.
    * 
    * @param pnlist new notice list
    */
   public void setNotices(final List<ProblemNotice> pnlist);

   /** 
    * Sets current cursor position.
    * <p>
    * Position is a symbolic mnemonic, corresponding the client's javascript code.<br>
    * Supplying {@code null} cancels cursor positioning.
    * 
    * @param cursor cursor move directive or {@code null}
    */
   public void setCursor(final String cursor);

   /**
    * Returns current cursor position.
    * <p>
    * Position is a symbolic mnemonic, corresponding the client's javascript code.<br>
    * The pending request will be cleared if the argument indicates so.
    * 
    * @param clear set to {@code true} to clear cursor position after returning it to client
    * @return cursor move directive or {@code null}
    */
   public String getCursor(final boolean clear);

   /**
    * Number of submits called on the very same content.
    * 
    * @return count, 0 if not active
    */
   public int getRetryCount();

   /**
    * See {@link #getRetryCount()}.
    * 
    * @param count
    */
   public void setRetryCount(final int count);

   /**
    * Register the supplied form metadata as the current input presentation.
    * 
    * @param mdc metadata container
    */
   public void registerForm(final PresentationMDC mdc);

   /**
    * Returns stored form input presentation under the supplied index.
    * 
    * @param form_id
    * @return object or {@code null}
    */
   public PresentationMDC lookupForm(final String form_id);

   /**
    * Returns latest form ID.
    * 
    * @return id
    */
   String getLatestFormID();

   /**
    * Analyze the returned edit form.
    * <p>
    * The original layout is looked up by the supplied index tag.<br>
    * Field contents are interpreted by calling {@link MPFormedContent#interpretParameters}.
    * 
    * @return list of problems associated to the operation
    * @param id  form index
    * @param params
    * @throws LocException
    */
   public List<ProblemNotice> interpretForm(final String id, final Parameters params) throws LocException;

   /**
    * Checks the supplied retyped text against the current content.
    * <p>
    * This method is called when the content has been retyped in order to verify it. The content must be
    * identical to the current content.
    * 
    * @param retyped_text to check
    * @return list of problems associated to the operation, 0-length if everything is OK
    * @throws LocException
    */
   public List<ProblemNotice> checkRetypedData(final String retyped_text) throws LocException;
}
