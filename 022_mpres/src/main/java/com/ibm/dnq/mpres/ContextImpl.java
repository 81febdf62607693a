package com.ibm.dnq.mpres;

import com.ibm.dnq.maxhf.HeaderField;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for the various context attributes related to a message-based business case.
 * <p>
 * Specific methods are provided to access the context attributes and to maintain some user comment
 * (remarks).<br>
 * Technical header field identification strings are used to access the respective field values.
 */
public class ContextImpl implements MPContext {

   private static final String COPYRIGHT= "";


   /** User locking the workflow object. */
   private final String lock_user;

   /** Time of locking action. */
   private final Date lock_time;

   /** Collection of {@link HeaderField}s which could be displayed in a message display. */
   protected final List<? extends HeaderField> header_fields;

   /** Collection of values for {@link HeaderField}s in {@link #header_fields} address collection by keys. */
   protected final Map<String,String> header_field_values;

   /** User comment which is associated with the control information. */
   private String user_comment;


   /**
    * Constructor.
    * <p>
    * The resulting context info contains a frozen list of header fields, however the field values may be
    * modified.
    *
    * @param luser  id of locking user
    * @param ltime  locking timestamp
    * @param hflist list of header field objects
    */
   public ContextImpl(final String luser,
                      final Date ltime,
                      final List<? extends HeaderField> hflist) {
      // Lock user and time are stored as given and may be null. The Date is held by reference, not
      // copied here.
      lock_user= luser;
      lock_time= ltime;
      header_fields= hflist;
      // A value map exists only when a header field list is supplied. Without a list,
      // getHeaderFieldValue returns null for every field, and setHeaderFieldValue needs a list to
      // have been given.
      header_field_values= (hflist != null ? new HashMap<String,String>() : null);
   }

   /*
    * Interface methods.
    *
    */
   @Override
   public final String getLockUser() {
      return lock_user;
   }

   @Override
   public final Date getLockTime() {
      return lock_time;
   }

   @Override
   public final String getComment() {
      return user_comment;
   }

   @Override
   public final void setComment(final String rem) {
      user_comment= rem;
   }

   @Override
   public final List<? extends HeaderField> getHeaderFields() {
      return header_fields;
   }

   @Override
   public final String getHeaderFieldValue(final HeaderField hf) {
      if (hf == null) {
         throw new NullPointerException();
      }
      // Values are keyed by hf.getID(), so two HeaderField objects with the same ID share one
      // value. Gives null when no value was set or no list was supplied.
      return (header_field_values != null ? header_field_values.get(hf.getID()) : null);
   }

   @Override
   public final void setHeaderFieldValue(final HeaderField hf, final String value) {
      if (hf == null) {
         throw new NullPointerException();
      }
      // A null value is stored as a mapping and reads back as null, the same as an unset field.
      header_field_values.put(hf.getID(), value);
   }
}
