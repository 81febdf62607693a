package com.ibm.dnq.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a convenience implementation base class of SecurityUserSession.
 * SecurityUserSession implementors can be derived of this class.
 * <p/>
 * The constructor taking an attribute map is protected, so only sub-classes can supply their own map.
 * Instances created by the public constructor use a synchronized attribute map.
 * <p/>
 * This implementation class is responsible only for basic functionality by implementing SecurityUserSession.
 * Any instances of this class/implementation are responsibility of SecurityFactoryService implementations/S&T implementations.
 * Likewise,their life cycle extends way beyond the scope of this implementation itself.
 */
public class UserSessionImpl implements SecurityUserSession {
    protected final UserIdentity user_ident;
    private final Map<Object, Object> attribute_map;

    /**
     * See remarks on instantiation in class documentation.
     */
    protected UserSessionImpl(UserIdentity uid,
                              Map<Object, Object> attrmap) {
        // null checks
        uid.getClass();
        attrmap.getClass();
        user_ident = uid;
        attribute_map = attrmap;
    }

    /**
     * Convenience constructor.
     */
    public UserSessionImpl(UserIdentity uid) {
        // The default map is synchronized so one session can be read and written from several
        // threads. A subclass passing its own map takes over that locking choice.
        this(uid, Collections.synchronizedMap(new HashMap<Object, Object>()));
    }

    /**
     * Accessors are final, so subclasses cannot bypass the map supplied at construction.
     */
    public final UserIdentity getUserIdentity() {
        return user_ident;
    }

    public final Object getAttribute(Object key) {
        // Null keys are rejected with NullPointerException even though the map itself might accept
        // them.
        key.getClass(); // null check
        return this.attribute_map.get(key);
    }

    public final void setAttribute(Object key,
                                   Object newattribute) {
        key.getClass(); // null check
        // Null values are stored as given, so getAttribute returns null both for an absent key and
        // for one set to null.
        this.attribute_map.put(key, newattribute);
    }

    public final void removeAttribute(Object key) {
        key.getClass(); // null check
        this.attribute_map.remove(key);
    }
}
