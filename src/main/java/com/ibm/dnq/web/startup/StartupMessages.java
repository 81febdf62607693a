/*
 * Defines the localized message constants the startup servlet logs and records as events. Each
 * MessageCode names an entry in the startup message bundle, loaded through this class's own class
 * loader, and each MessageConst wraps one code under a key equal to its constant name. The class
 * only holds constants and cannot be instantiated.
 */
package com.ibm.dnq.web.startup;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Message codes and constants for the startup servlet.
 */
public final class StartupMessages {

  /**
   * Each MessageCode below repeats this bundle name as a literal, so renaming the bundle means
   * changing it in every constructor call as well as here.
   */
  public static final String BUNDLE_NAME = "com.ibm.dnq.web.startup.nls.StartupMessages";
  // Private constructor to prevent instantiation
  private StartupMessages() {
  }

  // Will use this field as the classloader parm for creating MessageCodes below
  private static final ClassLoader CLASS_LOADER = StartupMessages.class.getClassLoader();

  /**
   * Where the servlet uses these constants, the ones ending in _0 are built with no arguments and
   * the ones ending in _1 with exactly one, for example the JNDI name for JNDI_LOOKUP_FAILED_1.
   */
  public static final MessageCode DNQE6800I = new MessageCode( "DNQE6800I", "com.ibm.dnq.web.startup.nls.StartupMessages", "DNQE6800I", CLASS_LOADER, false, null);

  public static final MessageConst STARTED_SUCCESSFULLY_0 = new MessageConst( DNQE6800I, null, "STARTED_SUCCESSFULLY_0");

  public static final MessageCode DNQE6801E = new MessageCode( "DNQE6801E", "com.ibm.dnq.web.startup.nls.StartupMessages", "DNQE6801E", CLASS_LOADER, false, null);

  public static final MessageConst STARTED_WITH_PROBLEMS_0 = new MessageConst( DNQE6801E, null, "STARTED_WITH_PROBLEMS_0");

  public static final MessageCode DNQE6802I = new MessageCode( "DNQE6802I", "com.ibm.dnq.web.startup.nls.StartupMessages", "DNQE6802I", CLASS_LOADER, false, null);

  public static final MessageConst INFO_1 = new MessageConst( DNQE6802I, null, "INFO_1");

  public static final MessageCode DNQE6803E = new MessageCode( "DNQE6803E", "com.ibm.dnq.web.startup.nls.StartupMessages", "DNQE6803E", CLASS_LOADER, false, null);

  public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst( DNQE6803E, null, "UNKNOWN_ERROR_1");

  public static final MessageCode DNQE6804E = new MessageCode( "DNQE6804E", "com.ibm.dnq.web.startup.nls.StartupMessages", "DNQE6804E", CLASS_LOADER, false, null);

  public static final MessageConst WRITE_EVENT_FAILED_1 = new MessageConst( DNQE6804E, null, "WRITE_EVENT_FAILED_1");

  public static final MessageCode DNQE6805E = new MessageCode( "DNQE6805E", "com.ibm.dnq.web.startup.nls.StartupMessages", "DNQE6805E", CLASS_LOADER, false, null);

  public static final MessageConst JNDI_LOOKUP_FAILED_1 = new MessageConst( DNQE6805E, null, "JNDI_LOOKUP_FAILED_1");

}// StartupMessages
