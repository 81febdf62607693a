package com.ibm.dnq.security;

/**
 * {@code SecurityFactoryService} requires this enumeration to express
 * user rights.
 * In case when {@code null} is passed into {@link SecurityFilter} in place of {@code EnumSet<Action>} argument
 * then all {@code Action} values are assumed.
 * <p/>
 * Most enumerations have multiple values which define possible user authorized
 * actions. E.g. for the enumeration Action the following values are possible:
 * <UL>
 * <LI> VIEW
 * <LI> USE
 * <LI> EDIT
 * <LI> MOVE
 * <LI> COPY
 * <LI> DELETE
 * <LI> UNLOCK
 * <LI> HISTORY
 * <LI> RETRY
 * </UL>
 *
 */
public enum Action {
    /**
     * Declaration order fixes each ordinal, which EnumSet uses for bit layout and iteration order,
     * so reordering changes how every action set iterates.
     */
    VIEW,
    USE,
    EDIT,
    MOVE,
    COPY,
    DELETE,
    UNLOCK,
    HISTORY,
    RETRY,
    CHANGE_LADDR
}
