package atg.epub.project;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.pv.Process_PV;
import atg.epub.pubtools.service.VersionUtils;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.service.util.CurrentDate;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

/**
 *  This class defines the business logic methods that are performed on a {@link atg.epub.project.pv.Process_PV Process}.
 */


public class ProcessMethods {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/ProcessMethods.java#3 $$Change: 1174377 $"; //$NON-NLS-1$



	/**

	 *  Adds <code>History</code> instance.

	 *

	 * @param pAction Action name.

	 * @param pActionType Action type.

	 * @param pDescription Action description.

	 * @param pParams Action parameters.

	 * @param pProcess bean to add history to.

	 * @param pTransactionManager Transaction manager.

	 * @param pCurrentDate Current date to set for the history.

	 * @param pServices service implementation for Process method.

	 * @return newly created history.

	 * @exception CreateException if the history failed to be created.

	 */

	public History addHistory(String pAction, String pActionType, String pDescription, Collection pParams, Process_PV pProcess, TransactionManager pTransactionManager,
			CurrentDate pCurrentDate, EPubService pServices) throws CreateException, TransactionDemarcationException
	{
		HistoryHome historyHome = ProjectConstants.getPersistentHomes().getHistoryHome();
		TransactionDemarcation td = new TransactionDemarcation();
		boolean rollback = true;
		boolean exceptionThrown = false;
		History history = null;
		// The transaction begins before any write, so the history record and the process update
		// below commit or roll back together.
		td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

		try {			
			history = historyHome.create();		
			Object profile = ServletUtil.getCurrentUserProfile(); 
			// A Profile contributes its data source item; any other value is cast to
			// RepositoryItem, so a null profile is passed on as null.
			if (profile instanceof Profile && profile != null) {
			  	history.setProfile(((Profile) profile).getDataSource());
			} else {
				history.setProfile((RepositoryItem) profile);
			}
			
			history.setAction(pAction);
			history.setActionType(pActionType);
			history.setDescription(pDescription);
			history.setTimestamp(pCurrentDate.getTimeAsTimestamp());
			
			if(pParams != null) {
				// A List is stored as given; any other collection is copied into a new ArrayList
				// in its iteration order. A null collection leaves the parameters unset.
				if (pParams instanceof List) {
					history.setActionParams((List) pParams);
				} else {
					history.setActionParams(new ArrayList(pParams));
				}
			}
			// The history is written first so that it exists before the process that lists it is
			// written.
			history.writeInstance();
			
			List histList = pProcess.getHistory();
			histList.add(history);			
			pProcess.writeInstance();
			// Cleared only after both writes succeed; any earlier exit makes the finally block
			// roll back.
			rollback = false;
		}
		catch (CreateException e) {
			exceptionThrown = true;
			throw e;
		}
		finally {
			try {
				td.end(rollback);
			}
			catch (TransactionDemarcationException tde) {
				// When a CreateException is already propagating, a failure to end the transaction
				// is only logged, so the original exception reaches the caller.
				if (!exceptionThrown) {
					throw tde;
				}
				else if (pServices.isLoggingError()) {
					pServices.logError(tde);
				}
			}
		}
		return history;
	}

	/**
	 * Completes this Process.
	 * 
	 * @param pProcess - Process instance to complete.
	 * @param pTransactionManager TransactionManaged instance to manage transactions.
	 * @param pCurrentDate The current date used to set the completion date.
	 * @param pServices service implementation for Process method
	 * @throws EJBException If the method failed due to system-level error.
	 */
	public void complete(Process_PV pProcess, TransactionManager pTransactionManager,
			CurrentDate pCurrentDate, EPubService pServices) 
	throws TransactionDemarcationException, EJBException {
		TransactionDemarcation td = new TransactionDemarcation();
		boolean rollback = true;
		boolean exceptionThrown = false;
		// Status and completion date are written in one transaction, so a failed write leaves
		// neither change.
		td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
		try {
			pProcess.setStatus(ProcessEnumStatus.getCompleted());
			pProcess.setCompletionDate(pCurrentDate.getTimeAsTimestamp());
			pProcess.writeInstance();	
			rollback = false;
		}
		catch(EJBException e) {
			exceptionThrown = true;
			throw e;
		}
		finally {
			try {
				td.end(rollback);
			}
			catch(TransactionDemarcationException tde) {
				// Same rule as in addHistory: a demarcation failure is rethrown unless an
				// EJBException is already on its way out.
				if (!exceptionThrown)
					throw tde;
				else if (pServices.isLoggingError())
					pServices.logError(tde);
			}
		}
	}

	
	/**

	 *  Deletes a Process bean in a transaction.

	 *

	 * @param pProcess bean to remove.

	 * @param pTransactionManager Transaction manager.

	 * @param pServices service implementation for Process method.

	 * @exception InvalidStateException if the Process is not in a state to be removed.

	 * @exception RemoveException if the Process failed to be removed.

	 * @exception TransactionDemarcationException if the transaction operation failed.

	 * @exception EJBException if the remove failed due to system-level error.

	 */	


	public void delete(Process_PV pProcess, TransactionManager pTransactionManager, EPubService pServices)
			throws InvalidStateException, RemoveException,
			TransactionDemarcationException, EJBException {
		TransactionDemarcation td = new TransactionDemarcation();
		boolean rollback = true;
		boolean exceptionThrown = false;
		td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
		try {
			pProcess.remove();
			rollback = false;
		}
		catch (EJBException e) {
			exceptionThrown = true;
			throw e;
		}
		finally {
			try {
				td.end(rollback);
			}
			catch (TransactionDemarcationException tde) {
				if (!exceptionThrown)
					throw tde;
				else if (pServices.isLoggingError())
					pServices.logError(tde);
			}
		}
	}

	/**
	 * Gets optional workflow-specific data that was stored in process
	 * @param pProcess - Process instance to get data for
	 * @param pVersionManager version manager instance
	 * @param pServices service implementation for Process method
	 * @return workflow-specific data
	 * @throws EJBException If the method failed due to system-level error.
	 */
	 public RepositoryItem getProcessData(Process_PV pProcess, VersionManager pVersionManager, EPubService pServices) throws EJBException
	 {
	 	RepositoryItem value = null;
		Workspace ws = null;
		try {
			RepositoryItem item = VersionUtils.getRepositoryItemFromBean(pProcess);
			
			//getProcessData should refer to project's workspace
			Project project = pProcess.getProject();
			// Only a project that is not checked in has its workspace pushed; otherwise the
			// property is read in the current working context.
			if (project != null && !project.isCheckedIn()){
				ws = pVersionManager.getWorkspaceByName(project.getWorkspace());
			}
		
			try {

				if (ws != null)
					WorkingContext.pushDevelopmentLine(ws);
				value = (RepositoryItem) RJSupport.getPropertyValue(item, "processData");
			}
				
			finally {
				// Pops only when a push happened, keeping the development line stack balanced even
				// if the read throws.
				if (ws != null)
					WorkingContext.popDevelopmentLine();
			}
		}
		catch(VersionException ex) {
			// Version errors reach callers as EJBException, matching the other methods.
			throw new EJBException(ex);
		}
		return value;
	 }

	
	/**
	 * Sets optional workflow-specific data that was stored in the process
	 * @param  pItem a workflow-specific repository item
	 * @param pProcess - Process instance to set data for
	 * @param pVersionManager version manager instance
	 * @param pServices service implementation for Process method
	 * @throws EJBException If the method failed due to system-level error.
	 */
	public void  setProcessData(RepositoryItem pItem, Process_PV pProcess, VersionManager pVersionManager, EPubService pServices) throws EJBException
	{
		Workspace ws = null;
		try {
			//setProcessData should refer to project's workspace
			Project project = pProcess.getProject();
			if (project != null && !project.isCheckedIn()) {
				ws = pVersionManager.getWorkspaceByName(project.getWorkspace());
			}
		
			try {
				if (ws != null) {
					WorkingContext.pushDevelopmentLine(ws);
				}
				// The instance is made writable before the property is set. Only a
				// RepositoryItemWrapper receives the value; the instance is not written here.
				pProcess.prepareInstanceForWrite();
				if (pProcess instanceof RepositoryItemWrapper) {			
					((RepositoryItemWrapper) pProcess).setPropertyValue("processData", pItem);
				}
		
			}
				
			finally {
				// Mirrors the conditional push so the working context is restored on every exit.
				if (ws != null) {
					WorkingContext.popDevelopmentLine();
				}
			}
		}
		catch(VersionException ex) {
			throw new EJBException(ex);
		}
	}

	/**
	 * This finds and returns a Project belonging to this Process
	 * prior to any reassignments, merges, etc. or null if none is found.
	 *
	 * @param pProcess - Process instance to check projects on
	 * @param pServices service implementation for Process method 
	 * @return latest project prior to any reassignments, merges, etc.
	 * @throws FinderException If the method failed to locate the Projects.
	 */
	public Project getLastProject(Process_PV pProcess, EPubService pServices) throws FinderException {
		List ids = pProcess.getPreviousProjectIds();
		if (ids.size() != 0) {
			// The last id in the list is taken as the most recent previous project. An empty list
			// returns null without any lookup.
			String projectId = (String) ids.get(ids.size() - 1);
  			ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
			Project lastProject = projectHome.findById(projectId);
			return lastProject;
		}
		return null;
	}

}
