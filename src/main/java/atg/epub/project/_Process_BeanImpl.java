package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Bean instance implementation of <code>Process</code>, holding
 * property values in plain fields.
 */
public class _Process_BeanImpl 
extends _Process_Impl
implements RJBeanObject
{
  /** This is needed to remove a compile warning about not having a serialization version identifier */
  private static final long serialVersionUID = 1L;


  public String getActivity()
  {
    return mActivity;
  }

  public void setActivity(String value)
  {
    mActivity = value;
  }
  String mActivity;

  public Timestamp getCompletionDate()
  {
    return mCompletionDate;
  }

  public void setCompletionDate(Timestamp value)
  {
    mCompletionDate = value;
  }
  Timestamp mCompletionDate;

  public Timestamp getCreationDate()
  {
    return mCreationDate;
  }

  public void setCreationDate(Timestamp value)
  {
    mCreationDate = value;
  }
  Timestamp mCreationDate;

  public RepositoryItem getCreator()
  {
    return mCreator;
  }

  public void setCreator(RepositoryItem value)
  {
    mCreator = value;
  }
  RepositoryItem mCreator;

  public String getDescription()
  {
    return mDescription;
  }

  public void setDescription(String value)
  {
    mDescription = value;
  }
  String mDescription;

  public String getDisplayName()
  {
    return mDisplayName;
  }

  public void setDisplayName(String value)
  {
    mDisplayName = value;
  }
  String mDisplayName;

  public List getHistory()
  {
    return mHistory;
  }

  public void setHistory(List value)
  {
    mHistory = value;
  }
  /**
   * History and task infos start as empty collections. Previous project ids and workflow instances
   * start as null.
   */
  List mHistory = new ArrayList();

  public String getId()
  {
    return mId;
  }

  public void setId(String value)
  {
    mId = value;
  }
  String mId;

  public List getPreviousProjectIds()
  {
    return mPreviousProjectIds;
  }

  public void setPreviousProjectIds(List value)
  {
    mPreviousProjectIds = value;
  }
  List mPreviousProjectIds;

  public Project getProject()
  {
    return (Project) mProject;
  }

  public void setProject(Project value)
  {
    mProject = value;
  }
  Project mProject;

  public String getSiteId()
  {
    return mSiteId;
  }

  public void setSiteId(String value)
  {
    mSiteId = value;
  }
  String mSiteId;

  public ProcessEnumStatus getStatus()
  {
    return mStatus;
  }

  public void setStatus(ProcessEnumStatus value)
  {
    mStatus = value;
  }
  ProcessEnumStatus mStatus;

  public String getStatusDetail()
  {
    return mStatusDetail;
  }

  public void setStatusDetail(String value)
  {
    mStatusDetail = value;
  }
  String mStatusDetail;

  public Set getTaskInfos()
  {
    return mTaskInfos;
  }

  public void setTaskInfos(Set value)
  {
    mTaskInfos = value;
  }
  /**
   * This starts empty, not null, so callers can add without checking. copyTo hands this same set
   * to the destination.
   */
  Set mTaskInfos = new HashSet();

  public int getVersion()
  {
    return mVersion;
  }

  public boolean getHasVersion()
      throws EJBException
  {
    return mHasVersion;
  }
  int mVersion;
  /**
   * Version has no setter here. A fresh bean therefore reports version 0 with getHasVersion
   * returning true.
   */
  boolean mHasVersion = true;

  public RepositoryItem getWorkflow()
  {
    return mWorkflow;
  }
  /**
   * Workflow has no setter in this class, and copyTo does not copy it.
   */
  RepositoryItem mWorkflow;

  public String getWorkflowId()
  {
    return mWorkflowId;
  }

  public void setWorkflowId(String value)
  {
    mWorkflowId = value;
  }
  String mWorkflowId;

  public Set getWorkflowInstances()
  {
    return mWorkflowInstances;
  }

  public void setWorkflowInstances(Set value)
  {
    mWorkflowInstances = value;
  }
  Set mWorkflowInstances;

  /**
   * A no-op for bean instances.
   */
  public void writeInstance()
    throws EJBException
  {
  }
  /**
   * A no-op for bean instances.
   * 
   */
  public void prepareInstanceForWrite()
    throws EJBException
  {
  }
  /** Returns true.  */
  public boolean _isMutable()
  {
    // Fields are written directly, so no write preparation is ever needed.
    return true;
  }
  /**
   * Returns the EJB local home interface for this class.
   * 
   * @return : the home interface beanImpl.mProcessHome
   */
  public EJBLocalHome getEJBLocalHome()
  {
    return EPubHomes.beanImpl.mProcessHome;
  }
  
  /**
   * Like {@link #getEJBLocalHome} but returns the repository object implementation's local home.
   * 
   * @return the home interface reposImpl.mProcessHome
   */
  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mProcessHome;
  }


  /**
   * Bean instances have no primary key; this defers to
   * RJSupport.cantCallGetPrimaryKeyOnBean.
   */
  public Object getPrimaryKey()
    throws EJBException
  {
    // A bean is not backed by a repository item, so there is no repository id to return.
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }
  /**
   * Returns whether this is the same instance as pObj
   * 
   * @param pObj an EJB local object
   * @return true if this instance is the same as pObj
   */
  public boolean isIdentical(EJBLocalObject pObj)
  {
    // With no repository item to compare, identity is reference equality.
    return pObj == this;
  }
  /**
   * A no-op for bean instances.
   */
  public void remove()
    throws RemoveException
  {
  }
}
