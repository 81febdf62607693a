package com.ibm.dnq.queue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sort criteria for listing messages.
 */
public interface ListMessagesSortCriteria {

	//===================================================================
	// ---- Getters

	/** @return the criterion by which to order the result */
	public Criterion getCriterion();

	/** @return the order in which to arrange the result */
	public Order getOrder();

	//===================================================================
	// ---- the types

  public enum Order { ASCENDING, DESCENDING }

  /**
   * The message attributes by which the result can be sorted, each with a
   * unique key.
   */
  public enum Criterion {

    /**
     * Keys must be unique across constants. The static block below fails class initialisation on a
     * duplicate.
     */
    MESSAGE_ID("id"),
    MESSAGE_DOMAIN("md"),
    MESSAGE_TYPE("mt"),
    LOCAL_ADDRESS("la"),
    REMOTE_ADDRESS("ra"),
    STORE_TIME("st"),
    SESSION("se"),
    ISN("is"),
    OSN("os"),
    AMOUNT("am"),
    VALUE_DATE("vd"),
    REFERENCE("rf");

    //===================================================================
    // ---- Statics

		/**
		 * Locate the criterion denoted by the given key.
		 *
		 * @return the criterion, or null if no criterion has this key
		 */
    public static final Criterion forKey(String key) {
      // Exact, case-sensitive lookup: "ID" or " id" returns null, and a null key also returns
      // null.
      return KEY_TO_CRITERION.get(key);
    }

    private static final Map<String,Criterion> KEY_TO_CRITERION;

    static {
      Map<String,Criterion> k2c = new HashMap<String,Criterion>();
      // A duplicate key overwrites the earlier entry and leaves the map smaller than values(),
      // which the size check detects.
      for (Criterion c : Criterion.values()) k2c.put(c.getKey(), c);
      KEY_TO_CRITERION = Collections.unmodifiableMap(k2c);
      // Throwing here surfaces as ExceptionInInitializerError on first use of Criterion, so a
      // duplicate key cannot go unnoticed.
      if (KEY_TO_CRITERION.size() != Criterion.values().length)
        throw new IllegalStateException(Criterion.class.getName());
    }

    //===================================================================
    // ---- Constructor and members

    private final String key;

		/**
		 * @param k the 2-letter key for the criterion
		 */
    Criterion(String k) {
      key = k;
    }

    /** @return this criterion's key */
    public final String getKey() { return key; }

  }
}
