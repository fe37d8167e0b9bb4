/*
 * Serializable enumeration of transport types with two instances, RMI and JNDI, which initialize()
 * creates and indexes by tag and by value in static maps. The static accessors and both maps stay
 * null until initialize() runs. The editor class reads sTags and sInstanceByTag directly, and
 * readResolve hands the tag and the tag map to RJSupport to pick the object that replaces a
 * deserialized copy.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TransportDefEnumTransportType implements Serializable
{
  private static final long serialVersionUID = 1L;
  //-------------------------------------------------------------------------
  // Static variables
  //-------------------------------------------------------------------------

  static  String[] sTags = { "RMI","JNDI" };
  static  Map	   sInstanceByTag;
  static  Map	   sInstanceByValue;

  //-------------------------------------------------------------------------
  // Static member Instances
  //-------------------------------------------------------------------------

  static  TransportDefEnumTransportType  sRMI;
  static  TransportDefEnumTransportType  sJNDI;

  //-------------------------------------------------------------------------
  // Instance Constructors
  //-------------------------------------------------------------------------

  public TransportDefEnumTransportType(String pTag, Object pValue)
  {
    mTag   = pTag;
    mValue = pValue;
  }

  /**
   * Leaves mTag and mValue null; an instance built this way is in neither map.
   */
  public TransportDefEnumTransportType()
  {
  }

  //-------------------------------------------------------------------------
  // Static Accessors
  //-------------------------------------------------------------------------

  public static TransportDefEnumTransportType  getRMI()  { return sRMI; }
  public static TransportDefEnumTransportType  getJNDI()  { return sJNDI; }

  //-------------------------------------------------------------------------
  // Instance Methods
  //-------------------------------------------------------------------------

  public String toString() { return mTag; }
  //-------------------------------------------------------------------------
  // Static methods
  //-------------------------------------------------------------------------
  static void initialize()
  throws DataModelException
  {
    // Both maps are filled in locals and assigned to the static fields only at the end, so the
    // static fields never refer to a partly filled map; calling initialize() again replaces sRMI,
    // sJNDI and both maps with new instances. Tag and value are the same string for each instance,
    // so for example the key JNDI maps to sJNDI in both maps.
    Map lByTag   =  new HashMap();
    Map lByValue =  new HashMap();

    sRMI  = new TransportDefEnumTransportType("RMI","RMI");
    lByTag.put(sRMI.mTag, sRMI);
    lByValue.put(sRMI.mValue, sRMI);

    sJNDI  = new TransportDefEnumTransportType("JNDI","JNDI");
    lByTag.put(sJNDI.mTag, sJNDI);
    lByValue.put(sJNDI.mValue, sJNDI);

    sInstanceByTag=lByTag;
    sInstanceByValue=lByValue;
  }
  //-------------------------------------------------------------------------
  // Serialization
  //-------------------------------------------------------------------------
  Object readResolve()
  throws ObjectStreamException
  {
    // Because mValue is transient, only mTag survives serialization; it is passed with
    // sInstanceByTag to RJSupport, whose result replaces the deserialized object, so this depends
    // on initialize() having filled the map.
    return RJSupport.resolveEnumerationValue(mTag,sInstanceByTag,"atg.epub.project.TransportDefEnumTransportType","transportType","atg.epub.project.TransportDef");
  }
  //-------------------------------------------------------------------------
  // Member variables
  //-------------------------------------------------------------------------

  String  mTag;
  transient Object  mValue;


}
