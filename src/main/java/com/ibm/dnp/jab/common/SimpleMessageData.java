package com.ibm.dnp.jab.common;

/**
 * One request or reply: the ComIbmDni folder (XML) and the payload after the header.
 */
public class SimpleMessageData
{
  private String comibmdni;
  private byte[] payload;

  public String getComIbmDni() {
    return comibmdni;
  }

  public void setComIbmDni(String dni) {
    comibmdni = dni;
  }

  public byte[] getPayload() {
    return payload;
  }

  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  @Override
  public String toString() {
    return "SimpleMessageData[" + comibmdni + ", payload " + (payload == null ? 0 : payload.length) + " bytes]";
  }
}
