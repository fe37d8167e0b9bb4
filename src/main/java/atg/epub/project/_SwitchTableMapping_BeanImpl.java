package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * SwitchTableMapping bean that holds its property values in fields.
 */

public class _SwitchTableMapping_BeanImpl
  extends _SwitchTableMapping_Impl 
  implements     RJBeanObject
{
  private static final long serialVersionUID = 1L;
  /**
   * defines property type for <code>firstDatasourceName</code> as intrinsic java class <code>String</code>. 
   */
   String mFirstDatasourceName;

  /**
   * defines property type for <code>firstPrefix</code> as intrinsic java class <code>String</code>. 
   */
   String mFirstPrefix;

  /**
   * defines property type for <code>firstSuffix</code> as intrinsic java class <code>String</code>. 
   */
   String mFirstSuffix;

  /**
   * defines property type for <code>id</code> as intrinsic java class <code>String</code>. 
   */
   String mId;

  /**
   * defines property type for <code>secondDatasourceName</code> as intrinsic java class <code>String</code>. 
   */
   String mSecondDatasourceName;

  /**
   * defines property type for <code>secondPrefix</code> as intrinsic java class <code>String</code>. 
   */
   String mSecondPrefix;

  /**
   * defines property type for <code>secondSuffix</code> as intrinsic java class <code>String</code>. 
   */
   String mSecondSuffix;

  /**
   * defines property type for <code>type</code> as java class <code>TableMappingType</code>. 
   */
   TableMappingType mType;

  /**
   * @return String The appropriate property value.
   */
  public String getFirstDatasourceName() { 
  return mFirstDatasourceName; 
  } 
  /**
   * @param value the new property value.
   */
  public void setFirstDatasourceName(String value)  {
    // Setters only assign, with no validation, and null is accepted.
    mFirstDatasourceName = value;
  }
  
  /**
   * @return String The appropriate property value.
   */
  public String getFirstPrefix() { 
  return mFirstPrefix; 
  } 
  /**
   * @param value the new property value.
   */
  public void setFirstPrefix(String value)  {
    mFirstPrefix = value;
  }
  
  /**
   * @return String The appropriate property value.
   */
  public String getFirstSuffix() { 
  return mFirstSuffix; 
  } 
  /**
   * @param value the new property value.
   */
  public void setFirstSuffix(String value)  {
    mFirstSuffix = value;
  }
  
  /**
   * @return String The appropriate property value.
   */
  public String getId() { 
  return mId; 
  } 
  /**
   * @param value the new property value.
   */
  public void setId(String value)  {
    mId = value;
  }
  
  /**
   * @return String The appropriate property value.
   */
  public String getSecondDatasourceName() { 
  return mSecondDatasourceName; 
  } 
  /**
   * @param value the new property value.
   */
  public void setSecondDatasourceName(String value)  {
    mSecondDatasourceName = value;
  }
  
  /**
   * @return String The appropriate property value.
   */
  public String getSecondPrefix() { 
  return mSecondPrefix; 
  } 
  /**
   * @param value the new property value.
   */
  public void setSecondPrefix(String value)  {
    mSecondPrefix = value;
  }
  
  /**
   * @return String The appropriate property value.
   */
  public String getSecondSuffix() { 
  return mSecondSuffix; 
  } 
  /**
   * @param value the new property value.
   */
  public void setSecondSuffix(String value)  {
    mSecondSuffix = value;
  }
  
  /**
   * @return TableMappingType The appropriate property value.
   */
  public TableMappingType getType() { 
  return mType; 
  } 
  /**
   * @param value the new property value.
   */
  public void setType(TableMappingType value)  {
    mType = value;
  }
  
  /**
   * No setter exists, so the version stays 0 and mHasVersion stays true for the bean's whole life.
   */
  int mVersion;
boolean mHasVersion = true;

    /**
   * @return int The appropriate property value.
   */
public int getVersion() {
  return mVersion;
}

  //-------------------------------------
  /**
   * @return whether the version is set
   * @throws EJBException
   *             if a system-level error occurs
   */
  public boolean getHasVersion() throws EJBException {
    // Always true for a bean, unlike a repository item that may lack a version.
    return mHasVersion;
  }


  /**
   * Does nothing; a bean is not written to a repository.
   * 
   * @throws EJBException
   *             if a system-level error occurs
   */
  public void writeInstance() throws EJBException {
  }

  /**
   * Does nothing; a bean is always writeable.
   * 
   * @throws EJBException
   *             if a system-level error occurs
   */
  public void prepareInstanceForWrite() throws EJBException {
  }

  /**
   * A field-backed bean is always writable, which is why prepareInstanceForWrite has nothing to
   * do.
   */
  public boolean _isMutable() {
    return true;
  }
  
  public EJBLocalHome getEJBLocalHome() {
    // The local home is the bean home, and _getRepositoryHome gives the repository-backed
    // counterpart.
    return EPubHomes.beanImpl.mSwitchTableMappingHome;
  }

    public EJBLocalHome _getRepositoryHome() {
    return EPubHomes.reposImpl.mSwitchTableMappingHome;
    }

    public Object getPrimaryKey() throws EJBException { 
      // Beans have no primary key, so this defers to RJSupport instead of returning a value.
      return RJSupport.cantCallGetPrimaryKeyOnBean(); 
    }

    /**
    * This method is used to compare two enterprise beans.
    * @param obj  obj
    *
    */
    public boolean isIdentical(EJBLocalObject obj) { 
      // Identity is by reference only. Two beans holding equal values are not identical.
      return (obj == this); 
    }

    /**
     * Does nothing for a bean.
     */
    public void remove() throws RemoveException {
    }
}
