/*
 * Holds a project entirely in memory as plain fields with getters and setters, with nothing stored
 * behind it: writeInstance, prepareInstanceForWrite and remove do nothing. The booleans checkedIn,
 * editable and locked each pair with a has-flag that records whether a value is present. Setting
 * the value raises the flag, and clearing the flag resets the value to false. Homes are split:
 * getEJBLocalHome answers with the bean home from EPubHomes, and _getRepositoryHome answers with
 * the repository home.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _Project_BeanImpl extends _Project_Impl
	implements RJBeanObject
{

	private static final long serialVersionUID = 1L;

	public _Project_BeanImpl()
	{
	}

	public Set getAssets()
	{
		return mAssets;
	}

	public boolean isCheckedIn()
	{
		return mCheckedIn;
	}

	public boolean getHasCheckedIn()
		throws EJBException
	{
		return mHasCheckedIn;
	}

	/**
	 * Setting a value marks it present, so getHasCheckedIn is true afterwards even when value is
	 * false.
	 */
	public void setCheckedIn(boolean value)
	{
		mCheckedIn = value;
		mHasCheckedIn = true;
	}

	/**
	 * Clearing the flag also forces mCheckedIn to false, so an absent value never reads as true.
	 * Setting the flag to true leaves the value unchanged.
	 */
	public void setHasCheckedIn(boolean value)
		throws EJBException
	{
		mHasCheckedIn = value;
		if(!value)
			mCheckedIn = false;
	}

	public Set getCheckedInAssets()
	{
		return mCheckedInAssets;
	}

	public Timestamp getCheckinDate()
	{
		return mCheckinDate;
	}

	public void setCheckinDate(Timestamp value)
	{
		mCheckinDate = value;
	}

	public Timestamp getCompletionDate()
	{
		return mCompletionDate;
	}

	public void setCompletionDate(Timestamp value)
	{
		mCompletionDate = value;
	}

	public Timestamp getCreationDate()
	{
		return mCreationDate;
	}

	public void setCreationDate(Timestamp value)
	{
		mCreationDate = value;
	}

	public RepositoryItem getCreator()
	{
		return mCreator;
	}

	public void setCreator(RepositoryItem value)
	{
		mCreator = value;
	}

	public Map getDeploymentApprovalTimes()
	{
		return mDeploymentApprovalTimes;
	}

	public void setDeploymentApprovalTimes(Map value)
	{
		mDeploymentApprovalTimes = value;
	}

	public Map getDeploymentIds()
	{
		return mDeploymentIds;
	}

	public void setDeploymentIds(Map value)
	{
		mDeploymentIds = value;
	}

	public Map getDeploymentSnapshots()
	{
		return mDeploymentSnapshots;
	}

	public void setDeploymentSnapshots(Map value)
	{
		mDeploymentSnapshots = value;
	}

	public Map getDeploymentStatuses()
	{
		return mDeploymentStatuses;
	}

	public void setDeploymentStatuses(Map value)
	{
		mDeploymentStatuses = value;
	}

	public Map getDeploymentTimes()
	{
		return mDeploymentTimes;
	}

	public void setDeploymentTimes(Map value)
	{
		mDeploymentTimes = value;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setDisplayName(String value)
	{
		mDisplayName = value;
	}

	public boolean isEditable()
	{
		return mEditable;
	}

	public boolean getHasEditable()
		throws EJBException
	{
		return mHasEditable;
	}

	/**
	 * Follows the same pairing as setCheckedIn and setHasCheckedIn.
	 */
	public void setEditable(boolean value)
	{
		mEditable = value;
		mHasEditable = true;
	}

	public void setHasEditable(boolean value)
		throws EJBException
	{
		mHasEditable = value;
		if(!value)
			mEditable = false;
	}

	public List getHistory()
	{
		return mHistory;
	}

	public void setHistory(List value)
	{
		mHistory = value;
	}

	public String getId()
	{
		return mId;
	}

	public void setId(String value)
	{
		mId = value;
	}

	public boolean isLocked()
	{
		return mLocked;
	}

	public boolean getHasLocked()
		throws EJBException
	{
		return mHasLocked;
	}

	public void setLocked(boolean value)
	{
		mLocked = value;
		mHasLocked = true;
	}

	public void setHasLocked(boolean value)
		throws EJBException
	{
		mHasLocked = value;
		if(!value)
			mLocked = false;
	}

	public ProjectEnumStatus getStatus()
	{
		return mStatus;
	}

	public void setStatus(ProjectEnumStatus value)
	{
		mStatus = value;
	}

	public String getStatusDetail()
	{
		return mStatusDetail;
	}

	public void setStatusDetail(String value)
	{
		mStatusDetail = value;
	}

	/**
	 * No setter exists here, so mVersion stays 0 unless same-package code assigns the field
	 * directly.
	 */
	public int getVersion()
	{
		return mVersion;
	}

	public boolean getHasVersion()
		throws EJBException
	{
		return mHasVersion;
	}

	/**
	 * No setter exists here, and setWorkflowId does not touch mWorkflow, so it stays null unless
	 * set from within the package.
	 */
	public RepositoryItem getWorkflow()
	{
		return mWorkflow;
	}

	public String getWorkflowId()
	{
		return mWorkflowId;
	}

	public void setWorkflowId(String value)
	{
		mWorkflowId = value;
	}

	public String getWorkspace()
	{
		return mWorkspace;
	}

	public void setWorkspace(String value)
	{
		mWorkspace = value;
	}

	/**
	 * The values live only in this object, so there is nothing to write.
	 */
	public void writeInstance()
		throws EJBException
	{
	}

	public void prepareInstanceForWrite()
		throws EJBException
	{
	}

	/**
	 * Reports true unconditionally, since every setter writes straight to the fields.
	 */
	public boolean _isMutable()
	{
		return true;
	}

	public EJBLocalHome getEJBLocalHome()
	{
		return EPubHomes.beanImpl.mProjectHome;
	}

	public EJBLocalHome _getRepositoryHome()
	{
		return EPubHomes.reposImpl.mProjectHome;
	}

	/**
	 * The result is not taken from mId; it comes from an RJSupport helper for beans.
	 */
	public Object getPrimaryKey()
		throws EJBException
	{
		return RJSupport.cantCallGetPrimaryKeyOnBean();
	}

	public boolean isIdentical(EJBLocalObject obj)
	{
		// Identity is Java reference equality, so two beans with equal ids are not identical.
		return obj == this;
	}

	public void remove()
		throws RemoveException
	{
	}

	Set mAssets;
	boolean mCheckedIn;
	/**
	 * Has-flags start true, so a fresh bean reports these booleans as present with the value
	 * false.
	 */
	boolean mHasCheckedIn = true;
	Set mCheckedInAssets;
	Timestamp mCheckinDate;
	Timestamp mCompletionDate;
	Timestamp mCreationDate;
	RepositoryItem mCreator;
	/**
	 * Map and list properties start as empty collections, so getters return non-null until a
	 * setter passes null. Setters store the caller's map or list itself, not a copy.
	 */
	Map mDeploymentApprovalTimes = new HashMap();
	Map mDeploymentIds = new HashMap();
	Map mDeploymentSnapshots = new HashMap();
	Map mDeploymentStatuses = new HashMap();
	Map mDeploymentTimes = new HashMap();
	String mDescription;
	String mDisplayName;
	boolean mEditable;
	boolean mHasEditable = true;
	List mHistory = new ArrayList();
	String mId;
	boolean mLocked;
	boolean mHasLocked = true;
	ProjectEnumStatus mStatus;
	String mStatusDetail;
	int mVersion;
	/**
	 * Starts true and has no setter here, so getHasVersion reports true for every bean unless
	 * same-package code changes the field.
	 */
	boolean mHasVersion = true;
	RepositoryItem mWorkflow;
	String mWorkflowId;
	String mWorkspace;
}
