// Stand-in for the host platform's object message: a JMS ObjectMessage held in memory, with its
// headers, properties and body object.
package atg.dms.patchbay;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
 * Keeps headers, properties and body in plain fields and a hash map, with no read-only state, so
 * every setter works at any time, including on a received message, where a JMS provider throws
 * MessageNotWriteableException.
 */
public class LocalObjectMessage implements ObjectMessage {
  private final Map<String, Object> mProperties = new HashMap<String, Object>();
  private Serializable mObject;
  private String mMessageID;
  private long mTimestamp = System.currentTimeMillis();
  private String mCorrelationID;
  private Destination mReplyTo;
  private Destination mDestination;
  private int mDeliveryMode = javax.jms.DeliveryMode.PERSISTENT;
  private boolean mRedelivered;
  private String mType;
  private long mExpiration;
  private long mDeliveryTime;
  private int mPriority = 4;

  public void setObject(Serializable pObject) { mObject = pObject; }
  public Serializable getObject() { return mObject; }

  public String getJMSMessageID() { return mMessageID; }
  public void setJMSMessageID(String pId) { mMessageID = pId; }
  public long getJMSTimestamp() { return mTimestamp; }
  public void setJMSTimestamp(long pTimestamp) { mTimestamp = pTimestamp; }
  public byte[] getJMSCorrelationIDAsBytes() { return mCorrelationID == null ? null : mCorrelationID.getBytes(); }
  public void setJMSCorrelationIDAsBytes(byte[] pId) { mCorrelationID = pId == null ? null : new String(pId); }
  public void setJMSCorrelationID(String pId) { mCorrelationID = pId; }
  public String getJMSCorrelationID() { return mCorrelationID; }
  public Destination getJMSReplyTo() { return mReplyTo; }
  public void setJMSReplyTo(Destination pReplyTo) { mReplyTo = pReplyTo; }
  public Destination getJMSDestination() { return mDestination; }
  public void setJMSDestination(Destination pDestination) { mDestination = pDestination; }
  public int getJMSDeliveryMode() { return mDeliveryMode; }
  public void setJMSDeliveryMode(int pMode) { mDeliveryMode = pMode; }
  public boolean getJMSRedelivered() { return mRedelivered; }
  public void setJMSRedelivered(boolean pRedelivered) { mRedelivered = pRedelivered; }
  public String getJMSType() { return mType; }
  public void setJMSType(String pType) { mType = pType; }
  public long getJMSExpiration() { return mExpiration; }
  public void setJMSExpiration(long pExpiration) { mExpiration = pExpiration; }
  public long getJMSDeliveryTime() { return mDeliveryTime; }
  public void setJMSDeliveryTime(long pTime) { mDeliveryTime = pTime; }
  public int getJMSPriority() { return mPriority; }
  public void setJMSPriority(int pPriority) { mPriority = pPriority; }

  public void clearProperties() { mProperties.clear(); }
  public boolean propertyExists(String pName) { return mProperties.containsKey(pName); }
  public Enumeration getPropertyNames() { return Collections.enumeration(mProperties.keySet()); }
  public boolean getBooleanProperty(String pName) throws JMSException { return (Boolean)typed(pName, Boolean.class); }
  public void setBooleanProperty(String pName, boolean pValue) { mProperties.put(pName, pValue); }
  public byte getByteProperty(String pName) throws JMSException { return (Byte)typed(pName, Byte.class); }
  public void setByteProperty(String pName, byte pValue) { mProperties.put(pName, pValue); }
  public short getShortProperty(String pName) throws JMSException { return (Short)typed(pName, Short.class); }
  public void setShortProperty(String pName, short pValue) { mProperties.put(pName, pValue); }
  public int getIntProperty(String pName) throws JMSException { return (Integer)typed(pName, Integer.class); }
  public void setIntProperty(String pName, int pValue) { mProperties.put(pName, pValue); }
  public long getLongProperty(String pName) throws JMSException { return (Long)typed(pName, Long.class); }
  public void setLongProperty(String pName, long pValue) { mProperties.put(pName, pValue); }
  public float getFloatProperty(String pName) throws JMSException { return (Float)typed(pName, Float.class); }
  public void setFloatProperty(String pName, float pValue) { mProperties.put(pName, pValue); }
  public double getDoubleProperty(String pName) throws JMSException { return (Double)typed(pName, Double.class); }
  public void setDoubleProperty(String pName, double pValue) { mProperties.put(pName, pValue); }
  public String getStringProperty(String pName) { Object value = mProperties.get(pName); return value == null ? null : value.toString(); }
  public void setStringProperty(String pName, String pValue) { mProperties.put(pName, pValue); }
  public Object getObjectProperty(String pName) { return mProperties.get(pName); }
  /**
   * Any object is accepted here, whereas JMS allows only boxed primitives and String and throws
   * MessageFormatException for other types.
   */
  public void setObjectProperty(String pName, Object pValue) { mProperties.put(pName, pValue); }

  /**
   * Requires an exact type, unlike the JMS conversion rules: an int read of a byte or short
   * property, or a numeric read of a String property, throws MessageFormatException here, as does
   * a boolean read of a missing property, which JMS reads as false.
   */
  private Object typed(String pName, Class pType) throws JMSException {
    Object value = mProperties.get(pName);
    if (!pType.isInstance(value))
      throw new MessageFormatException("Property " + pName + " is not a " + pType.getSimpleName() + ": " + value);
    return value;
  }

  /**
   * Does nothing here, unlike a provider, which in client-acknowledge mode acknowledges the
   * session's consumed messages.
   */
  public void acknowledge() { }
  public void clearBody() { mObject = null; }

  public <T> T getBody(Class<T> pType) throws JMSException {
    if (mObject != null && !pType.isInstance(mObject))
      throw new MessageFormatException("The body is not a " + pType.getName());
    return pType.cast(mObject);
  }

  public boolean isBodyAssignableTo(Class pType) { return mObject == null || pType.isInstance(mObject); }

  public String toString() { return "ObjectMessage[" + mType + ": " + mObject + "]"; }
}
