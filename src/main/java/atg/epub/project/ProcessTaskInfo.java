package atg.epub.project;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

/**

 *  This interface defines the data accessors for <code>ProcessTaskInfo</code>

 *

 */



public interface ProcessTaskInfo extends EJBLocalObject {



	/**

	 * Gets a peristent storage for users and groups allowed to access task.

	 * @return List of users&groups, allowed to access, in JNDI dataset (SimpleRealm) style

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public String getAcl() throws EJBException;

	/**

	 * Sets a peristent storage for users and groups allowed to access task.

	 * @param pAcl list of users&groups, allowed to access, in JNDI dataset (SimpleRealm) style

	 * @exception EJBException if the update failed due to system-level error

	 */

	public void setAcl(String pAcl) throws EJBException;

	
	/**

	 * Gets id of the task element in process map.

	 * @return task element id

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public String getId() throws EJBException;

	/**

	 * Sets id of the task element in process map.

	 * @param pId - id of the rrocess map element

	 * @exception EJBException if the update failed due to system-level error

	 */

	public void setId(String pId) throws EJBException;

	

	/**

	 * Gets time of last action performed on the task.

	 * @return time of last action as java.sql.Timestamp

	 */

	public Timestamp getLastActionDate() throws EJBException;



	/**

	 * Sets last action date time.

	 * @param pLastActionDate time of last action as java.sql.Timestamp

	 * @throws EJBException If the update failed due to a system-level error.

	 */

	public void setLastActionDate(Timestamp pLastActionDate) throws EJBException ;	



	
	/**

	 * Gets last actor running task.

	 * @return name of last actor

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public String getLastActorName() throws EJBException;

	/**

	 * Sets last actor running task

	 * @param pLastActorName name of last actor

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public void setLastActorName(String pLastActorName) throws EJBException;

	



	/**

	 * Gets id of last chosen outcome within task.

	 * @return String with the outcome id

	 * @exception EJBException if the operaton failed due to system-level error

	 */

	public String getLastOutcomeElementId() throws EJBException;

	/**

	 * Sets id of the last chosen outcome within task.

	 * @param pLastOutcomeElementId id of an outcome

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public void setLastOutcomeElementId(String pLastOutcomeElementId) throws EJBException ;



	/**

	 * @return name of the task owner.

	 */

	public String getOwnerName() throws EJBException;

	/**

	 * @param ownerName new name of the task owner

	 * @exception EJBException If the update failed due to a system-level error.

	 */

	public void setOwnerName(String ownerName) throws EJBException ;



	/**

	 * @return task priority

	 */	

	public int getPriority() throws EJBException;

	/**

	 * @return true if this instance has a priority defined, false otherwise.

	 */

	public boolean getHasPriority() throws EJBException;

	/**

	 * @param pPriority new priority of the task

	 */

	public void setPriority(int pPriority) throws EJBException ;

	/**

	 * @param pHasPriority boolean to determine if this instance has a priority defined

	 */

	public void setHasPriority(boolean pHasPriority) throws EJBException;

	

	/**

	 *	@return Process instance to which this ProcessTaskInfo belongs

	 */

	public Process getProcess() throws EJBException;

	/**

	 *	@param pProcess Process instance to which this ProcessTaskInfo belongs

	 */

	public void setProcess(Process pProcess) throws EJBException;



	/**

	 * Gets name of the process.

	 * @return process name

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public String getProcessName() throws EJBException;

	/**

	 * Sets name of the process.

	 * @param pProcessName new process name

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public void setProcessName(String pProcessName) throws EJBException;



	/**

	 * Gets segment name of the task. Segment name is a descriptive string consisting of elements

	 * exposed to task selectors. For example, if the element named "Start Task" with name "Correction" 

	 * belongs to segment "Art Departement" such string could look like:

	 * "Project X :: Start Task [Corretion] (Art Departement)"

	 * @return segment name of the task

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public String getSegmentName() throws EJBException;

	/**

	 * Sets segment name of the task.

	 * @param pSegmentName segmant name of the task

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public void setSegmentName(String pSegmentName) throws EJBException;



	/**

	 * Gets id of the start task element. This is the element at which the task starts acception.

	 * @return task element id

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public String getTaskElementId() throws EJBException;

	/**

	 * Sets id of the start task element.

	 * @param pTaskElementId id of task element

	 * @exception EJBException if the operation failed due to system-level error

	 */

	public void setTaskElementId(String pTaskElementId) throws EJBException;



	/**

	 * Gets version number of the bean

	 * @return version number of the bean

	 */

	public int getVersion() throws EJBException;

	/**

	 * @return true if this <code>ProcessTaskInfo</code> instance has a version assigned.

	 */

	public boolean getHasVersion() throws EJBException;





	

	/**

	 * Method to allow the caller to identify whether or not this entity has been removed from the system.

	 */

	public boolean isRemoved() throws EJBException;



	/**

	 * Copies values from the passed ProcessTaskInfo.

	 */

	public void copyTo(ProcessTaskInfo pProcessTaskInfo) throws EJBException;



	/**

	 * Writes out current state of the instance to the database.

	 */

	public void writeInstance() throws EJBException;



	/**

	 * Prepares the instance for writing.

	 */

	public void prepareInstanceForWrite() throws EJBException;	



	/**

	 *	Returns true if instance is mutable.

	 */

	public boolean _isMutable();

}
