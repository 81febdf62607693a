package com.ibm.dnq.mpres.mdnav;

import java.util.Collections;
import java.util.List;

/**
 * Base of the contexts used while walking a message definition: each context knows its parent
 * context and, optionally, the child definitions to walk next (<b>null</b>: not determined here).
 *
 * @param <C> the concrete context type
 */
public class WalkerContextImpl<C extends WalkerContextImpl<C>> {

    /** Children list meaning "walk no children". */
    public static final List<MVVisitee> NO_CHILDREN = Collections.emptyList();

    protected final C parent_context;

    private List<? extends MVVisitee> child_list;

    public WalkerContextImpl(C parent) {
        parent_context = parent;
    }

    public final C getParent() {
        return parent_context;
    }

    public final List<? extends MVVisitee> getChildren() {
        return child_list;
    }

    public final void setChildren(List<? extends MVVisitee> children) {
        child_list = children;
    }
}
