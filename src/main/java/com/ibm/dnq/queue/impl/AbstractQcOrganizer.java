package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;

/**
 * Base for organizers bound to one org unit, its queue security filter and the live user identity.
 * All three are checked non-null at construction and are never reassigned.
 */
public abstract class AbstractQcOrganizer implements QcOrganizer {

  //ATTRIBUTE ===
  protected final OrgUnitMO organizationalUnit;
  protected final QueueSecFilter queSecurityFilter;
  protected final QcLiveUserIdent liveUserIdentity;


  // === CLASS method === QUERY ===

  //METHOD getOU -- Org.Unit des Organizers holen
  @Override
  public final OrgUnitMO getOU() {
    return this.organizationalUnit;
  }
  //ENDMETHOD getOU

  //GETTER
  public final QueueSecFilter getSecFilter() {
    return queSecurityFilter;
  }

  //METHOD getQueue -- Queue zur QueueID aus dem Modell der OU holen
  @Override
  public final QcQueue getQueue(final QueueID queid, final Action seca) throws LocException {

    // Preconditions
    if (queid == null)
      throw new NullPointerException(QueueID.class.getSimpleName());
    // Each null argument raises NullPointerException whose message is the simple name of the
    // expected type.
    if (seca == null)
      throw new NullPointerException(Action.class.getSimpleName());

    // Queue für die QueueID aus Modell ermittel
    final QueueMO quemo = ModelBuilder.MO.getQueueMO(this.organizationalUnit, queid);

    // Resolves the ID through the org unit's model, then hands the action unchanged to the QueueMO
    // overload.
    return getQueue(quemo, seca);
  }
  //ENDMETHOD getQueue


  //Hauptsächlich diagnostische Zwecke
  @SuppressWarnings("boxing")
  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder(120);
    sb.append(getClass().getName())
    .append('@').append(hashCode())
    .append(this.organizationalUnit.getInstanceID().getName())
    .append('/').append(this.organizationalUnit.getID().getName())
    .append(':').append(this.liveUserIdentity.getNormalizedUID())
    ;
    // Runs last, so subclass text follows the base fields; the default hook appends nothing.
    toStringHook(sb);

    return sb.toString();
  }

  //Eingeführt für Subklassen
  protected void toStringHook(final StringBuilder sb) {
  }


  // === INIT === CONSTR === CONSTR === CONSTR === CONSTR ===

  //CONSTRUCTOR Konstruktur -- Organizer für die übergebene OU (OU-Modell-Objekt-ID) bauen.
  public AbstractQcOrganizer(final OrgUnitMO oumo, final QueueSecFilter qsf, final QcLiveUserIdent luid) {

    // Preconditions check
    if (oumo == null)
      throw new NullPointerException(OrgUnitMO.class.getSimpleName());
    if (qsf == null)
      throw new NullPointerException(QueueSecFilter.class.getSimpleName());
    if (luid == null)
      throw new NullPointerException(QcLiveUserIdent.class.getSimpleName());

    // The form returned by normalMO is kept rather than the passed object, so getOU returns that
    // form.
    this.organizationalUnit = ModelBuilder.MO.normalMO(oumo);
    this.queSecurityFilter = qsf;
    this.liveUserIdentity = luid;
  }
  //ENDCONSTRUCTOR

}
