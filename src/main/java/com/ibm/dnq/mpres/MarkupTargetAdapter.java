/*
 * Wraps any Appendable as a MarkupTarget: each append call forwards to the wrapped object and
 * returns the adapter so calls can be chained, while locale and link lookups return fixed
 * defaults.
 */
package com.ibm.dnq.mpres;

import java.io.IOException;
import java.util.Locale;

/**
 * This class simply wraps an {@link Appendable} as a {@link MarkupTarget}.
 */
public class MarkupTargetAdapter implements MarkupTarget {

   private static final String COPYRIGHT= "";


   /** Backing object. */
   protected final Appendable output_target;

   /**
    * Constructor.
    * 
    * @param target
    */
   public MarkupTargetAdapter(final Appendable target) {
      // A null target is rejected here, so the append methods never need to check for it.
      if (target == null) {
         throw new NullPointerException();
      }
      output_target= target;
   }


   @Override
   public Locale getLocale() {
      // Always returns the JVM default locale, never a client session locale.
      return Locale.getDefault();
   }

   @Override
   public String getLink(final String uri) {
      // Returns the symbolic service name unchanged as its path, so "help" yields "help".
      return uri;
   }


   @Override
   public final MarkupTargetAdapter append(final char c) throws IOException {
      output_target.append(c);
      // Returns the adapter rather than the backing object's result, so chained calls stay on this
      // wrapper.
      return this;
   }

   @Override
   public final MarkupTargetAdapter append(final CharSequence seq) throws IOException {
      output_target.append(seq);
      return this;
   }

   @Override
   public final MarkupTargetAdapter append(final CharSequence seq, final int start, final int end)
                                                                                                 throws IOException {
      output_target.append(seq, start, end);
      return this;
   }
}
