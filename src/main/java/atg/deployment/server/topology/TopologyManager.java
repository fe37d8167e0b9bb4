/*
 * Keeps two repository-backed deployment topologies in step: a primary one that the
 * DeploymentServer runs against and a surrogate one that holds pending edits. Edits reach the
 * surrogate directly or through importTopology, which turns a validated XML definition into new
 * surrogate targets; exportTopology writes a topology back out in the same element layout.
 * reinitializeTopology halts primary targets, applies the surrogate's added, deleted and changed
 * targets to the primary in a transaction, then resumes the halted targets. The revert methods
 * rebuild the surrogate from the primary instead, relinking surrogateFor by display name. A
 * scheduled task compares the primary's version with the server's and asks the server to
 * reinitialize.
 */
package atg.deployment.server.topology;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.core.util.ListWrapper;
import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.definitionfile.AgentElem;
import atg.deployment.server.definitionfile.DeploymentTopologyTagProcessor;
import atg.deployment.server.definitionfile.DestinationMappingElem;
import atg.deployment.server.definitionfile.OnlineTableMappingElem;
import atg.deployment.server.definitionfile.RepositoryMappingElem;
import atg.deployment.server.definitionfile.RepositoryTableMappingElem;
import atg.deployment.server.definitionfile.SwitchTableMappingElem;
import atg.deployment.server.definitionfile.TableMappingElem;
import atg.deployment.server.definitionfile.TargetElem;
import atg.deployment.server.definitionfile.TopologyElem;
import atg.deployment.server.definitionfile.TransportElem;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.AgentDefHome;
import atg.epub.project.EPubServices;
import atg.epub.project.OnlineTableMappingHome;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.epub.project.SwitchTableMappingHome;
import atg.epub.project.TargetDefHome;
import atg.epub.project.TopologyDefHome;
import atg.epub.project.TransportDefHome;
import atg.epub.project._TargetDef_ReposImpl;
import atg.epub.project._TopologyDef_ReposImpl;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.DuplicateIdException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFileSystem;
import atg.xml.XMLFileEntityResolver;
import atg.xml.XMLWriter;
import atg.xml.XMLWriterException;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToolsFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.servlet.Servlet;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TopologyManager extends SchedulableService {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TopologyManager.java#3 $$Change: 1174377 $";
	/**
	 * Root element name and doctype values passed to writeDocType by the static exportTopology;
	 * the public id is left null, so only the system id is written into the doctype.
	 */
	static final String DOC_TYPE_NAME = "publishing-deployment-topology";
	static final String DOC_TYPE_PUBLIC_ID = null;
	static final String DOC_TYPE_SYSTEM_ID = "http://www.atg.com/dtds/publishing_deployment/publishing_deployment_1.0.dtd";
	static final String DEFAULT_OUTPUT_ENCODING = "UTF-8";
	static final String XML_VERSION = "1.0";
	/**
	 * Set by doStartService only when still null, so the first instance started wins and later
	 * instances never replace it; getTopologyManager returns null until some instance has started.
	 */
	static TopologyManager mTopologyManager = null;
	/**
	 * True while reinitializeTopology runs; performScheduledTask reads it from the scheduler
	 * thread and skips its check, and volatile makes the write visible there without holding the
	 * lock.
	 */
	private volatile boolean mInitializing = false;

	public static TopologyManager getTopologyManager() {
		return mTopologyManager;
	}

	/**
	 * Homes cached by doStartService; every create, find and remove method below calls through
	 * them, so those methods can only be used once the service has started.
	 */
	TopologyDefHome mTopologyDefHome = null;
	TargetDefHome mTargetDefHome = null;
	OnlineTableMappingHome mOnlineTableMappingHome = null;
	SwitchTableMappingHome mSwitchTableMappingHome = null;
	AgentDefHome mAgentDefHome = null;
	TransportDefHome mTransportDefHome = null;
	/**
	 * Source of the TransactionManager for every transaction this class opens, and the component
	 * told to reload when the primary topology changes.
	 */
	DeploymentServer mDeploymentServer;
	

    /**
     * 
     * @return The value of the deploymentserver.
     */
    public DeploymentServer getDeploymentServer() {
      return mDeploymentServer;
    }

    /**
     * 
     * @param pDeploymentServer The value to set the deploymentserver to.
     */
    public void setDeploymentServer(DeploymentServer pDeploymentServer) {
      mDeploymentServer = pDeploymentServer;
    }

	/**
	 * Each create method asks its home for a new persistent item and wraps it in the matching
	 * definition class; EJB and create failures both surface as DeploymentException.
	 */
	public AgentDef createAgent() throws DeploymentException {
		try {
			return new AgentDef(mAgentDefHome.create());
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (CreateException exp) {

			throw new DeploymentException(exp);
		}
	}
	
	public OnlineTableMapping createOnlineTableMapping() throws DeploymentException {
		try {
			return new OnlineTableMapping(mOnlineTableMappingHome.create());
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (CreateException exp) {

			throw new DeploymentException(exp);
		}
	}


	public SwitchTableMapping createSwitchTableMapping() throws DeploymentException {
	    try {
	        return new SwitchTableMapping(mSwitchTableMappingHome.create());
	    } catch (EJBException exp) {
	
	        throw new DeploymentException(exp);
	    } catch (CreateException exp) {
	
	        throw new DeploymentException(exp);
	    }
	}

	/**
	 * ObjectNotFoundException is a subclass of FinderException, so it must be caught first; a
	 * missing id therefore returns null while other finder failures throw.
	 */
	public AgentDef getAgentByID(String pID) throws DeploymentException {
		try {
			AgentDef t = new AgentDef(mAgentDefHome.findByPrimaryKey(pID));
			return t;
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}
	}

	public void removeAgent(String pID) throws DeploymentException {
		try {
			mAgentDefHome.remove(pID);
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (RemoveException exp) {
			throw new DeploymentException(exp);
		}
	}

	public int getCountOfAllTopologies() throws DeploymentException {
		try {

			int i = mTopologyDefHome.countOfAllTopologies();

			return i;
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}
	}

	public TopologyDef createTopology() throws DeploymentException {

		try {

			return new TopologyDef(mTopologyDefHome.create());
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (CreateException exp) {

			throw new DeploymentException(exp);
		}

	}

	/**
	 * The home's result is copied into an ArrayList and handed to ListWrapper together with a
	 * TopologyDefWrapperUnWrapper, so the returned collection works through that wrapper-unwrapper
	 * rather than exposing the home's own collection.
	 */
	public Collection getAllTopologies() throws DeploymentException {
		try {
			Collection l = mTopologyDefHome.findAllTopologies(0, -1);
			return new ListWrapper(new ArrayList(l), new TopologyDefWrapperUnWrapper());

		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}
	}

	public TopologyDef getTopologyByID(String pID) throws DeploymentException {
		try {
			TopologyDef t = new TopologyDef(mTopologyDefHome.findByPrimaryKey(pID));
			return t;
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (FinderException e) {
			throw new DeploymentException(e);
		} catch (EJBException e) {
			throw new DeploymentException(e);
		}
	}

	/**
	 * Returns null rather than throwing when no primary topology exists; callers such as
	 * isPrimaryTarget and reinitializeTopologyInternal depend on that null to detect the
	 * first-time case.
	 */
	public TopologyDef getPrimaryTopology() throws DeploymentException {
		try {
			TopologyDef t = new TopologyDef(mTopologyDefHome.findPrimary());
			return t;
		} catch (ObjectNotFoundException exp) {
			return null;
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}

	}
	
	/**
	 * Like getPrimaryTopology, a missing surrogate yields null, which the revert and import
	 * methods check before deciding whether to create or remove one.
	 */
	public TopologyDef getSurrogateTopology() throws DeploymentException {
		try {
			TopologyDef t = new TopologyDef(mTopologyDefHome.findSurrogate());
			return t;
		} catch (ObjectNotFoundException exp) {
			return null;
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}

	}

	public void removeTopology(Object pID) throws DeploymentException {
		try {

			mTopologyDefHome.remove(pID);
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (RemoveException exp) {

			throw new DeploymentException(exp);
		}
	}

	public TargetDef createTarget() throws DeploymentException {
		try {

			return new TargetDef(mTargetDefHome.create());
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (CreateException exp) {

			throw new DeploymentException(exp);
		}
	}

	public TargetDef getTargetByID(String pID) throws DeploymentException {
		try {
			TargetDef t = new TargetDef(mTargetDefHome.findByPrimaryKey(pID));
			return t;
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}
	}

	/**
	 * True only when a primary topology exists and one of its targets has exactly this ID; with no
	 * primary topology the answer is false.
	 */
	boolean isPrimaryTarget(String pID) throws DeploymentException {
		TopologyDef topologyDef = getPrimaryTopology();
		if(topologyDef==null){
			return false;
		}
		Iterator iter = topologyDef.getTargets().iterator();
		while (iter.hasNext()) {
			TargetDef targetDef = (TargetDef) iter.next();
			if (targetDef.getID().equals(pID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks every agent of every primary target; for a primary of targets [T1 with agents a1, a2;
	 * T2 with a3], the ID of a3 returns true after checking a1 and a2 first.
	 */
	boolean isPrimaryAgent(String pID) throws DeploymentException {
		TopologyDef topologyDef = getPrimaryTopology();
		if(topologyDef==null){
			return false;
		}
		Iterator iter = topologyDef.getTargets().iterator();
		while (iter.hasNext()) {
			TargetDef targetDef = (TargetDef) iter.next();
			Collection agents = targetDef.getAgents();
			for (Iterator iterator = agents.iterator(); iterator.hasNext();) {
				AgentDef agentDef = (AgentDef) iterator.next();
				if (agentDef.getID().equals(pID)) {
					return true;
				}
			}
		}
		return false;
	}

	public void removeTarget(Object pID) throws DeploymentException {
		try {

			mTargetDefHome.remove(pID);
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (RemoveException exp) {

			throw new DeploymentException(exp);
		}
	}

	public TransportDef createTransport() throws DeploymentException {
		try {

			return new TransportDef(mTransportDefHome.create());
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (CreateException exp) {

			throw new DeploymentException(exp);
		}

	}

	/**
	 * Same null-on-missing contract as the other finders: ObjectNotFoundException gives null, any
	 * other finder or EJB failure becomes a DeploymentException.
	 */
	public TransportDef getTrasportByID(String pID) throws DeploymentException {
		try {
			TransportDef t = new TransportDef(mTransportDefHome.findByPrimaryKey(pID));

			return t;
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (EJBException exp) {

			throw new DeploymentException(exp);
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}
	}
	
	/**
	 * Replaces the surrogate of the given primary target with a fresh clone of
	 * the primary target.
	 * 
	 * @throws DeploymentException
	 */
	public void revertTargetChanges(TargetDef pPrimaryTarget) throws DeploymentException {

		
		// A null primary target is treated as nothing to revert and returns quietly instead of
		// throwing.
		if(pPrimaryTarget==null){
			if(isLoggingDebug()){
				logDebug("TopologyManager.revertTargetChanges(): primary target does not exist.");
			}
			return;
			}
			
		if(!pPrimaryTarget.isPrimary()){
			throw new IllegalArgumentException("pPrimaryTarget should belong to a primary topology.");
		}

		 TargetDef primaryTarget = pPrimaryTarget;
		 TargetDef surrogateTarget = pPrimaryTarget.getSurrogate();

		// both should exists 
		if(  surrogateTarget != null 
			&& primaryTarget != null
			&& primaryTarget.functionallyEquals(surrogateTarget) ){
			if(isLoggingDebug()){
				logDebug("TopologyManager.revertTargetChanges(): no difference detected between primary and surrogate targets.");
			}
			return;			
		}

		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = getDeploymentServer().getTransactionManager();
		boolean success = false;
		try{
			// REQUIRED joins a caller's transaction if there is one; the finally block ends it
			// with end(!success), which rolls back unless every step below completed.
			td.begin(tm, TransactionDemarcation.REQUIRED);
			TopologyDef primaryTopology = getPrimaryTopology();
			TopologyDef surrogateTopology = getSurrogateTopology();
			
			
			if(surrogateTarget!=null){
				if(isLoggingDebug()){
					logDebug("TopologyManager.revertTargetChanges(): OLD surrogate target:"+surrogateTarget);
				}
				// The old surrogate is detached from its topology and removed before the clone is
				// made, so the surrogate topology never holds both the stale and the fresh copy
				// under the same display name.
				surrogateTopology.removeTarget(surrogateTarget);
				surrogateTarget.remove();
				surrogateTopology.writeInstance();
				if(isLoggingDebug()){
					logDebug("TopologyManager.revertTargetChanges(): removed surrogate target.");
				}
			}

			
			// A null id keeps the id the repository generates for the clone; cloneTarget leaves
			// out surrogateFor and halted, so the surrogate never inherits the primary's halted
			// flag or link.
			TargetDef cloned = cloneTarget(primaryTarget, null);
			if(isLoggingDebug()){
				logDebug("TopologyManager.revertTargetChanges(): cloned primary to make surrogate anew.");
			}
			// Links each agent of the new surrogate to the primary agent with the same display
			// name, and the next line links the target itself, restoring both levels of
			// surrogateFor.
			setAgentRelationShips(pPrimaryTarget, cloned);
			cloned.setSurrogateFor(pPrimaryTarget);
			cloned.writeInstance();
						
			if(primaryTopology!=null){
				// Inserting at the primary target's own index keeps the surrogate's order aligned
				// with the primary: a target at index 2 of the primary goes back in at index 2 of
				// the surrogate.
				int indexInPrimaryTopology = primaryTopology.getTargets().indexOf(pPrimaryTarget);
				surrogateTopology.addTarget(cloned, indexInPrimaryTopology);
			}else{
				surrogateTopology.addTarget(cloned);
			}
			
			surrogateTopology.writeInstance();
			
			if(isLoggingDebug()){
				logDebug("TopologyManager.revertTargetChanges(): NEW surrogate target:"+cloned);
			}
					
			success = true;
		}catch (Exception e) {
			if (isLoggingError()) {
				logError(e);
			}
			throw new DeploymentException(e);
		}finally{
			try {
				td.end(!success);
			} catch (TransactionDemarcationException exp) {
				if (isLoggingError()) {
					logError(exp);
				}
			}
		}
		
	}

	/**
	 * This method delete surrogate topology and all related targets &
	 * clones a primary topology&targets to create a surrogate topology.
	 * 
	 * This method should be used to undo any changes and bring the surrogate
	 * version back in sync with the primary topology. 
	 * 
	 * 
	 */
	public synchronized void revertSurrogateChanges()   throws DeploymentException{
		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = getDeploymentServer().getTransactionManager();
		boolean success = false;
		try{
			td.begin(tm, TransactionDemarcation.REQUIRED);

			TopologyDef primary = getPrimaryTopology();
			TopologyDef surrogate = getSurrogateTopology();

			// both should exists 
			if(  surrogate != null 
				&& primary != null
				&& primary.functionallyEquals(surrogate) ){
				if(isLoggingDebug()){
					logDebug("TopologyManager.revertSurrogateChanges(): no difference detected between primary and surrogate topologies.");
				}
				return;			
			}
			
			
			
			// Every surrogate target is removed before the surrogate topology itself, so no target
			// is left behind without a topology.
			if(surrogate!=null){
				if(isLoggingDebug()){
					logDebug("TopologyManager.revertSurrogateChanges(): OLD surrogate topology:"+surrogate);
				}
				List surogateTargets = surrogate.getTargets();
				for (Iterator iter = surogateTargets.iterator(); iter.hasNext();) {
					TargetDef target = (TargetDef)iter.next();
					target.remove();
				}
				surrogate.remove();
				if(isLoggingDebug()){
					logDebug("TopologyManager.revertSurrogateChanges(): removed surrogate.");
				}
			}
			
			if(primary==null){
				if(isLoggingDebug()){
					logDebug("TopologyManager.revertSurrogateChanges(): primary does not exist.");
					
				}
				// commit the removal of the surrogate
				success = true;
				return;
			}
			
			// The whole primary topology is cloned in one step, targets and agents included, but
			// surrogateFor and halted are excluded, so the links must be rebuilt below.
			TopologyDef cloned = cloneTopology(primary);
			if(isLoggingDebug()){
				logDebug("TopologyManager.revertSurrogateChanges(): cloned primary to make surrogate anew.");
			}

			cloned.makeSurrogate();
			cloned.writeInstance();

			Collection targets = cloned.getTargets();
			// Each cloned target and agent is matched to its primary counterpart by display name;
			// this relies on names being unique within the primary topology and within each
			// target, because the first match found is used.
			for (Iterator iter = targets.iterator(); iter.hasNext();) {
				TargetDef targetDef = (TargetDef)iter.next();
				TargetDef primaryTarget = getPrimaryTargetByName(targetDef.getDisplayName());
				targetDef.setSurrogateFor(primaryTarget);
				Collection agents = targetDef.getAgents();
				for (Iterator agentsIter = agents.iterator(); agentsIter.hasNext();) {
					final AgentDef agentDef = (AgentDef) agentsIter.next();
					AgentDef primaryAgent  = getAgentByName(primaryTarget, agentDef.getDisplayName());
					agentDef.setSurrogateFor(primaryAgent);
					agentDef.writeInstance();
				}
				targetDef.writeInstance();
			}
			cloned.writeInstance();
			
			if(isLoggingDebug()){
				logDebug("TopologyManager.revertSurrogateChanges(): NEW surrogate topology:"+cloned);
			}
			
			success = true;
		}catch (Exception e) {
			if (isLoggingError()) {
				logError(e);
			}
			throw new DeploymentException(e);
		}finally{
			try {
				td.end(!success);
			} catch (TransactionDemarcationException exp) {
				if (isLoggingError()) {
					logError(exp);
				}
			}
		}
	}

	
    /**
     * Deep-clones the topology's repository item through RepositoryUtils.cloneItem, then loads the
     * clone again through the persistent home so callers get a TopologyDef wrapper rather than a
     * raw item.
     */
    private TopologyDef cloneTopology(TopologyDef pTopology) throws DeploymentException, DuplicateIdException, RepositoryException, EJBException, FinderException {
    	final RepositoryItem source = ((_TopologyDef_ReposImpl)pTopology.mWrapped)._getRepositoryItem();
        // The exclusion map is keyed by item-descriptor name; here targets and agents share one
        // set, so both lose surrogateFor and halted on the clone.
        final Map toExclude = new HashMap(1);
        final Set propNames = new HashSet(1);
        final String targetType = "targetDef";
        final String agentType = "agentDef";
		final String surrogateForPropertyName = "surrogateFor";
		final String haltedPropertyName = "halted";

        propNames.add(surrogateForPropertyName);
        propNames.add(haltedPropertyName);
        toExclude.put(targetType, propNames);
        toExclude.put(agentType, propNames);
                
        // The final null lets the repository assign a new id, which is why the clone is looked up
        // by created.getRepositoryId() afterwards.
        final MutableRepositoryItem created = RepositoryUtils.cloneItem(source, true, null, toExclude, 
                (MutableRepository)source.getRepository(), null);
        
    	TopologyDefHome topologyHome = ProjectConstants.getPersistentHomes().getTopologyDefHome();
    	TopologyDef cloned = new TopologyDef(topologyHome.findByPrimaryKey(created.getRepositoryId()));
    	cloned.writeInstance();    	
    	return cloned;
	}

	public void removeTransport(Object pID) throws DeploymentException {
		try {
			mTransportDefHome.remove(pID);
		} catch (EJBException e) {

			throw new DeploymentException(e);
		} catch (RemoveException e) {

			throw new DeploymentException(e);
		}
	}

	/**
	 * Reads and parses an XML deployment topology and imports its targets
	 * into the surrogate topology.
	 * 
	 * @param pXMLTopology
	 *            The XML topology to be parsed.
	 * @throws DeploymentException
	 *             Thrown in the event we encounter IO or SAX errors.
	 */
	public boolean importTopology(InputStream pXMLTopology) throws DeploymentException {
		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = getDeploymentServer().getTransactionManager();
		boolean success = false;
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);

			// A null stream imports nothing yet still commits and returns true; a parse failure in
			// parseDefinitionFiles throws DeploymentException past the catch below, leaving
			// success false so the transaction is rolled back.
			if (pXMLTopology != null) {

				TopologyElem topologyElem = parseDefinitionFiles(pXMLTopology);
				// save topology in repository.
				TargetElem[] targetElems = topologyElem.getTargets();
				// A definition without targets is skipped entirely, so no empty surrogate topology
				// is created just because a file was read.
				if (targetElems != null && targetElems.length != 0) {
					if (isLoggingDebug()) {
						logDebug("TopologyManager.importTopology(): Importing XML based deployment topology into the repository.");
					}
					createRepositoryTopologyDef(topologyElem);
				} else {
					if (isLoggingDebug()) {
						logDebug("TopologyManager.importTopology(): No targets defined in the topology. Skipping import.");
					}
				}

			}
			success = true;
			return success;
		} catch (TransactionDemarcationException tde) {
			if(isLoggingError()){
				logError(tde);
			}
			throw new DeploymentException(tde);
		} finally {

			try {
				td.end(!success);
			} catch (TransactionDemarcationException tde) {
				if(isLoggingError()){
					logError(tde);
				}
			}
		}
	}

	/**
	 * Exports the surrogate topology, that is the edited state, not the primary one that is
	 * currently running, using UTF-8.
	 */
	public void exportTopology(OutputStream pOutputStream) throws DeploymentException {
		TopologyDef toExport = getSurrogateTopology();
		exportTopology(toExport, pOutputStream, DEFAULT_OUTPUT_ENCODING);
	}

	public static int exportTopology(TopologyDef pTopology, OutputStream pOutputStream,
			String pCharacterSetName) throws DeploymentException {
		// A null topology writes nothing and reports 0 bytes, which is also what
		// exportTopology(OutputStream) produces when no surrogate exists.
		if(pTopology==null){
			return 0;
		}
		try {
			// becomeTheSuperDood is paired with becomeNOTTheSuperDood in the finally block, so the
			// second call is made on every exit, including the exception paths.
			atg.deployment.server.SecurityManager.becomeTheSuperDood();
			if (pCharacterSetName == null)
				pCharacterSetName = DEFAULT_OUTPUT_ENCODING;

			// The document is first built in a memory buffer and only then copied to the caller's
			// stream, so the returned count is the size of the buffered bytes in the chosen
			// encoding.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			XMLWriter xmlWriter = new XMLWriter(byteArrayOutputStream, pCharacterSetName);
			xmlWriter.setPrettyPrint(true);
			xmlWriter.setXMLVersion(XML_VERSION);			
			xmlWriter.writeXMLDeclaration().writeDocType(DOC_TYPE_NAME, DOC_TYPE_PUBLIC_ID, DOC_TYPE_SYSTEM_ID);
			xmlWriter.writeOpenTag("publishing-deployment-topology");
			// topology
			List targets = pTopology.getTargets();
			for (Iterator targetIter = targets.iterator(); targetIter.hasNext();) {
				TargetDef target = (TargetDef) targetIter.next();
				xmlWriter.writeOpenTag("target");
				// target-name
				xmlWriter.writeOpenTag("target-name");
				xmlWriter.writeCData(target.getDisplayName());
				xmlWriter.writeCloseTag();
				// description
				if (!StringUtils.isBlank(target.getDescription())) {
					xmlWriter.writeOpenTag("description");
					xmlWriter.writeCData(target.getDescription());
					xmlWriter.writeCloseTag();
				}

				// target-deploy-type
				if (target.getType() != null) {
					xmlWriter.writeOpenTag("target-deploy-type");
					// ONE_OFF targets are written as ONE-OFF and every other type as WORKFLOW,
					// matching the names createRepositoryTopologyDef accepts when the file is read
					// back in.
					String deploymentType = new TargetTypeEnumWrapperUnwrapper().unwrap(target.getType())
							.toString();
					if (target.getType() == TargetTypeEnum.ONE_OFF) {
						xmlWriter.writeCData("ONE-OFF");
					} else {
						xmlWriter.writeCData("WORKFLOW");
					}
					xmlWriter.writeCloseTag();
				}
				// agents
				Set agents = target.getAgents();
				for (Iterator agentIter = agents.iterator(); agentIter.hasNext();) {
					AgentDef agent = (AgentDef) agentIter.next();
					xmlWriter.writeOpenTag("agent");
					// agent name
					xmlWriter.writeOpenTag("agent-name");
					xmlWriter.writeCData(agent.getDisplayName());
					xmlWriter.writeCloseTag();
					// principal-asset
					Set principalAssets = agent.getPrincipalAssets();
					for (Iterator principalIter = principalAssets.iterator(); principalIter.hasNext();) {
						PrincipalAssetEnum principal = (PrincipalAssetEnum) principalIter.next();
						String str = (String)new PrincipalAssetEnumWrapperUnWrapper().unwrap(principal);
						xmlWriter.writeOpenTag("principal-asset");
						xmlWriter.writeCData(str);
						xmlWriter.writeCloseTag();
					}
					// exclude-assets
					Set excludeAssetDestinations = agent.getExcludeAssetDestinations();
					for (Iterator excludeIter = excludeAssetDestinations.iterator(); excludeIter.hasNext();) {
						String exclude = (String) excludeIter.next();
						xmlWriter.writeOpenTag("exclude-asset-destination");
						xmlWriter.writeCData(exclude);
						xmlWriter.writeCloseTag();
					}
					// include-assets
					Set includeAssetDestinations = agent.getIncludeAssetDestinations();
					for (Iterator includeIter = includeAssetDestinations.iterator(); includeIter.hasNext();) {
						String include = (String) includeIter.next();
						xmlWriter.writeOpenTag("include-asset-destination");
						xmlWriter.writeCData(include);
						xmlWriter.writeCloseTag();
					}
					// vfs-mappings
					Map fileDestinations = agent.getDestinationMap();
					// Each entry of the agent's destination map becomes one vfs-mapping, with the
					// key as source-vfs and the value as destination-vfs.
					if (fileDestinations != null && !fileDestinations.isEmpty()) {
						Set sourceSet = fileDestinations.keySet();
						for (Iterator sourceIter = sourceSet.iterator(); sourceIter.hasNext();) {
							xmlWriter.writeOpenTag("vfs-mapping");
							
							String sourcePath = (String) sourceIter.next();
							String destPath = (String) fileDestinations.get(sourcePath);
							xmlWriter.writeOpenTag("source-vfs");
							xmlWriter.writeCData(sourcePath);
							xmlWriter.writeCloseTag();
							xmlWriter.writeOpenTag("destination-vfs");
							xmlWriter.writeCData(destPath);
							xmlWriter.writeCloseTag();
							xmlWriter.writeCloseTag();
						}
					}

					// transport
					xmlWriter.writeOpenTag("transport");
					TransportDef transport = agent.getTransport();
					// A JNDI transport writes its JNDI name; any other transport type is written
					// as RMI with its RMI URI, so the output always carries exactly one
					// transport-type.
					if (transport.getTransportType() == TransportTypeEnum.JNDI) {
						xmlWriter.writeOpenTag("transport-type");
						xmlWriter.writeCData("JNDI");
						xmlWriter.writeCloseTag();
						xmlWriter.writeOpenTag("jndi-name");
						xmlWriter.writeCData(transport.getJndiName());
						xmlWriter.writeCloseTag();
					} else if (transport.getTransportType() == TransportTypeEnum.RMI) {
						xmlWriter.writeOpenTag("transport-type");
						xmlWriter.writeCData("RMI");
						xmlWriter.writeCloseTag();
						xmlWriter.writeOpenTag("rmi-uri");
						xmlWriter.writeCData(transport.getRmiURI());
						xmlWriter.writeCloseTag();
					}else{
						xmlWriter.writeOpenTag("transport-type");
						xmlWriter.writeCData("RMI");
						xmlWriter.writeCloseTag();
						xmlWriter.writeOpenTag("rmi-uri");
						xmlWriter.writeCData(transport.getRmiURI());
						xmlWriter.writeCloseTag();
					}
					xmlWriter.writeCloseTag(); // close transport tag
					xmlWriter.writeCloseTag(); // close agent tag
				}// end agents loop
				// Repository destinations are written per target after all its agents; each
				// key/value pair becomes a source-repository and destination-repository pair.
				Map repDestinations = target.getDestinations();
				if (!repDestinations.isEmpty()) {
					Set sourceSet = repDestinations.keySet();
					for (Iterator sourceIter = sourceSet.iterator(); sourceIter.hasNext();) {
						xmlWriter.writeOpenTag("repository-mapping");
						
						String sourcePath = (String) sourceIter.next();
						String destPath = (String) repDestinations.get(sourcePath);
						xmlWriter.writeOpenTag("source-repository");
						xmlWriter.writeCData(sourcePath);
						xmlWriter.writeCloseTag();
						xmlWriter.writeOpenTag("destination-repository");
						xmlWriter.writeCData(destPath);
						xmlWriter.writeCloseTag();
						xmlWriter.writeCloseTag();
					}
				}

				// repository-tables
				Map repositoryTableMappings = target.getRepositoryTableMappings();
				if (repositoryTableMappings != null && !repositoryTableMappings.isEmpty()) {
				    for (Iterator iter = repositoryTableMappings.keySet().iterator(); iter.hasNext();) {
				        xmlWriter.writeOpenTag("repository-table-mapping");
    
				        // source-repository
				        Object key = iter.next();
				        xmlWriter.writeOpenTag("source-repository");
				        xmlWriter.writeCData(key.toString());
				        xmlWriter.writeCloseTag();
    
				        // table-mappings
				        Object value = repositoryTableMappings.get(key);
				        // The table mapping value chooses the element written: online mappings get
				        // prefix and suffix, switch mappings get two data sources; any other kind
				        // of value throws UnsupportedOperationException and aborts the export.
				        if (value instanceof OnlineTableMapping){
				        	writeOnlineTableMappingTag(xmlWriter, (OnlineTableMapping)value);
				        } else if (value instanceof SwitchTableMapping){
				        	writeSwitchTableMappingTag(xmlWriter, (SwitchTableMapping)value);
				        } else {
				        	throw new UnsupportedOperationException();
				        }
				        xmlWriter.writeCloseTag();
				    }
				}				
				xmlWriter.writeCloseTag(); // close target tag
			}// end topology
			xmlWriter.writeCloseTag(); // close publishing-deployment-topology tag

			xmlWriter.close();
			int bytesWritten = byteArrayOutputStream.size();
			// The buffered text is decoded and re-encoded with the same character set; closing
			// tempWriter also closes the caller's stream, so it cannot be written to after this
			// call.
			OutputStreamWriter tempWriter = new OutputStreamWriter(pOutputStream, pCharacterSetName);
			tempWriter.write(byteArrayOutputStream.toString(pCharacterSetName));
			byteArrayOutputStream.close();
			tempWriter.close();

			return bytesWritten;
			
		} catch (XMLWriterException ex) {
			throw new DeploymentException(ex);
		} catch (java.io.IOException ex) {
			throw new DeploymentException(ex);
		}finally{
			atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
		}
		
	}
	
	/**
	 * Writes prefix and suffix only when they are not blank, so a mapping with neither produces an
	 * empty online-table-mapping element.
	 */
	private static void writeOnlineTableMappingTag(XMLWriter xmlWriter, OnlineTableMapping onlineTableMapping) 
	throws XMLWriterException, IOException {
		xmlWriter.writeOpenTag("online-table-mapping");
		
		if (!StringUtils.isBlank(onlineTableMapping.getPrefix())) {
		    xmlWriter.writeOpenTag("prefix");
		    xmlWriter.writeCData(onlineTableMapping.getPrefix());
		    xmlWriter.writeCloseTag();
		}
		
		if (!StringUtils.isBlank(onlineTableMapping.getSuffix())) {
			xmlWriter.writeOpenTag("suffix");
		    xmlWriter.writeCData(onlineTableMapping.getSuffix());
		    xmlWriter.writeCloseTag();
		}
		
		
		xmlWriter.writeCloseTag();
	}

	/**
	 * Both data source names are always written, while each prefix and suffix appears only when it
	 * is not blank; the order matches the order createAndPopulateTableMapping reads them in.
	 */
	private static void writeSwitchTableMappingTag(XMLWriter xmlWriter, SwitchTableMapping switchTableMapping) 
	throws XMLWriterException, IOException {
		xmlWriter.writeOpenTag("switch-table-mapping");
		
		// first-datasource
		xmlWriter.writeOpenTag("first-datasource-name");
		xmlWriter.writeCData(switchTableMapping.getFirstDatasourceName());
		xmlWriter.writeCloseTag();
		
		// first-prefix
	    if (!StringUtils.isBlank(switchTableMapping.getFirstPrefix())) {
	        xmlWriter.writeOpenTag("first-prefix");
	        xmlWriter.writeCData(switchTableMapping.getFirstPrefix());
	        xmlWriter.writeCloseTag();
	    }
	    
		// first-suffix
	    if (!StringUtils.isBlank(switchTableMapping.getFirstSuffix())) {
	        xmlWriter.writeOpenTag("first-suffix");
	        xmlWriter.writeCData(switchTableMapping.getFirstSuffix());
	        xmlWriter.writeCloseTag();
	    }
		
		// second-datasource
		xmlWriter.writeOpenTag("second-datasource-name");
		xmlWriter.writeCData(switchTableMapping.getSecondDatasourceName());
		xmlWriter.writeCloseTag();
		
		// second-prefix
	    if (!StringUtils.isBlank(switchTableMapping.getSecondPrefix())) {
	        xmlWriter.writeOpenTag("second-prefix");
	        xmlWriter.writeCData(switchTableMapping.getSecondPrefix());
	        xmlWriter.writeCloseTag();
	    }
	    
		// second-suffix
	    if (!StringUtils.isBlank(switchTableMapping.getSecondSuffix())) {
	        xmlWriter.writeOpenTag("second-suffix");
	        xmlWriter.writeCData(switchTableMapping.getSecondSuffix());
	        xmlWriter.writeCloseTag();
	    }
		
		xmlWriter.writeCloseTag();
	}
	
	/**
	 * Reinitializes the topology based on the changes made between the primary &
	 * surrogate topologies.
	 * @return the primary targets that were added.
	 * 
	 * @throws DeploymentException
	 */
	public synchronized Collection reinitializeTopology() throws DeploymentException {
		// Set before anything else so performScheduledTask stops polling while the primary is
		// being rewritten; the finally block clears it on every exit path.
		mInitializing = true;

		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = getDeploymentServer().getTransactionManager();
		boolean success = false;
		boolean txCreated = false;
		Collection haltedTargets = null;
		
		try {

			TopologyDef primary = getPrimaryTopology();
			TopologyDef surrogate = getSurrogateTopology();
			
			// With a primary that functionallyEquals the surrogate there is nothing to apply, and
			// the empty list is returned without halting targets; when no primary exists yet, the
			// method always goes on and creates one.
			if(primary != null
				&& primary.functionallyEquals(surrogate) ){
				if(isLoggingDebug()){
					logDebug("TopologyManager.reinitializeTopology(): no difference detected between primary and surrogate topologies. Not reinitializing topology.");
				}
				return Collections.EMPTY_LIST;			
			}

			if(isLoggingDebug()){
				logDebug("TopologyManager.reinitializeTopology(): HALTING all the targets.");
			}

			try {
				
				if(isLoggingWarning()){
					// Halting runs in its own transaction so the halted flags become visible to
					// others before the long reinitialization starts; inside an outer transaction
					// that commit would be deferred, which this warning reports.
					if(tm.getStatus()!=Status.STATUS_NO_TRANSACTION){
						logWarning("TopologyManager.reinitializeTopology(): This method should not be called with an enclosing transaction. Targets halted will not be seen by other transactions.");
					}
				}
			} catch (SystemException e) {				
				if(isLoggingError()){
					logError(e);
				}
			}
			
			// Only targets that this call actually halted are returned, so targets that were
			// already halted stay halted when resumeTargets runs in the finally block.
			haltedTargets = haltAllTargets();
						
			// The main work starts a transaction only after halting has committed; txCreated
			// records that, so the finally block ends a transaction only if one was begun here.
			td.begin(tm, TransactionDemarcation.REQUIRED);
			
			txCreated = true;

			// deputize
			atg.deployment.server.SecurityManager.becomeTheSuperDood();

			Collection addedTargets = reinitializeTopologyInternal();
			success = true;
			return addedTargets;
										
		} catch (TransactionDemarcationException e) {
			if(isLoggingError()){
				logError(e);
			}
			throw new DeploymentException(e);
		} catch (EJBException e) {
			if(isLoggingError()){
				logError(e);
			}
			throw new DeploymentException(e);
		} catch (RepositoryException e) {
			if(isLoggingError()){
				logError(e);
			}
			throw new DeploymentException(e);
		} catch (FinderException e) {
			if(isLoggingError()){
				logError(e);
			}
			throw new DeploymentException(e);
		} catch (VersionException e) {
			if(isLoggingError()){
				logError(e);
			}
			throw new DeploymentException(e);
		} catch (SQLException e) {
			if(isLoggingError()){
				logError(e);
			}
			throw new DeploymentException(e);
		} finally {
			try {
				if(txCreated){
					td.end(!success);
				}
			} catch (TransactionDemarcationException exp) {
				if(isLoggingError()){
					logError(exp);
				}				
			}
			// Targets are resumed after the main transaction has ended, in a separate transaction,
			// so un-halting happens whether reinitialization committed or rolled back; a failure
			// while resuming is only logged.
			if(haltedTargets != null && !haltedTargets.isEmpty()){
				try {
					if(isLoggingDebug()){
						logDebug("TopologyManager.reinitializeTopology(): UN-HALTING previously halted targets.");
					}
					resumeTargets(haltedTargets);
				} catch (DeploymentException e) {
					if(isLoggingError()){
						logError(e);
					}
				}
			}			
			// un-deputize
			atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
			mInitializing = false;
		}
	}

	/**
	 * This method is an exclusive transaction method. Should not be called with 
	 * an enclosing transaction.
	 * 
	 * @param pHaltedTargets the targets to un-halt
	 * @throws DeploymentException
	 */
	private void resumeTargets(Collection pHaltedTargets) throws DeploymentException  {
		 // Opens its own REQUIRED transaction and only logs a demarcation failure, so a problem
		 // resuming targets never replaces the outcome of the reinitialization that called it.
		 TransactionDemarcation td = new TransactionDemarcation();
		 TransactionManager tm = getDeploymentServer().getTransactionManager();
		 boolean success = false;
		
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			
			for (Iterator iter = pHaltedTargets.iterator(); iter.hasNext();) {
				TargetDef target = (TargetDef) iter.next();
				// Only targets still marked as primary are un-halted; any other entry in the
				// collection is left as it is.
				if(target.isPrimary()){
					target.setHalted(false);
					target.writeInstance();
				}
				
			}
			success = true;
			
		} catch (TransactionDemarcationException e) {
			if(isLoggingError()){
				logError(e);
			}
		} finally {
			try {
				td.end(!success);
			} catch (TransactionDemarcationException exp) {
				if(isLoggingError()){
					logError(exp);
				}
			}
		}
	}

	/**
	 * Runs in its own transaction and returns an empty list when there is no primary topology; a
	 * failure to begin the transaction is rethrown as DeploymentException before any target is
	 * touched.
	 */
	Collection haltAllTargets() throws DeploymentException {
		 TransactionDemarcation td = new TransactionDemarcation();
		 TransactionManager tm = getDeploymentServer().getTransactionManager();
		 Collection haltedTargets = new ArrayList();
		 boolean success = false;
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			
			TopologyDef primary = getPrimaryTopology();
			if(primary!=null){
				Collection primaryTargets = primary.getTargets();
				for (Iterator iter = primaryTargets.iterator(); iter.hasNext();) {
					TargetDef target = (TargetDef) iter.next();
					if(haltTarget(target)){						
						haltedTargets.add(target);
					}
					
				}
			}
			success = true;
						
		} catch (TransactionDemarcationException e) {
			throw new DeploymentException("Error creating transaction for halting targets.", e);
		} finally {
			try {
				td.end(!success);
			} catch (TransactionDemarcationException exp) {
				if(isLoggingError()){
					logError(exp);
				}
			}
		}
		
		return haltedTargets;
	}

	/**
	 * Sets the flag and writes the target within the enclosing transaction. It returns false for a
	 * target that is already halted, so the caller will not resume that target afterwards.
	 */
	boolean haltTarget(TargetDef pTargetDef) throws DeploymentException {
		if(pTargetDef.isHalted()){
			if(isLoggingDebug()){
				logDebug("TopologyManager.haltTarget(): NOT halting target. Its already halted : "+pTargetDef);
			}
			return false;
		}
		if(isLoggingDebug()){
			logDebug("TopologyManager.haltTarget(): halting target : "+pTargetDef);
		}
		pTargetDef.setHalted(true);
		pTargetDef.writeInstance();
		return true;
	}

	/**
	 * Applies the surrogate to the primary in three passes: added, deleted, then changed targets.
	 * Example: primary [A, B, C], surrogate [A' for A unchanged, B' for B edited, D' with no
	 * surrogateFor]; if C has no surrogate, D is cloned into the primary, C is removed, B is
	 * replaced by a clone of B' that keeps B's ID, and A is left alone.
	 */
	Collection reinitializeTopologyInternal() throws EJBException, DeploymentException, FinderException, VersionException, SQLException, RepositoryException {
		TopologyDef primary = getPrimaryTopology();
		TopologyDef surrogate = getSurrogateTopology();
		ArrayList addedPrimaryTargets = new ArrayList();
		// On first use no primary exists, so one is created, marked primary and written, then
		// looked up again so the rest of the method works on the stored instance.
		if(primary == null){
			// first time initialization: create the primary topology.
			primary = createTopology();
			primary.makePrimary();
			primary.writeInstance();

			primary = getPrimaryTopology();
		}	
		
		// The copy is taken before added targets are appended, so newly cloned targets are not
		// compared against their surrogates again in the modified pass below.
		Collection potentiallyModifiedTargets = new ArrayList(primary.getTargets());		
				
		Collection deletedTargets = getTargetsDeleted();
		Collection addedTargets = getTargetsAdded();
		
		TargetDef deletedTarget = null;
		TargetDef addedSurrogateTarget = null;
		TargetDef cloned = null;
		
		int deletedTargetSize = deletedTargets.size();
		int addedTargetSize = addedTargets.size();
		
		if(addedTargetSize>0){
			if(isLoggingDebug()){
				logDebug("TopologyManager.reinitializeTopology(): adding a target.");
			}
			for (Iterator iter = addedTargets.iterator(); iter.hasNext();) {
				addedSurrogateTarget = (TargetDef) iter.next();
				if(isLoggingDebug()){
					logDebug("TopologyManager.reinitializeTopology(): new target : "+addedSurrogateTarget);
				}
				// Added targets get a new primary clone with a fresh id; after it is written, the
				// surrogate target and its agents are pointed at the clone so later comparisons
				// pair them.
				cloned = cloneTarget(addedSurrogateTarget, null);// generates new id
				cloned.writeInstance();
				// Table mappings are validated only when the server uses direct SQL replication;
				// otherwise they are copied without that check.
				if(getDeploymentServer().isUseDirectSQLReplication()){
					cloned.validateRepositoryTableMappings();
				}
				this.setAgentRelationShips(cloned, addedSurrogateTarget);
				cloned.writeInstance();
				primary.addTarget(cloned);
				primary.writeInstance();
				addedSurrogateTarget.setSurrogateFor(cloned);
				addedSurrogateTarget.writeInstance();
				if(isLoggingDebug()){
					logDebug("TopologyManager.reinitializeTopology(): Done adding new target: "+cloned.getDisplayName());
				}
				addedPrimaryTargets.add(cloned);
			}
		}
		if(deletedTargetSize>0){
			if(isLoggingDebug()){
				logDebug("TopologyManager.reinitializeTopology(): deleting a target.");
			}
			final PendingDeploymentHome depHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
			final ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
			for (Iterator iter = deletedTargets.iterator(); iter.hasNext();) {
				deletedTarget= (TargetDef) iter.next();
				Target target = getDeploymentServer().getTargetByID(deletedTarget.getID());
				// A target is refused deletion when it has pending deployments or a deployment in
				// progress; the DeploymentException aborts the whole reinitialization, so the
				// caller's transaction rolls back every change made so far.
				final boolean hasPendingDeployments = depHome.countOfAllPendingDeployments(deletedTarget.getID()) > 0;
				final boolean hasActiveDeployment =  target!=null && target.getCurrentDeployment() != null;
				if(hasPendingDeployments || hasActiveDeployment){
					// cannot delete this
					String[] params = new String[]{deletedTarget.getDisplayName()};
					throw new DeploymentException("atg.deployment.common.Resources", "CANNOT_DELETE_UPDATE_TARGET_DEP_EXIST", params);
				}				
				// Workflow targets are also refused while projects deployed to them are still
				// active; one-off targets skip this check.
				boolean isWorkflowTarget = !deletedTarget.isOneOff();
				if( isWorkflowTarget && projectHome.findActiveDeployedToTarget(deletedTarget.getID(), 0, -1).size()>0     ){
					// cannot delete this
					String[] params = new String[]{deletedTarget.getDisplayName()};
					throw new DeploymentException("atg.deployment.common.Resources", "CANNOT_DELETE_TARGET_DEPLOYED_PROJECTS_ACTIVE", params);
				}
				// Deleted targets are dropped from the modified list as well, so the later pass
				// never tries to clone over a target that has just been removed.
				potentiallyModifiedTargets.remove(deletedTarget);				
				primary.removeTarget(deletedTarget);
				deletedTarget.remove();
				primary.writeInstance();
			}			
		}
		
		TargetDef modifiedTarget = null;
		for (Iterator iterator = potentiallyModifiedTargets.iterator(); iterator.hasNext();) {
			modifiedTarget = (TargetDef) iterator.next();
			TargetDef surrogateTarget = modifiedTarget.getSurrogate();
			// Unchanged targets are skipped; a changed target is replaced only when the server
			// reports no current deployment on it, otherwise the reinitialization fails.
			if (modifiedTarget.functionallyEquals(surrogateTarget)) {
				continue;
			}

			Target t = getDeploymentServer().getTargetByID(modifiedTarget.getID());
			if (t != null) {
				Deployment d = t.getCurrentDeployment();

				if (d != null) {
					final String msg = ResourceUtil.getStringResource("REINIT_FAILURE_DEPLOYMENT");
					throw new DeploymentException(ResourceUtil.format(msg, d.getDeploymentID(), t.getName()));
				}
			}

			// The ID, initial snapshot name and halted flag are read before the old target goes
			// away, because the clone of the surrogate must carry them to take the old target's
			// place.
			String oldID = modifiedTarget.getID();
			String oldSSName = modifiedTarget.getInitialSnapshotName();
			boolean oldHalted = modifiedTarget.isHalted();
			primary.removeTarget(modifiedTarget);
			// Passing oldID gives the clone the old primary target's ID, so deployment data keyed
			// by that ID still refers to the replacement.
			cloned = cloneTarget(surrogateTarget, oldID);

			if (getDeploymentServer().isUseDirectSQLReplication()) {
				cloned.validateRepositoryTableMappings();
			}

			modifiedTarget.remove();
			if(isLoggingDebug()){
				logDebug("TopologyManager.reinitializeTopologyInternal(): Cloned target setId:" + cloned);
			}
			cloned.setInitialSnapshotName(oldSSName);
			// The new primary target carries no surrogateFor link of its own; instead the
			// surrogate target is linked to it on the following lines.
			cloned.setSurrogateFor(null);
			cloned.setHalted(oldHalted);
			cloned.writeInstance();
			surrogateTarget.setSurrogateFor(cloned);
			surrogateTarget.writeInstance();
			setAgentRelationShips(cloned, surrogateTarget);
			primary.addTarget(cloned);
		}

		primary.writeInstance();
		
		// sort the primary targets
		List newListOfTargets = primary.getTargets();
		// Targets are sorted with PrimaryTargetOrderComparator after all adds and replacements,
		// since removing and re-adding changed targets moves them to the end of the list.
		Collections.sort(newListOfTargets, new PrimaryTargetOrderComparator());
		primary.setTargets(newListOfTargets);
		
		primary.writeInstance();
		
		// The server is told to reload only after the primary topology has been written, so it
		// reads the updated targets.
		getDeploymentServer().reinitializeTopology();	
		return addedPrimaryTargets;
	}

	/**
	 * Finds the surrogate target whose surrogateFor has the same ID as the given primary target;
	 * returns null when there is no surrogate topology or no target points at it.
	 */
	TargetDef findSurrogateTarget(TargetDef pPrimaryTarget) throws DeploymentException {
		TopologyDef surrogate = getSurrogateTopology();
		if (surrogate != null) {
			Iterator iter = surrogate.getTargets().iterator();
			while (iter.hasNext()) {
				TargetDef surrogateTarget = (TargetDef) iter.next();
				final TargetDef primary = surrogateTarget.getSurrogateFor();
				if (primary != null && primary.getID().equals(pPrimaryTarget.getID())) {
					return surrogateTarget;
				}
			}
		}
		return null;
	}

    /**
     * Clones the given target without its surrogate relationship and halted state.
     * The clone is written to the repository.
     * 
     * @param pSourceTarget the target to clone
     * @param pNewID the id to give the clone, or <code>null</code> to keep the generated one
     * @return the cloned target
     * @throws DeploymentException
     * @throws DuplicateIdException 
     */
	protected TargetDef cloneTarget(TargetDef pSourceTarget, String pNewID) throws DeploymentException, DuplicateIdException, RepositoryException, EJBException, FinderException {
    	// The exclusion map drops surrogateFor and halted from the target but only surrogateFor
    	// from its agents, so cloned agents keep their own halted value.
    	final RepositoryItem source = ((_TargetDef_ReposImpl)pSourceTarget.mWrapped)._getRepositoryItem();
        final Map toExclude = new HashMap(2);
        Set trPropNames = new HashSet(1);
        Set agPropNames = new HashSet(1);
        final String targetType = "targetDef";
        final String agentType = "agentDef";
		final String surrogateForPropertyName = "surrogateFor";
		final String haltedPropertyName = "halted";
		trPropNames.add(surrogateForPropertyName);
		trPropNames.add(haltedPropertyName);
		agPropNames.add(surrogateForPropertyName);
		toExclude.put(targetType, trPropNames);
		toExclude.put(agentType, agPropNames);
                
        final MutableRepositoryItem created = RepositoryUtils.cloneItem(source, true, null, toExclude, 
                (MutableRepository)source.getRepository(), null);

        TargetDefHome targetHome = ProjectConstants.getPersistentHomes().getTargetDefHome();
        TargetDef target = new TargetDef(targetHome.findByPrimaryKey(created.getRepositoryId()));

        // if a new ID is supplied, then use new ID.
        if(pNewID!=null){
            target.mWrapped.setId(pNewID);
        }
        		
		Map repositoryTableMappings = target.getRepositoryTableMappings();
		Set keySet = repositoryTableMappings.keySet();
	    // Every table mapping reachable from the clone is written after the clone is loaded, so
	    // the cloned mappings are stored along with the target.
	    for (Iterator iter = keySet.iterator(); iter.hasNext();) {
	        Object key = iter.next();	            
	        TableMapping value = (TableMapping) repositoryTableMappings.get(key);
	        value.writeInstance();
	    }
        return target;
	}

    /**
	 * Imports the targets of a parsed topology definition into the surrogate topology,
	 * creating the surrogate topology if it does not exist. Targets whose name already
	 * exists in the primary or surrogate topology are skipped.
	 * 
	 * @param pTopologyElem Definition objects from the definition file.
	 * @throws DeploymentException Thrown on caught exceptions.
	 */
	protected TopologyDef createRepositoryTopologyDef(TopologyElem pTopologyElem) throws DeploymentException {

		atg.deployment.server.definitionfile.TargetElem[] targetElems = pTopologyElem.getTargets();
		TopologyDef topologyDef = null;
		TopologyDef primaryDef = null;
		// Returns null when the definition has no targets, and only then leaves the surrogate
		// untouched; otherwise it reuses the existing surrogate or creates one marked surrogate.
		if (targetElems != null && targetElems.length != 0) {
			topologyDef = getSurrogateTopology();
			if(topologyDef == null){
				topologyDef  = createTopology();
				topologyDef.makeSurrogate();
			}				
			for (int i = 0; i < targetElems.length; i++) {
				String newTargetName = targetElems[i].getTargetName();
				// A name already used by a primary or surrogate target makes the import skip that
				// target, so importing the same file twice adds nothing the second time.
				if (getPrimaryTargetByName(newTargetName) == null && getSurroagteTargetByName(newTargetName)==null ) {
					TargetDef targetDef = createTarget();
					targetDef.setDisplayName(targetElems[i].getTargetName());
					targetDef.setDescription(targetElems[i].getDescription());
					String targetType = targetElems[i].getDeployType();
					// Deploy types are matched case-insensitively; blank, missing or unrecognised
					// values all become WORKFLOW, so a file saying one-off gives ONE_OFF and one
					// saying manual gives WORKFLOW.
					if (targetType == null || targetType.equals("")) {
						// set it to workflow, if it is not defined.
						targetDef.setType(TargetTypeEnum.WORKFLOW);
					} else {
						if(targetType.equalsIgnoreCase(TargetTypeEnum.WORKFLOW.toString())){
							targetDef.setType(TargetTypeEnum.WORKFLOW);
						}else if(	targetType.equalsIgnoreCase(TargetTypeEnum.ONE_OFF.toString())){
							targetDef.setType(TargetTypeEnum.ONE_OFF);
						}else{
							targetDef.setType(TargetTypeEnum.WORKFLOW);
						}
						
					}
					RepositoryMappingElem[] repositoryMappingElems = targetElems[i].getRepositoryMappings();
					if (repositoryMappingElems != null && repositoryMappingElems.length != 0) {
						Hashtable mappings = new Hashtable();
						for (int j = 0; j < repositoryMappingElems.length; j++) {
							// Both repository names are resolved through the global Nucleus, and
							// any pair that fails verifyRepositoryMapping aborts the whole import
							// with errorCreatingRepositoryMapping.
							Object source = Nucleus.getGlobalNucleus().resolveName(repositoryMappingElems[j].getSourceRepository());
							Object dest = Nucleus.getGlobalNucleus().resolveName(repositoryMappingElems[j].getDestinationRepository());
							if (verifyRepositoryMapping(source, dest) == false)
								throw new DeploymentException("atg.deployment.common.Resources", "errorCreatingRepositoryMapping", null);
							mappings.put(repositoryMappingElems[j].getSourceRepository(), repositoryMappingElems[j].getDestinationRepository());
						}
						targetDef.setDestinations(mappings);
						targetDef.validateRepositoryMappings();
					}
					RepositoryTableMappingElem[] repositoryTableMappingElems = targetElems[i].getRepositoryTableMappings();
					if (repositoryTableMappingElems != null && repositoryTableMappingElems.length != 0) {
						Map repoMappings = targetDef.getDestinations();
						HashMap mappings = new HashMap();
						// Table mappings are stored under the source repository name, the same key
						// used by the repository mappings, and each is written as it is created.
						for (int j = 0; j < repositoryTableMappingElems.length; j++) {
							String sourceName = repositoryTableMappingElems[j].getSourceRepository();
							String destName = (String) repoMappings.get(sourceName);
							
							TableMapping tableMapping = createAndPopulateTableMapping(repositoryTableMappingElems[j].getTableMapping());
							tableMapping.writeInstance();
							
							mappings.put(sourceName, tableMapping);
						}
						targetDef.setRepositoryTableMappings(mappings);
						if(getDeploymentServer().isUseDirectSQLReplication()){
							targetDef.validateRepositoryTableMappings();
						}
					}
					Set currentAgents = targetDef.getAgents();
					AgentElem[] agentElems = targetElems[i].getAgents();
					if (agentElems != null && agentElems.length != 0) {
						for (int j = 0; j < agentElems.length; j++) {
							AgentDef agentDef = createAgent();
							agentDef.setDisplayName(agentElems[j].getAgentName());
							boolean isEssential = false;
							// An agent is essential when any of its listed principal assets equals
							// REPOSITORY.toString() exactly; otherwise its principal assets are
							// set to NONE, so every imported agent has exactly one principal
							// asset.
							if (agentElems[j].getPrincipalAsset() != null && agentElems[j].getPrincipalAsset().length > 0) {
								for (int k = 0; k < agentElems[j].getPrincipalAsset().length; k++) {
									if (agentElems[j].getPrincipalAsset()[k].equals(PrincipalAssetEnum.REPOSITORY.toString())) {
										isEssential = true;
									}
								}
							}

							// Create a principal-asset node for repository
							Set principalAsset = new HashSet();
							if (isEssential == true) {
								principalAsset.add(PrincipalAssetEnum.REPOSITORY.toString());
								agentDef.setPrincipalAssets(principalAsset);
							} else {
								// This means that this agent is a non-essential
								// one.
								principalAsset.add(PrincipalAssetEnum.NONE.toString());
								agentDef.setPrincipalAssets(principalAsset);
							}

							// set if include destinations exists.
							HashSet includeDestinationSet = null;
							// Include and exclude destinations are trimmed and blank entries
							// dropped; a set is only assigned when at least one entry survives, so
							// an all-blank list leaves the agent's setting unchanged.
							for (int k = 0; agentElems[j].getIncludeAssetDestination() != null && k < agentElems[j].getIncludeAssetDestination().length; k++) {
								if (agentElems[j].getIncludeAssetDestination()[k] != null && !agentElems[j].getIncludeAssetDestination()[k].trim().equals("")) {
									if (includeDestinationSet == null) {
										includeDestinationSet = new HashSet();
									}
									includeDestinationSet.add(agentElems[j].getIncludeAssetDestination()[k].trim());
								}
							}
							// set if exclude destinations exists.
							HashSet excludeDestinationSet = null;
							for (int l = 0; agentElems[j].getExcludeAssetDestination() != null && l < agentElems[j].getExcludeAssetDestination().length; l++) {
								if (agentElems[j].getExcludeAssetDestination()[l] != null && !agentElems[j].getExcludeAssetDestination()[l].trim().equals("")) {
									if (excludeDestinationSet == null) {
										excludeDestinationSet = new HashSet();
									}
									excludeDestinationSet.add(agentElems[j].getExcludeAssetDestination()[l].trim());
								}
							}

							if (includeDestinationSet != null) {
								agentDef.setIncludeAssetDestinations(includeDestinationSet);
							}
							if (excludeDestinationSet != null) {
								agentDef.setExcludeAssetDestinations(excludeDestinationSet);
							}
							DestinationMappingElem[] destMapElems = agentElems[j].getVfsMappings();
							if (destMapElems != null && destMapElems.length > 0) {
								Hashtable mappings = new Hashtable();
								for (int l = 0; l < destMapElems.length; l++) {
									String sourceName = destMapElems[l].getSourceVFS();
									String destinationName = destMapElems[l].getDestinationVFS();
									Object source = (sourceName == null) ? null : Nucleus.getGlobalNucleus().resolveName(sourceName);
									// A VFS mapping is accepted only when both names are present
									// and the source resolves to a VirtualFileSystem; anything
									// else aborts the import with errorCreatingVFSMapping.
									if (sourceName == null || destinationName == null || source == null || (source instanceof VirtualFileSystem) == false) {
										throw new DeploymentException("atg.deployment.common.Resources", "errorCreatingVFSMapping", null);
									}
									mappings.put(sourceName, destinationName);
								}
								agentDef.setDestinationMap(mappings);
							}
							TransportElem transportElem = agentElems[j].getTransport();
							if (transportElem != null) {
								TransportDef transportDef = createTransport();
								transportDef.setJndiName(transportElem.getJndiName());
								transportDef.setRmiURI(transportElem.getRmiURI());
								// Transport type names are matched case-insensitively to RMI or
								// JNDI; any other value leaves the type unset while the JNDI name
								// and RMI URI are still copied.
								if (transportElem.getTransportType() != null) {
									if (transportElem.getTransportType().equalsIgnoreCase("RMI")) {
										transportDef.setTransportType(TransportTypeEnum.RMI);
									} else if (transportElem.getTransportType().equalsIgnoreCase("JNDI")) {
										transportDef.setTransportType(TransportTypeEnum.JNDI);
									}
								}												
								transportDef.writeInstance();
								agentDef.setTransport(transportDef);
							}
							agentDef.writeInstance();
							currentAgents.add(agentDef);
						}
					}
					targetDef.setAgents(currentAgents);

					if(isLoggingDebug()){
						logDebug("TopologyManager.createRepositoryTopologyDef(): imported target :"+targetDef);
					}
					// The target is added to the surrogate topology before it is written, and the
					// topology itself is written once after the loop.
					topologyDef.addTarget(targetDef);
					targetDef.writeInstance();
				}else{
					if(isLoggingDebug()){
						logDebug("TopologyManager.createRepositoryTopologyDef(): Target with name: '"+newTargetName+"' already imported. Skipping.");
					}
				}
			}

			topologyDef.writeInstance();
			
			

		}
		return topologyDef;
	}
	
	/**
	 * Builds a persistent online or switch table mapping from the parsed element and writes it; an
	 * element of any other kind throws UnsupportedOperationException.
	 */
	private TableMapping createAndPopulateTableMapping(TableMappingElem pTableMappingElem) throws DeploymentException {
		if (pTableMappingElem instanceof OnlineTableMappingElem) {
			OnlineTableMappingElem onlineTableMappingElem = (OnlineTableMappingElem) pTableMappingElem;
			OnlineTableMapping mapping = createOnlineTableMapping();
			mapping.setPrefix(onlineTableMappingElem.getPrefix());
			mapping.setSuffix(onlineTableMappingElem.getSuffix());
			mapping.writeInstance();
			return mapping;
		} else if (pTableMappingElem instanceof SwitchTableMappingElem) {
			SwitchTableMappingElem switchTableMappingElem = (SwitchTableMappingElem) pTableMappingElem;
			SwitchTableMapping mapping = createSwitchTableMapping();
			mapping.setFirstDatasourceName(switchTableMappingElem.getFirstDatasourceName());
			mapping.setFirstPrefix(switchTableMappingElem.getFirstPrefix());
			mapping.setFirstSuffix(switchTableMappingElem.getFirstSuffix());
			mapping.setSecondDatasourceName(switchTableMappingElem.getSecondDatasourceName());
			mapping.setSecondPrefix(switchTableMappingElem.getSecondPrefix());
			mapping.setSecondSuffix(switchTableMappingElem.getSecondSuffix());
			mapping.writeInstance();
			return mapping;
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * The source must be a RepositoryVersionContainer; the destination must be a MutableRepository
	 * that is neither a VersionRepository nor a RepositoryVersionContainer. A versioned source
	 * mapped to a plain mutable repository gives true, and two versioned repositories give false.
	 */
	private boolean verifyRepositoryMapping(Object pSourceRepository, Object pDestRepository) {
		if (pSourceRepository == null)
			return false;
		if ((pSourceRepository instanceof RepositoryVersionContainer) == false)
			return false;
		if (pDestRepository == null)
			return false;
		if (pDestRepository instanceof VersionRepository) {
			return false;
		} else if (pDestRepository instanceof MutableRepository) {
			if (pDestRepository instanceof RepositoryVersionContainer) {
				return false;
			} else if (pDestRepository instanceof MutableRepository) {
				return true;
			}
		}
		return false;
	}

    /**
     * For each agent of the surrogate target, the primary agent with the same display name becomes
     * its surrogateFor and loses any surrogateFor of its own; both targets are then written.
     */
    private void setAgentRelationShips(TargetDef pPrimary, TargetDef pSurrogate) throws DeploymentException {
		Collection surrogateAgents = pSurrogate.getAgents();
		for (Iterator iter = surrogateAgents.iterator(); iter.hasNext();) {
			AgentDef surrogateAgent = (AgentDef) iter.next();
			AgentDef primaryAgent = getAgentByName(pPrimary, surrogateAgent.getDisplayName());
			surrogateAgent.setSurrogateFor(primaryAgent);
			primaryAgent.setSurrogateFor(null);
		}
		
		pSurrogate.writeInstance();
		pPrimary.writeInstance();
	}

	private void addTransientTarget(TargetDef pCloned) throws DeploymentException {
		Collection agents = pCloned.getAgents();
		for (Iterator iter = agents.iterator(); iter.hasNext();) {
			AgentDef agent = (AgentDef) iter.next();
			agent.getTransport().writeInstance();
			agent.writeInstance();
		}
		pCloned.writeInstance();
	}

    /**
     * Returns the first primary target whose display name equals the given one exactly, case
     * included, or null when there is no primary topology or no match.
     */
    private TargetDef getPrimaryTargetByName(String pString) throws DeploymentException {
        TopologyDef primary = getPrimaryTopology();
        if(primary==null){
            return null;
        }
        List primaryTargets = primary.getTargets();
        for (Iterator iter = primaryTargets.iterator(); iter.hasNext();) {
            TargetDef target = (TargetDef) iter.next();
            if(pString.equals(target.getDisplayName())){
                return target;
            }            
        }
        return null;
    }
    
    private TargetDef getSurroagteTargetByName(String pString) throws DeploymentException {
        TopologyDef surrogate = getSurrogateTopology();
        if(surrogate==null){
            return null;
        }
        List surrogateTargets = surrogate.getTargets();
        for (Iterator iter = surrogateTargets.iterator(); iter.hasNext();) {
            TargetDef target = (TargetDef) iter.next();
            if(pString.equals(target.getDisplayName())){
                return target;
            }            
        }
        return null;
    }    
    
    /**
     * Compares display names exactly and returns the first agent that matches, so duplicate agent
     * names within a target resolve to the first in iteration order.
     */
    private AgentDef getAgentByName(TargetDef pTarget, String pString) throws DeploymentException {
        Collection agents = pTarget.getAgents();
        for (Iterator iterator = agents.iterator(); iterator.hasNext();) {
            AgentDef agent = (AgentDef) iterator.next();
            if(pString.equals(agent.getDisplayName())){
                return agent;
            }        
        }
        return null;
    }    
	
	/**
	 * A primary target counts as deleted when its getSurrogate returns null; with no primary
	 * topology the result is the shared immutable empty list.
	 */
	public Collection getTargetsDeleted() throws DeploymentException {
		TopologyDef primary = getPrimaryTopology();
		TopologyDef surrogate = getSurrogateTopology();
		if(primary==null){
			// no primary yet, no delete possible.
			return Collections.EMPTY_LIST;
		}
		Collection deleted = new ArrayList(primary.getTargets());
		Collection surrogateTargets = surrogate.getTargets();
		for (Iterator iter = primary.getTargets().iterator(); iter.hasNext();) {
			TargetDef primaryTarget = (TargetDef) iter.next();			
			if (primaryTarget.getSurrogate() != null){
				deleted.remove(primaryTarget);
			} 
		}
		return deleted;
	}

	/**
	 * Surrogate targets without a surrogateFor link are new; before any primary exists, the
	 * surrogate's own target list is returned as is rather than a copy.
	 */
	public Collection getTargetsAdded() throws DeploymentException {
		TopologyDef primary = getPrimaryTopology();
		TopologyDef surrogate = getSurrogateTopology();
		if(primary==null){
			// no primary yet, all surrogate targets are added.
			return surrogate.getTargets();
		}
		Collection primaryTargets = primary.getTargets();
		Collection surrogateTargets = surrogate.getTargets();
		Collection newTargets = new ArrayList(surrogate.getTargets());
		for (Iterator iter = surrogateTargets.iterator(); iter.hasNext();) {
			TargetDef surrogateTar = (TargetDef) iter.next();
			final TargetDef surrogateFor = surrogateTar.getSurrogateFor();
			if (surrogateFor != null) {
				newTargets.remove(surrogateTar);
			}
		}
		return newTargets;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see atg.service.scheduler.Schedulable#performScheduledTask(atg.service.scheduler.Scheduler,
	 *      atg.service.scheduler.ScheduledJob)
	 */
	public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
		// Skips the check while a reinitialization is running or while the Nucleus is not running;
		// errors are only logged, so one failed check does not stop later scheduled runs.
		if(mInitializing==false	&& Nucleus.getGlobalNucleus().isRunning()){
			try {
				atg.deployment.server.SecurityManager.becomeTheSuperDood();
				if(isPrimaryOutOfDate()){
					if(isLoggingDebug()){
						logDebug("TopologyManager.performScheduledTask(): Hey look! topology is out-of-date. I'm telling deployment server.");
					}
					getDeploymentServer().reinitializeTopology();
				}
			} catch (DeploymentException exp) {
				if(isLoggingError()){
					logError(exp);
				}
			}finally{
				atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
			}
		}
	}

	/**
	 * The server's topology version of -1 means it has not loaded a topology: out of date if a
	 * primary exists, current if none does. Otherwise the primary is out of date only when its
	 * version is higher; server version 3 with primary version 4 gives true, 4 and 4 gives false.
	 */
	public boolean isPrimaryOutOfDate() throws DeploymentException{
		int initalizedTopologyVersion = getDeploymentServer().getTopologyVersion();
		TopologyDef primary = getPrimaryTopology();

		// primary topo not loaded and version is  -1
		if (initalizedTopologyVersion == -1
				&& primary != null	) {
			return true;
		}

		if (initalizedTopologyVersion == -1
				&& primary == null	) {
			return false;
		}

		if (primary != null
				&& primary.getVersion() > initalizedTopologyVersion) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both topologies missing means nothing was edited; both present compares them with
	 * functionallyEquals; exactly one present always counts as modified.
	 */
	public boolean isSurrogateModified() throws DeploymentException{
        TopologyDef primary = getPrimaryTopology();
        TopologyDef surrogate = getSurrogateTopology();
        
        if(primary == null && surrogate==null){	    
            return false;
        }
        
        if( surrogate != null && primary != null){	    
            return !primary.functionallyEquals(surrogate);
        }
        
        return true;	    
	}
	
	/**
	 * Parses the given XML topology definition.
	 * 
	 * @param pXMLDefinitionInputStream
	 *            The XML definition that will be parsed.
	 * @return The parsed topology element.
	 * @throws DeploymentException
	 *             Thrown under two conditions: IO error, and SAX parsing error.
	 */
	TopologyElem parseDefinitionFiles(InputStream pXMLDefinitionInputStream) throws DeploymentException {
		TopologyElem defElem = null;
		try {
			// Parsing uses a validating reader; IO and SAX failures both become
			// DeploymentException with the FILE_PARSE_ERROR resource key, keeping the original
			// exception as the cause.
			defElem = (TopologyElem) DeploymentTopologyTagProcessor.SINGLETON.parse(createXMLReader(), pXMLDefinitionInputStream);

		} catch (java.io.IOException exc) {
			throw new DeploymentException("atg.deployment.common.Resources", "FILE_PARSE_ERROR", null, exc);
		} catch (org.xml.sax.SAXException exc) {
			throw new DeploymentException("atg.deployment.common.Resources", "FILE_PARSE_ERROR", null, exc);
		}
		return defElem;
	}

	/**
	 * Creates an instance of the XML XMLReader and sets it properties.
	 * 
	 * @return An XMLReader instance.
	 * @throws SAXException
	 *             Thrown in the event we have any errors.
	 */
	private static XMLReader createXMLReader() throws SAXException {
		XMLToolsFactory factory = DefaultXMLToolsFactory.getInstance();
		XMLReader parser = factory.createXMLReader();
		// DTD validation is switched on, and XMLFileEntityResolver resolves the DTD referenced by
		// the document's doctype.
		parser.setFeature("http://xml.org/sax/features/validation", true);
		parser.setEntityResolver(new XMLFileEntityResolver());
		return parser;
	}
	
	/**
	 * Copies a List into an ArrayList and a Set into a HashSet. Elements from this class's package
	 * are unwrapped, the two enum wrappers through their wrapper-unwrappers and others through a
	 * getWrapped method; elements from other packages are added unchanged. A null collection
	 * returns null.
	 */
	static Collection unwrapCollection (Collection pContainerObjects) {		
		if (pContainerObjects != null) {
			Collection unwrappedItems = null;
			if (pContainerObjects instanceof List) {
                unwrappedItems = new ArrayList(pContainerObjects.size());
			} else if (pContainerObjects instanceof Set) {
				unwrappedItems = new HashSet(pContainerObjects.size());
			}
			Iterator iter = pContainerObjects.iterator();
           	Object containerObject = null;
			Method method = null;
			while (iter.hasNext()) {
				containerObject = iter.next();
				try {
                    if (containerObject.getClass().getPackage().equals(TopologyManager.class.getPackage())) {
                    	// Enum wrappers are unwrapped explicitly, other wrappers
                    	// through their getWrapped method.
                    	if (containerObject instanceof PrincipalAssetEnum) {
                    		unwrappedItems.add(new PrincipalAssetEnumWrapperUnWrapper().unwrap(containerObject));                    		
                    	} else if (containerObject instanceof TransportTypeEnum) {
                    		unwrappedItems.add(new TransportTypeEnumWrapperUnWrapper().unwrap(containerObject));                    		
                    	} else {
	                    	// getDeclaredMethod only sees methods declared on the element's own
	                    	// class, not inherited ones; when none is found it throws, the catch
	                    	// prints the trace, and that element is left out of the result.
	                    	method = containerObject.getClass().getDeclaredMethod("getWrapped", null);
	                        if (method != null) {
	                        	unwrappedItems.add(method.invoke(containerObject, null));
	                        }
                    	}
                	} else {
                		unwrappedItems.add(containerObject);
                	}
                } catch (Throwable t) {
                        t.printStackTrace();
                }
                method = null;
            }		
			return unwrappedItems;
		}
		return null;		
	}

	/**
	 * Keeps every key and unwraps values the same way as unwrapCollection, with online and switch
	 * table mappings converted by their own wrapper-unwrappers; a null value fails inside the try
	 * and its key is dropped.
	 */
	static Map unwrapMap(Map pContainerObjects) {		
		if (pContainerObjects != null) {
				Map unwrappedItems = new HashMap(pContainerObjects.size());
				Iterator iter = pContainerObjects.keySet().iterator();
	           	Object containerObject = null;
				Method method = null;
				while (iter.hasNext()) {
					Object key = iter.next();					
					containerObject = pContainerObjects.get(key);
					try {						
	                    if (containerObject.getClass().getPackage().equals(TopologyManager.class.getPackage())) {
	                    	// Online & switch table mapping wrappers are unwrapped explicitly, other
	                    	// wrappers through their getWrapped method.
	                    	if (containerObject instanceof OnlineTableMapping) {
	                    		unwrappedItems.put(key, new OnlineTableMappingWrapperUnWrapper().unwrap(containerObject));                    		
	                    	} else if (containerObject instanceof SwitchTableMapping) {
	                    		unwrappedItems.put(key, new SwitchTableMappingWrapperUnWrapper().unwrap(containerObject));                    		
                    	} else {
	                    	method = containerObject.getClass().getDeclaredMethod("getWrapped", null);
	                        if (method != null) {
	                            unwrappedItems.put(key,method.invoke(containerObject, null));
	                        }
                    	}
                	} else {
                		unwrappedItems.put(key,containerObject);
                	}
	                } catch (Throwable t) {
	                        t.printStackTrace();
	                }
	                method = null;
	            }		
				return unwrappedItems;
			}
			return null;
		}
	
	/**
	 * Creates a TopologyManagerAdminServlet for this component.
	 * @return a TopologyManagerAdminServlet
	 */
	protected Servlet createAdminServlet() {
		// Supplies the admin servlet for this component, built around this manager and its
		// Nucleus.
		return new TopologyManagerAdminServlet(this, getNucleus());
	}
	
	/**
	 * doStartService
	 * 
	 * @throws ServiceException
	 */
	@Override
	public void doStartService() throws ServiceException {
		// EPubServices.getServices() is called before the persistent homes are read; the homes are
		// then cached in the fields used by every create, find and remove method.
		EPubServices.getServices();

		mTopologyDefHome = ProjectConstants.getPersistentHomes().getTopologyDefHome();
		mTargetDefHome = ProjectConstants.getPersistentHomes().getTargetDefHome();
		mOnlineTableMappingHome = ProjectConstants.getPersistentHomes().getOnlineTableMappingHome();
		mSwitchTableMappingHome = ProjectConstants.getPersistentHomes().getSwitchTableMappingHome();
		mAgentDefHome = ProjectConstants.getPersistentHomes().getAgentDefHome();
		mTransportDefHome = ProjectConstants.getPersistentHomes().getTransportDefHome();
		// Registers this instance as the shared manager only if none was registered before, then
		// lets the superclass finish starting the schedulable service.
		if (mTopologyManager == null)
			mTopologyManager = this;
		super.doStartService();
	}




}
