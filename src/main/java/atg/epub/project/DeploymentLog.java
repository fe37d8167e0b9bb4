package atg.epub.project;

import atg.repository.RepositoryItem;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

/**
 * The local interface for deployment logs.
 * 
 * Implementations of this interface will be used to access the deployment log history of assets/terms/relationships published to a specific deployment target.
 * 
 * @beaninfo
 *   bean: This component stores a log of all Deployments and their associated information.
 */
public interface DeploymentLog
	extends EJBLocalObject
{

	//-------------------------------------
	// Methods
	
	/**
	 * Gets the user who initiated this Deployment.
	 * 
	 * @return actor
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The user who initiated this deployment
	 */
	public RepositoryItem getActor()
		throws EJBException;

	/*
	 * Set the 'actor' (user who initiated this deployment) property.
	 * @param pActor - the user who initiated this deployment.
	 * @throws EJBException 
	 */
	public void setActor(RepositoryItem pActor)
		throws EJBException;

	/**
	 * Gets the timestamp representing the beginning of this Deployment.
	 * 
	 * @return beginTime
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The update representing the beginning of this deployment.
	 */
	public Timestamp getBeginTime()
		throws EJBException;

	/**
	 * Set the 'beginTime' (the Timestamp representing the beginning of this Deployment) property.
	 * @param pBeginTime
	 * @throws EJBException
	 */
	public void setBeginTime(Timestamp pBeginTime)
		throws EJBException;

	/**
	 * Returns a delimited String of the project id's in this Deployment.
	 *
	 * @return projectIds
	 * @see getDelimiter
	 * @ejb.interface-method
	 * @beaninfo description: The delimiter separated list of Project ids included in this deployment.
	 */
	public String getDelimitedProjectIds()
		throws EJBException;

	/**
	 * Set the 'delimitedProjectIds' (A delimited String of the Project id's included in this deployment) property.
	 * @param pDelimitedProjectIds
	 * @throws EJBException
	 */
	public void setDelimitedProjectIds(String pDelimitedProjectIds)
		throws EJBException;

	/**
	 * Returns String delimiter used by delimitedProjectIds.
	 *
	 * @return delimiter
	 * @ejb.interface-method
	 * @beaninfo description: String delimiter for list of project ids included in this deployment.
	 */
	public String getDelimiter()
		throws EJBException;

	/**
	 * Set the 'delimiter' (String delimiter used by delimitedProjectIds) property.
	 * @param pDelimiter
	 * @throws EJBException
	 */
	public void setDelimiter(String pDelimiter)
		throws EJBException;

	/**
	 * Get the unique id given to the deployment.
	 * This unique id will be generated automatically upon begin deployment.
	 *
	 * @return deploymentId
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The unique identifier given to this deployment.
	 */
	public String getDeploymentId()
		throws EJBException;

	/**
	 * Set the 'deploymentId' (the unique id of this Deployment) property.
	 * @param pDeploymentId
	 * @throws EJBException
	 */
	public void setDeploymentId(String pDeploymentId)
		throws EJBException;

	/**
	 * Gets the mode Deployment was executed under.
	 * @return deploymentMode
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The mode this deployment was executed under.
	 */
	public DeploymentLogEnumDeploymentMode getDeploymentMode()
		throws EJBException;

	/**
	 * Set the 'deploymentMode' (The mode of this Deployment) property.
	 * @param pDeploymentMode
	 * @throws EJBException
	 */
	public void setDeploymentMode(DeploymentLogEnumDeploymentMode pDeploymentMode)
		throws EJBException;

	/**
	 * Gets the type of Deployment.
	 * @return deploymentType
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The type of deployment performed.
	 */
	public DeploymentLogEnumDeploymentType getDeploymentType()
		throws EJBException;

	/**
	 * Set the 'deploymentType' (The Type of Deploymemnt) property.
	 * @param pDeploymentType
	 * @throws EJBException
	 */
	public void setDeploymentType(DeploymentLogEnumDeploymentType pDeploymentType)
		throws EJBException;

	/**
	 * Gets the timestamp representing the completion of this Deployment.
	 * 
	 * @return endTime
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The update representing the completion of this deployment.
	 */
	public Timestamp getEndTime()
		throws EJBException;

	/**
	 * Set the 'endTime' (The timestamp representing the completion of this Deployment) property.
	 * @param pEndTime
	 * @throws EJBException
	 */
	public void setEndTime(Timestamp pEndTime)
		throws EJBException;

	/**
	 * Gets the id of this deployment log.
	 * @return id
	 * @throws EJBException
	 */
	public String getId()
		throws EJBException;

	/**
	 * Sets the id of this deployment log.
	 * @param pId
	 * @throws EJBException
	 */
	public void setId(String pId)
		throws EJBException;

	/**
	 * Get the last timestamp representing the last time an update to this bean was made.
	 * @return logTime
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The setTime of this DeploymentLog. Auto populated on edit().
	 */
	public Timestamp getLogTime()
		throws EJBException;

	/**
	 * Set the logTime property - last updated property.
	 * This bean should be responsible for calling this method
	 * @param pLogTime
	 * @throws EJBException
	 */
	public void setLogTime(Timestamp pLogTime)
		throws EJBException;

	/**
	 * Gets the status of this Deployment - one of in progress, complete, failed, etc.
	 * @return status
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The status representing the current mode of this DeploymentLog.
	 */
	public DeploymentLogEnumStatus getStatus()
		throws EJBException;

	/**
	 * Set the 'status' (The representing the current mode of this DeploymentLog) property.
	 * @param pStatus
	 * @throws EJBException
	 */
	public void setStatus(DeploymentLogEnumStatus pStatus)
		throws EJBException;

	/**
	 * Get the int number of strict file ops.
	 * @return strictFileOps
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The number of strict file operations handled during this deployment.
	 */
	public int getStrictFileOps()
		throws EJBException;

	/**
	 * Method internally used to determine if a value has been set.
	 * @return hasStrictFileOps - true if strictFileOps was set, else false
	 * @throws EJBException
	 */
	public boolean getHasStrictFileOps()
		throws EJBException;

	/**
	 * Set the 'strictFileOps' (The number of strict file operations) property.
	 * @param pStrictFileOps
	 * @throws EJBException
	 */
	public void setStrictFileOps(int pStrictFileOps)
		throws EJBException;

	/**
	 * Set the 'hasStrictFileOps' method.
	 * Method to reset whether a primitive value has been set or not.
	 * @param pHasStrictFileOps
	 * @throws EJBException
	 */
	public void setHasStrictFileOps(boolean pHasStrictFileOps)
		throws EJBException;

	/**
	 * Method to determine the number of strict repository operations (assets, category relationships, etc) included in this Deployment.
	 * @return strictRepoOps - a positive int if this is a StrictDeployment.
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The number of strict repository operations handled during this deployment.
	 */
	public int getStrictRepoOps()
		throws EJBException;

	/**
	 * Method internally used to determine if a value has been set.
	 * @return hasStrictRepoOps - true if strictRepoOps was set, else false
	 * @throws EJBException
	 */
	public boolean getHasStrictRepoOps()
		throws EJBException;

	/**
	 * Set the 'strictRepoOps' (The number of strict repository operations included in this Deployment) property.
	 * @param pStrictRepoOps
	 * @throws EJBException
	 */
	public void setStrictRepoOps(int pStrictRepoOps)
		throws EJBException;

	/**
	 * Set the 'hasStrictRepoOps' (Method to determine if the numer of strict repo ops is set) property.
	 * @param pHasStrictRepoOps
	 * @throws EJBException
	 */
	public void setHasStrictRepoOps(boolean pHasStrictRepoOps)
		throws EJBException;

	/**
	 * Get the display name of the target externalName.
	 * @return targetName
	 * 
	 * @ejb.interface-method
	 * 
	 * @beaninfo description: The target name to which this Deployment was run.
	 */
	public String getTargetName()
		throws EJBException;

	/**
	 * Set the 'targetName' (The target name to which this Deployment was run) property.
	 * @param pTargetName
	 * @throws EJBException
	 */
	public void setTargetName(String pTargetName)
		throws EJBException;

	//-------------------------------------
	/** Returns "true" if this object has been (is scheduled) for removal from the database. */
	public boolean isRemoved()
		throws EJBException;
		
    /**
     * EJBException is a RuntimeException, so callers of these members are not forced to handle it.
     */
    public void copyTo(DeploymentLog pDeploymentLog) throws EJBException;
    
    public void writeInstance() throws EJBException;

    public void prepareInstanceForWrite() throws EJBException;

    /**
     * The only member here that declares no EJBException.
     */
    public boolean _isMutable();
     
}
