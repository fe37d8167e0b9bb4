/*
 * Holds every pendingDeployment property in a plain in-memory field, and the getters and setters
 * read and write those fields directly. For the int and boolean properties, a parallel has-flag
 * records whether a value is set. Each value setter turns its flag on. Clearing a flag resets the
 * value to false or 0, and the inherited copyTo reads these flags to decide what to copy. The
 * write hooks do nothing. The two home accessors return the bean and repository homes held in
 * EPubHomes.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 *
 * This is the bean implementation of the object corresponding to 
 * the item-descriptor pendingDeployment.
 * It keeps the property values in plain fields.
 *
 **/
public class _PendingDeployment_BeanImpl extends _PendingDeployment_Impl implements RJBeanObject
{
    // ------------------------------------
    
    // spec version for deserialization
    private static final long serialVersionUID = 1L;
    
    // ------------------------------------
    // instance variable(s)
    // ------------------------------------

    String mURI;
    Timestamp mCreationTime;
    String mCreator;
    Timestamp mDeployTime;
    List mErrorParams;
    boolean mForceFull;
    /**
     * Every has-flag starts true, so a new bean reports forceFull as set with the value false, and
     * status, strictFileOps, strictRepoOps and version as set with 0.
     */
    boolean mHasForceFull = true;
    String mId;
    String mMessageCode;
    /**
     * The neighbouring deployments are kept as object references, not as ids.
     */
    PendingDeployment mNext;
    PendingDeployment mPrevious;
    String[] mProjectIDs;
    int mStatus;
    boolean mHasStatus = true;
    int mStrictFileOps;
    boolean mHasStrictFileOps = true;
    int mStrictRepoOps;
    boolean mHasStrictRepoOps = true;
    String mTargetID;
    PendingDeploymentType mType;
    int mVersion;
    boolean mHasVersion = true;

    // ------------------------------------

    public String getURI() {
                
        return mURI;
    }
            
    
    public void setURI(String value) {
        
        
        mURI = value;
    }
    
                    

      
    
    public Timestamp getCreationTime() {
                
        return mCreationTime;
    }
            
    
    public void setCreationTime(Timestamp value) {
        
        
        mCreationTime = value;
    }
    
                    

      
    
    public String getCreator() {
                
        return mCreator;
    }
            
    
    public void setCreator(String value) {
        
        
        mCreator = value;
    }
    
                    

      
    
    public Timestamp getDeployTime() {
                
        return mDeployTime;
    }
            
    
    public void setDeployTime(Timestamp value) {
        
        
        mDeployTime = value;
    }
    
                    

      
    
    public List getErrorParams() {
                
        return mErrorParams;
    }
            
    
    public void setErrorParams(List value) {
        
        
        mErrorParams = value;
    }
    
                    

      
    
    public boolean isForceFull() {
                
        return mForceFull;
    }
            
    
    public boolean getHasForceFull() throws EJBException
    {
        return mHasForceFull;
    }
    
    public void setForceFull (boolean value)
    {
        mForceFull = value;
        // Any explicit value, false included, marks the property as set.
        mHasForceFull = true;
    }
    
    public void setHasForceFull(boolean value) throws EJBException
    {
        mHasForceFull = value;
        if (value == false) {
            // Clearing the flag also resets the value, so a later isForceFull() cannot return a
            // stale true. Setting the flag to true leaves the value as it is.
            mForceFull = false;
        }
    }
    
                    

      
    
    public String getId() {
                
        return mId;
    }
            
    
    public void setId(String value) {
        
        
        mId = value;
    }
    
                    

      
    
    public String getMessageCode() {
                
        return mMessageCode;
    }
            
    
    public void setMessageCode(String value) {
        
        
        mMessageCode = value;
    }
    
                    

      
    
    public PendingDeployment getNext() {
                
        return mNext;
    }
            
    
    public void setNext(PendingDeployment value) {
        
        
        mNext = value;
    }
    
                    

      
    
    public PendingDeployment getPrevious() {
                
        return mPrevious;
    }
            
    
    public void setPrevious(PendingDeployment value) {
        
        
        mPrevious = value;
    }
    
                    

      
    
    public String[] getProjectIDs() {
                
        return mProjectIDs;
    }
            
    
    public void setProjectIDs(String[] value) {
        
        
        // The caller's array reference is stored as given, so later changes to that array show
        // through getProjectIDs().
        mProjectIDs = value;
    }
    
                    

      
    
    public int getStatus() {
                
        return mStatus;
    }
            
    
    public boolean getHasStatus() throws EJBException
    {
        return mHasStatus;
    }
    
    public void setStatus (int value)
    {
        mStatus = value;
        // For example, setStatus(5) gives getStatus() 5 and getHasStatus() true.
        mHasStatus = true;
    }
    
    public void setHasStatus(boolean value) throws EJBException
    {
        mHasStatus = value;
        if (value == false) {
            // Continuing that example, setHasStatus(false) then gives getStatus() 0 and
            // getHasStatus() false.
            mStatus = 0;
        }
    }
    
                    

      
    
    public int getStrictFileOps() {
                
        return mStrictFileOps;
    }
            
    
    public boolean getHasStrictFileOps() throws EJBException
    {
        return mHasStrictFileOps;
    }
    
    public void setStrictFileOps (int value)
    {
        mStrictFileOps = value;
        mHasStrictFileOps = true;
    }
    
    public void setHasStrictFileOps(boolean value) throws EJBException
    {
        mHasStrictFileOps = value;
        if (value == false) {
            // This follows the same rule as status, where clearing the flag zeroes the stored
            // value.
            mStrictFileOps = 0;
        }
    }
    
                    

      
    
    public int getStrictRepoOps() {
                
        return mStrictRepoOps;
    }
            
    
    public boolean getHasStrictRepoOps() throws EJBException
    {
        return mHasStrictRepoOps;
    }
    
    public void setStrictRepoOps (int value)
    {
        mStrictRepoOps = value;
        mHasStrictRepoOps = true;
    }
    
    public void setHasStrictRepoOps(boolean value) throws EJBException
    {
        mHasStrictRepoOps = value;
        if (value == false) {
            // This follows the same rule as strictFileOps.
            mStrictRepoOps = 0;
        }
    }
    
                    

      
    
    public String getTargetID() {
                
        return mTargetID;
    }
            
    
    public void setTargetID(String value) {
        
        
        mTargetID = value;
    }
    
                    

      
    
    public PendingDeploymentType getType() {
                
        return mType;
    }
            
    
    public void setType(PendingDeploymentType value) {
        
        
        mType = value;
    }
    
                    

      
    
    public int getVersion() {
                
        return mVersion;
    }
            
    
    public boolean getHasVersion() throws EJBException
    {
        // mHasVersion starts true, and nothing in this class changes it or mVersion, so this
        // returns true and getVersion() returns 0.
        return mHasVersion;
    }
    
    
    // -------------------------------------
    
    public void writeInstance () throws EJBException
    {
        
    } // writeInstance

    // ------------------------------------
    
    public void prepareInstanceForWrite () throws EJBException
    {
        
    } // prepareInstanceForWrite
    
    // ------------------------------------
    
    public boolean _isMutable ()
    {
        // The bean always reports itself as mutable, so its setters may be called at any time.
        return true;
    } // _isMutable
    
    // ------------------------------------

    public EJBLocalHome getEJBLocalHome() 
    {         
          // The local home is the bean-implementation home from EPubHomes, not the repository one.
          return EPubHomes.beanImpl.mPendingDeploymentHome;
    }
    
    public EJBLocalHome _getRepositoryHome() 
    {         
          // The repository home is reached through EPubHomes.reposImpl, separate from the bean
          // home that getEJBLocalHome returns.
          return EPubHomes.reposImpl.mPendingDeploymentHome;
    }

    public Object getPrimaryKey() throws EJBException
    {    
          // The result comes from RJSupport.cantCallGetPrimaryKeyOnBean, not from mId.
          return RJSupport.cantCallGetPrimaryKeyOnBean ();
    }
    
    // ------------------------------------

    public boolean isIdentical(EJBLocalObject obj) 
    {
        // Identity is reference equality, so two beans with equal field values are still not
        // identical.
        return obj ==  this;
    }    
   
    public void remove() throws RemoveException
    {
        
    }
    

} // _PendingDeployment_BeanImpl
