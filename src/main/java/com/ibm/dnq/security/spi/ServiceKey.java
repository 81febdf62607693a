/*
 * An immutable pair of a filter type and a scope object, used as the cache key in the security
 * context. Both parts may be null, and two keys are equal only when their types and their scopes
 * are equal.
 */
package com.ibm.dnq.security.spi;

/**
 * Key for looking up pairs (ServiceType,ScopeObject) in a security container.
 */
public final class ServiceKey {
    private final Class<?> service_type;
    private final Object service_scope;

    public ServiceKey(Class<?> stype,
                      Object scope) {
        this.service_type = stype;
        this.service_scope = scope;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ServiceKey)) {
            return false;
        }
        ServiceKey that = (ServiceKey) o;
        // Each part matches when both sides are the same reference, including both null, or when
        // the left one is non-null and equals the right. A null on only one side never matches.
        boolean same =
                (this.service_type == that.service_type ||
                        (this.service_type != null && this.service_type.equals(that.service_type)));
        same = same &&
                (this.service_scope == that.service_scope ||
                        (this.service_scope != null && this.service_scope.equals(that.service_scope)));
        return same;
    }

    public final int hashCode() {
        // The XOR of the parts' hashes, with a null part adding 0, so equal keys hash equally. For
        // example, (T, null) hashes to T.hashCode().
        int hc = 0;
        if (this.service_type != null) {
            hc ^= this.service_type.hashCode();
        }
        if (this.service_scope != null) {
            hc ^= this.service_scope.hashCode();
        }
        return hc;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder(200);
        sb.append("ServiceKey::").append(this.service_type).append(',').append(this.service_scope);
        return sb.toString();
    }
}
