/*
 * In-memory TopologyDef whose properties are plain fields. Setters store values directly, the
 * has-flags start true, and write, prepare and remove do nothing because no repository item stands
 * behind the bean.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _TopologyDef_BeanImpl extends _TopologyDef_Impl implements RJBeanObject
{    
  private static final long serialVersionUID = 1L;

  java.lang.String mId;

  public void setId (java.lang.String value)
  {
    mId = value;

  }

  public java.lang.String getId ()
  {
    return mId;
  }

  boolean mPrimary;

  /**
   * Starts true, so a fresh bean reports primary as set, with the value false.
   */
  boolean mHasPrimary = true;

  public void setPrimary (boolean value)
  {
    mPrimary = value;
    mHasPrimary = true;
  }

  public boolean isPrimary ()
  {
    return mPrimary;
  }

  public boolean getHasPrimary () throws EJBException {
    return mHasPrimary;
  }

  /**
   * Clearing the flag also resets mPrimary to false; setPrimary sets the flag back to true.
   */
  public void setHasPrimary (boolean value) throws EJBException {
    mHasPrimary = value;
    if (!value) {
      mPrimary = false;
    }
  }

  /**
   * The list passed to setTargets is stored as the same reference that was passed in.
   */
  List mTargets = new ArrayList();
    
  public void setTargets (List pValue)
  {
    mTargets = pValue;
  }

  public List getTargets ()
  {
    return mTargets;
  }

  /**
   * No setter exists here, so version stays 0 while getHasVersion reports true.
   */
  int mVersion;

  boolean mHasVersion = true;

  public int getVersion ()
  {
    return mVersion;
  }

  public boolean getHasVersion () throws EJBException {
    return mHasVersion;
  }

  public void writeInstance () throws EJBException {

  }

  public void prepareInstanceForWrite () throws EJBException{
  
    // do nothing
  }

  public boolean _isMutable ()
  {
    return true;
  }

  public javax.ejb.EJBLocalHome getEJBLocalHome () {

    return EPubHomes.beanImpl.mTopologyDefHome;
  }

  /**
   * Repository-backed home for the same type, alongside getEJBLocalHome, which returns the bean
   * home.
   */
  public javax.ejb.EJBLocalHome _getRepositoryHome () {

    return EPubHomes.reposImpl.mTopologyDefHome ;
  }

  public java.lang.Object getPrimaryKey () throws EJBException {
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  public boolean isIdentical (javax.ejb.EJBLocalObject obj)
  {
    // Identity is reference equality, since the bean has no repository id to compare.
    return obj == this;
  }

  public void remove () throws RemoveException {

  }

  
}
