package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

//-----------------------------------------------------------------------------
// class
//-----------------------------------------------------------------------------
/**
 * Generated implementation 
 * of the {@link History} interface without an underlying {@link RepositoryItem}.
 *
 */
public class _History_BeanImpl
    extends _History_Impl
    implements RJBeanObject
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------
  /** Serialization version, as defined by {@link java.io.Serializable}. */
  private static final long serialVersionUID = 1L;

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  /**
   * Local field &quot;action&quot; corresponding to repository property
   *  &quot;action&quot;.
   */
  String mAction;

  /**
   * Local field &quot;actionParams&quot; corresponding to repository property
   *  &quot;actionParams&quot;.
   */
  List mActionParams;

  /**
   * Local field &quot;actionType&quot; corresponding to repository property
   *  &quot;actionType&quot;.
   */
  String mActionType;

  /**
   * Local field &quot;description&quot; corresponding to repository property
   *  &quot;description&quot;.
   */
  String mDescription;

  /**
   * Local field &quot;id&quot; corresponding to repository property
   *  &quot;id&quot;.
   */
  String mId;

  /**
   * Local field &quot;profile&quot; corresponding to repository property
   *  &quot;profile&quot;.
   */
  RepositoryItem mProfile;

  /**
   * Local field &quot;timestamp&quot; corresponding to repository property
   *  &quot;timestamp&quot;.
   */
  Timestamp mTimestamp;

  //---------------------------------------------------------------------------
  // public methods
  //---------------------------------------------------------------------------
  //-------------------------------------
  /** {@inheritDoc} */
  public String getAction()
  {
    return mAction;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setAction(String value)
  {
    mAction = value;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public List getActionParams()
  {
    // Returns the stored list itself, not a copy.
    return mActionParams;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setActionParams(List value)
  {
    // Keeps the caller's list reference, so later changes to that list show through
    // getActionParams.
    mActionParams = value;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getActionType()
  {
    return mActionType;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setActionType(String value)
  {
    mActionType = value;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getDescription()
  {
    return mDescription;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setDescription(String value)
  {
    mDescription = value;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getId()
  {
    return mId;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setId(String value)
  {
    mId = value;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public RepositoryItem getProfile()
  {
    return mProfile;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setProfile(RepositoryItem value)
  {
    mProfile = value;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public Timestamp getTimestamp()
  {
    return mTimestamp;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setTimestamp(Timestamp value)
  {
    mTimestamp = value;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void writeInstance()
    throws EJBException
  {
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void prepareInstanceForWrite()
    throws EJBException
  {
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public boolean _isMutable()
  {
    // Always mutable: the state is plain fields, so there is nothing to prepare or write.
    return true;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public EJBLocalHome getEJBLocalHome()
  {
    // This bean's own home is the standalone one; _getRepositoryHome gives the repository-backed
    // home.
    return EPubHomes.beanImpl.mHistoryHome;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mHistoryHome;
  }

  //-------------------------------------
  public Object getPrimaryKey()
    throws EJBException
  {
    // Standalone beans have no key; the call is handed to RJSupport.cantCallGetPrimaryKeyOnBean.
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public boolean isIdentical(final EJBLocalObject obj)
  {
    // Reference equality only: two beans with equal field values are still not identical.
    return obj == this;
  }

  //-------------------------------------
  public void remove()
    throws RemoveException
  {
  }
}
