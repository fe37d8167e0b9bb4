/*
 * Models one deployment target: the TargetDef that describes it, the agents that serve it, and the
 * deployments queued or running against it. Agent Status objects are merged into a single target
 * Status by the fillIn* helpers. The is* checks use that merged view, and the project and
 * pending-deployment finders page through deployment history and the queue. Each deploy* entry
 * point opens a REQUIRED transaction and calls newDeployment, which writes a PendingDeployment row
 * and then calls pokeFulfiller. pokeFulfiller wakes the DeploymentFulfiller at once, or after
 * commit when a transaction is active. mCurrentDeployment and mRemoteDeployment cache the running
 * deployment, and changes to mCurrentDeployment go through mCurrentDeploymentLock.
 */
package atg.deployment.server;

import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.deployment.DeploymentManager;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.server.queue.DeploymentFulfiller;
import atg.deployment.server.topology.TargetDef;
import atg.deployment.server.topology.TargetTypeEnum;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.servlet.ServletUtil;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * Both Externalizable methods are empty, so serialization writes no state and a rebuilt instance
 * holds only its field initializers. Externalizable also needs the public no-argument constructor
 * below to rebuild the object.
 */
public class Target implements Constants, Externalizable {
  public static final String TARGET_BRANCH_NAME_PREFIX  = "TargetBranch-";

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/Target.java#6 $$Change: 1192807 $";

  /**
   * Owning server; it supplies the version manager, transaction manager, deployment factory,
   * fulfiller, logging and the allowMissingNonEssentialAgents switch.
   */
  DeploymentServer mServer;
  TargetDef mTargetElement;

  /**
   * Monitor taken by criticalReset, installCurrent and removeCurrent around their work on
   * mCurrentDeployment; getCurrentDeployment does not take it.
   */
  Object mCurrentDeploymentLock = new Object();

  /**
   * Cached proxy for a deployment run by another server; getCurrentDeployment reuses it while the
   * pending deployment's URI equals its mURI and replaces it when the URI changes.
   */
  RemoteDeployment mRemoteDeployment;

  String mID;
  String mName;
  String mDescription;

  public Target() {
  }

  /**
   * Copies identity, type and the one-off flag from the TargetDef, then builds mResponsibleAgents
   * in two passes so the array has exactly the right length. For example, agents [A responsible, B
   * not, C responsible] give a count of 2 and mResponsibleAgents = [A, C], in their original
   * order.
   */
  Target(DeploymentServer pServer, TargetDef pTargetElement, AgentRef[] pAgents) throws DeploymentException {
    mServer = pServer;
    mTargetElement = pTargetElement;
    mAgents = pAgents;
    mID = mTargetElement.getID();
    mName = mTargetElement.getDisplayName();
    mDescription = mTargetElement.getDescription();
    mType = mTargetElement.getType();
    mOneOff = mTargetElement.isOneOff();

    mClusterID = pServer.clusterName(); // may be replaced through setClusterID

    // grab responsible agents
    int responsibleCount = 0;
    // First pass only counts, so the second pass can fill an array of exact size.
    for (int aIdx = 0; aIdx < mAgents.length; aIdx++) {
      if (mAgents[aIdx].hasDeploymentResponsibilities())
        responsibleCount++;
    }

    mResponsibleAgents = new AgentRef[responsibleCount];
    // The counter is reset and reused as the write index into the new array.
    responsibleCount = 0;
    for (int aIdx = 0; aIdx < mAgents.length; aIdx++) {
      if (mAgents[aIdx].hasDeploymentResponsibilities())
        mResponsibleAgents[responsibleCount++] = mAgents[aIdx];
    }
  }

  public String getID() {
    return mID;
  }

  public String getName() {
    return mName;
  }

  public String getDescription() {
    return mDescription;
  }

  /**
   * Only a default for instances made with the no-argument constructor; the other constructor
   * overwrites it from the TargetDef.
   */
  TargetTypeEnum mType = TargetTypeEnum.WORKFLOW; // default

  public TargetTypeEnum getType() {
    return mType;
  }

  boolean mOneOff = false;

  /**
   * The getters return these arrays themselves, so a caller that writes into a returned array
   * changes what this target sees.
   */
  AgentRef[] mAgents;
  /**
   * Same order as mAgents, holding only agents whose hasDeploymentResponsibilities is true. Status
   * checks use this set instead of mAgents when the server allows missing non-essential agents.
   */
  AgentRef[] mResponsibleAgents;

  /**
   * Starts as the server's cluster name; getStatus stamps it on each target Status it builds.
   */
  String mClusterID;

  public boolean isOneOff() {
    return mOneOff;
  }

  public void setOneOff(boolean pOneOff) {
    mOneOff = pOneOff;
  }

  public AgentRef[] getAgents() {
    return mAgents;
  }

  public AgentRef[] getResponsibleAgents() {
    return mResponsibleAgents;
  }

  public void setClusterID(String pClusterID) {
    mClusterID = pClusterID;
  }

  public String getClusterID() {
    return mClusterID;
  }

  /**
   * The TargetDef is changed between becomeTheSuperDood and becomeNOTTheSuperDood; the finally
   * block restores the normal state even when the setter throws.
   */
  void setInitialSnapshotName(String pSnapshotName) throws DeploymentException {
    try {
      SecurityManager.becomeTheSuperDood();
      mTargetElement.setInitialSnapshotName(pSnapshotName);
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  /**
   * Read under the same privilege switch as the setter. isInitialized treats a non-null result as
   * proof the target was initialized.
   */
  String getInitialSnapshotName()
    throws DeploymentException
  {
    try {
      SecurityManager.becomeTheSuperDood();
      return mTargetElement.getInitialSnapshotName();
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  /**
   * Resolves the stored initial snapshot name through the VersionManager. It returns null when no
   * name is stored, and wraps a VersionException in DeploymentException.
   */
  public Snapshot getInitialSnapshot()
    throws DeploymentException
  {
    try {
      SecurityManager.becomeTheSuperDood();
      String initialSnapshotName = mTargetElement.getInitialSnapshotName();
      // An uninitialized target has no name, so the result is null without a version manager
      // lookup.
      if (initialSnapshotName==null) return null;

      VersionManager versionManager = mServer.getVersionManager();
      return versionManager.getSnapshotByName(initialSnapshotName);
     }
     catch (VersionException ve) {
       throw new DeploymentException(ve);
     }
     finally {
       SecurityManager.becomeNOTTheSuperDood();
     }
  }

  public String toString() {
    return getName();
  }

  /**
   * Initializes every agent, not just the responsible ones.
   */
  public Status[] initializeAgents() {
    return initializeAgents(false);
  }

  /**
   * With pOnlyResponsibles true, only agents with deployment responsibilities get their transport
   * initialized. A status is still collected for every agent, so result index i always matches
   * getAgents()[i].
   */
  public Status[] initializeAgents(boolean pOnlyResponsibles) {
    AgentRef[] agents = getAgents();

    Status[] agentStatus = new Status[agents.length];

    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      if (!pOnlyResponsibles || a.hasDeploymentResponsibilities())
        a.initializeTransport();
      // Read after the optional initialization, so initialized agents report their new state.
      agentStatus[aIdx] = a.getStatus();
    }

    return agentStatus;
  }

  /**
   * The halted flag lives on the TargetDef, so it is shared with anything else reading that
   * definition.
   */
  public boolean isHalted()
    throws DeploymentException
  {
    return mTargetElement.isHalted();
  }

  public void haltQueue()
    throws DeploymentException
  {
    // writeInstance persists the flag, so the halt is stored with the target definition and not
    // kept only in this object.
    mTargetElement.setHalted(true);
    mTargetElement.writeInstance();
  }

  public void resumeQueue()
    throws DeploymentException
  {
    mTargetElement.setHalted(false);
    mTargetElement.writeInstance();
  }

  /**
   * A target counts as initialized only when an initial snapshot name is stored and no
   * initializing deployment is running. While the initial deployment runs, this returns false even
   * if the name is already set.
   */
  public boolean isInitialized()
    throws DeploymentException
  {
    Deployment currentDeployment = getCurrentDeployment();
    // isDeploymentInitial on the current deployment's status marks the initializing deployment;
    // isInitializing tests the same condition.
    if (currentDeployment != null && currentDeployment.getStatus().isDeploymentInitial())
      return false;

    return (getInitialSnapshotName()!=null);
  }

  /**
   * The exact mirror of the first test in isInitialized: true only while the current deployment is
   * the initial one.
   */
  public boolean isInitializing()
    throws DeploymentException
  {
    Deployment currentDeployment = getCurrentDeployment();
    if (currentDeployment != null && currentDeployment.getStatus().isDeploymentInitial())
      return true;

    return false;
  }

  /**
   * Set through setIsReverseDeployment and only reported back through isReverseDeployment; no
   * other shown logic branches on it.
   */
  boolean mReverseDeployment = false;

  /**
   * In-memory running deployment, set by installCurrent or recoverDeployment and cleared by
   * removeCurrent. While it is null, getCurrentDeployment rebuilds an answer from the database on
   * every call.
   */
  Deployment mCurrentDeployment;

  public void setIsReverseDeployment(boolean pReverseDeployment) {
    mReverseDeployment = pReverseDeployment;
  }

  public boolean isReverseDeployment() {
    return mReverseDeployment;
  }

  /**
   * Accessible means no agent in the checked set reports a transport error. The set is the
   * responsible agents when missing non-essential agents are allowed, otherwise all agents. An
   * empty set is accessible.
   */
  public boolean isAccessible() {
    AgentRef[] agents = mServer.getAllowMissingNonEssentialAgents() ? getResponsibleAgents() : getAgents();

    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];

      Status s = a.getStatus();
      // Only the two transport error states count here; other error states still leave the target
      // accessible.
      if (s.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED ||
          s.getState() == Status.ERROR_TRANSPORT)
        return false;
    }

    return true;
  }

  public void validateRepositoryTableMappings()
    throws DeploymentException
  {
    mTargetElement.validateRepositoryTableMappings();
  }

  public String getDatabaseName()
    throws DeploymentException
  {
    return mTargetElement.getDatabaseName();
  }

  /**
   * The checks run in order, from cheapest to most costly: agents reachable, nothing running on
   * this target, no clash with another deployment that does not use direct SQL replication, and
   * finally every checked agent IDLE.
   */
  public boolean isDeployable() {
    if (!isAccessible()) {
      return false;
    }

    // A DeploymentException thrown by any of the lookups below makes the target report not
    // deployable instead of passing the error on.
    try {
      if (getCurrentDeployment() != null) {
        return false;
      }

      //Do not allow non DAF deployment when there is a pending/current DAF deployment or viceversa.
      try {
        // The scan reads other targets' deployments, so it runs under becomeTheSuperDood and the
        // finally block always switches back.
        SecurityManager.becomeTheSuperDood();
        Target[] targets = mServer.getTargets();
        boolean anyDAFDeployment  = false;

        // if any of the target alreay have current deployment using DAF
        for(int tIdx = 0; tIdx < targets.length; tIdx++){
          // This target is in the list too, but it was already shown to have no current
          // deployment, so only other targets can set the flag.
          Deployment d = targets[tIdx].getCurrentDeployment();
          if(d!=null &&  !d.isUsingDirectSQLReplication()){
            anyDAFDeployment = true;
            break;
          }
        }

        // if the next pending deployment is using DAF as well
        Deployment[] pds  =  getPendingDeployments(0, 1);
        // getPendingDeployments returns null rather than an empty array when nothing is pending,
        // so a non-null result has at least one element and index 0 is safe.
        Deployment pd = pds != null?pds[0]:null;

        // Example: another target is running a deployment without direct SQL replication and this
        // target's next pending deployment also lacks it, so this target waits. If the next
        // pending deployment uses direct SQL replication, it may start.
        if(anyDAFDeployment && pd!=null && !pd.isUsingDirectSQLReplication())
          return false;
      } finally {
        SecurityManager.becomeNOTTheSuperDood();
      }
    } catch (DeploymentException de) {
      return false;
    }

    // get essential agents
    AgentRef[] agents = mServer.getAllowMissingNonEssentialAgents() ? getResponsibleAgents() : getAgents();

    // Uses the same agent set as isAccessible.
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];

      Status s = a.getStatus();
      // Any state other than IDLE blocks, including states that are not errors, such as an agent
      // still busy with an earlier job.
      if (s.getState() != Status.IDLE) {
        return false;
      }
    }

    return true;
  }

  /**
   * True when the agents report a deployed snapshot for the target.  Fails
   * when any agent is inaccessible.
   *
   */
  public boolean isIncrementallyDeployable()
    throws DeploymentException {

    // get essential agents
    AgentRef[] agents = mServer.getAllowMissingNonEssentialAgents() ? getResponsibleAgents() : getAgents();

    // Any agent in the checked set with a transport error is reported through
    // ResourceUtil.exception as INDISCERNABLE_SNAPSHOT, with the agent's state and error message.
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];

      Status s = a.getStatus();
      if (s.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED ||
          s.getState() == Status.ERROR_TRANSPORT) {
        ResourceUtil.exception("INDISCERNABLE_SNAPSHOT", getName(),
                               a.getName(), s.getStateString(),
                               s.getErrorMessage());
      }
    }

    // The merged status carries a deployed snapshot only when all checked agents agree (see
    // fillInDeployedSnapshot). Agents that disagree therefore make the target not incrementally
    // deployable.
    Status targetStatus = getStatus();
    String snapshot = targetStatus.getDeployedSnapshot();

    return snapshot != null;
  }

  /**
   * A target is back-deployable only when no active project is recorded as deployed to it. The
   * finder is called with start 0 and count -1, and the lookup runs under becomeTheSuperDood.
   */
  public boolean isBackDeployable()
    throws DeploymentException {
    try {
      SecurityManager.becomeTheSuperDood();
      ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

      Collection activeAndDeployed;
      try {
        activeAndDeployed = projectHome.findActiveDeployedToTarget(getID(), 0, -1);
      } catch (EJBException e) {
        throw new DeploymentException(e);
      } catch (FinderException e) {
        throw new DeploymentException(e);
      }

      // An empty finder result, meaning no active deployed project, gives true.
      return activeAndDeployed.isEmpty();
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  /**
   * Returns null when no project owns the given deployment snapshot for this target.
   * ObjectNotFoundException must be caught before FinderException because it extends it, or the
   * not-found case would become an error.
   */
  public Project findProjectByDeploymentSnapshot(String pSnapshotID)
    throws DeploymentException
  {
    try {
        SecurityManager.becomeTheSuperDood();
        ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

        try {
            Project project = projectHome.findByDeploymentSnapshot(getID(), pSnapshotID);
            return project;
        } catch (ObjectNotFoundException e) {
            // NOTE FALL THROUGH HERE
        } catch (EJBException e) {
          throw new DeploymentException(e);
        } catch (FinderException e) {
          throw new DeploymentException(e);
        }
        // Reached only through the ObjectNotFoundException branch.
        return null;
    } finally {
        SecurityManager.becomeNOTTheSuperDood();
    }
  }

  /**
   * Status of the target is the consensus status of all agents.  That is, all
   * agents must be in the same state, interacting with the same snapshot and
   * assemblies, etc ...
   *
   */
  public Status getStatus() {
    // Uses each agent's cached status; call getStatus(false) to ask the agents again.
    return getStatus(true);
  }

  /**
   * Builds one target Status from the agent statuses. It starts as IDLE with this target's cluster
   * ID and name, then merges the agents in a fixed order: switchable, state, deployed snapshot,
   * deployment. The same agent set rule as isAccessible applies.
   */
  public Status getStatus(boolean pUseCache) {
    AgentRef[] agents = mServer.getAllowMissingNonEssentialAgents() ? getResponsibleAgents() : getAgents();

    // get agent statuses
    Status[] agentStatus = new Status[agents.length];

    // agentStatus[i] belongs to agents[i]; the fillIn helpers rely on the two arrays lining up.
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      agentStatus[aIdx] = a.getStatus(pUseCache);
    }

    // get target status
    Status targetStatus = StatusUtil.newStatus(Status.IDLE);

    // get ready for cluster
    targetStatus.setClusterStatus(StatusUtil.newClusterStatus(getClusterID()));

    // grab target
    targetStatus.setTarget(getName());

    // fillInDeployedSnapshot may clear the snapshot on the cluster status, so it must run after
    // the cluster status is set above.
    fillInSwitchable(targetStatus, agents, agentStatus);
    fillInState(targetStatus, agents, agentStatus);
    fillInDeployedSnapshot(targetStatus, agents, agentStatus);
    fillInDeployment(targetStatus, agents, agentStatus);

    return targetStatus;
  }

  /**
   * Like getStatus, but asks each agent for its current status. The cluster ID comes from the
   * agents: their shared ID when all agree, otherwise the empty string.
   */
  public Status getCurrentStatus() {
    AgentRef[] agents = mServer.getAllowMissingNonEssentialAgents() ? getResponsibleAgents() : getAgents();

    // get agent statuses
    Status[] agentStatus = new Status[agents.length];

    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      // getCurrentStatus on the agent is used here in place of the cached getStatus.
      agentStatus[aIdx] = a.getCurrentStatus();
    }

    // get target status
    Status targetStatus = StatusUtil.newStatus(Status.IDLE);

    // check clusterid of all agents
    if (agents != null && agents.length > 0 && agentStatus != null && agentStatus.length > 0) {

      // The empty-agent case goes to the else branch and gets an empty cluster ID.
      boolean idMatch = true;
      // The first agent's ID is the reference; any later ID that is null or different clears
      // idMatch.
      String clusterID = agentStatus[0].getClusterStatus().getClusterID();

      // Example: IDs ["c1","c1","c2"] reach "c2" at index 2, idMatch becomes false, and the target
      // gets "". With a single agent the loop never runs, so its ID, even null, is always used.
      for (int iIdx = 1; iIdx < agentStatus.length; iIdx++) {
        if (agentStatus[iIdx].getClusterStatus().getClusterID() != null &&
            agentStatus[iIdx].getClusterStatus().getClusterID().equals(clusterID)) {
          clusterID = agentStatus[iIdx].getClusterStatus().getClusterID();
        }
        else {
          // The loop does not stop here; it keeps checking, but the outcome is already fixed.
          idMatch = false;
        }
      }

      // get ready for cluster
      if (idMatch)
        targetStatus.setClusterStatus(StatusUtil.newClusterStatus(agentStatus[0].getClusterStatus().getClusterID()));
      else
        targetStatus.setClusterStatus(StatusUtil.newClusterStatus(""));
    }
    else {
      // get ready for cluster
      targetStatus.setClusterStatus(StatusUtil.newClusterStatus(""));
    }

    // grab target
    targetStatus.setTarget(getName());

    // Same merge order as getStatus, over the freshly fetched statuses.
    fillInSwitchable(targetStatus, agents, agentStatus);
    fillInState(targetStatus, agents, agentStatus);
    fillInDeployedSnapshot(targetStatus, agents, agentStatus);
    fillInDeployment(targetStatus, agents, agentStatus);

    return targetStatus;
  }

  /**
   * Unlike getStatus, this always covers every agent, whatever the server's missing-agent setting
   * is.
   */
  public Status[] getAgentStatuses() {
    AgentRef[] agents = getAgents();

    // get agent statuses
    Status[] agentStatus = new Status[agents.length];

    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      agentStatus[aIdx] = a.getStatus();
    }

    return agentStatus;
  }

  /**
   * Returns the in-memory deployment when one is installed. Otherwise it asks the
   * PendingDeploymentHome for the target's current row and chooses how to represent it. Returns
   * null when no current deployment exists; other lookup failures become DeploymentException.
   */
  public Deployment getCurrentDeployment()
    throws DeploymentException
  {
    try {
      SecurityManager.becomeTheSuperDood();

      // An installed deployment wins over whatever the database holds, so installCurrent and
      // recoverDeployment decide what callers see.
      if (mCurrentDeployment != null) {
        return mCurrentDeployment;
      }
      else {
        PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
        PendingDeployment pd = null;
        try {
          // ObjectNotFoundException is caught before the general FinderException below, which it
          // extends.
          pd = pendingHome.findCurrentDeployment(getID());
        }
        catch (ObjectNotFoundException onfe) {
          // Not finding an object here effectively means that the target does not have a
          // current deployment
          return null;
        }
        catch (FinderException fe) {
          throw new DeploymentException(fe);
        }
        catch (EJBException ejbe) {
          // The EJB wrapper is peeled off when it carries a cause, so callers see the underlying
          // error.
          throw new DeploymentException(ejbe.getCausedByException() != null ? ejbe.getCausedByException() : ejbe);
        }

        // if current deployment is not local, then we have a bona fide remote
        // deployment.  If not, then we have a local deployment without object in
        // memory.
        if (pd.getStatus()== Status.IDLE && pd.getURI()!=null && !pd.getURI().equals(mServer.getCurrentDeploymentURI())) {
          // The cached proxy is kept when it points to the same URI; only its deployment ID is
          // refreshed to the row's ID.
          if (mRemoteDeployment != null && mRemoteDeployment.mURI.equals(pd.getURI())) {
            mRemoteDeployment.resetDeploymentID(pd.getId());
            return mRemoteDeployment;
          }
          else {
            mRemoteDeployment = new RemoteDeployment(mServer, this, pd.getURI());
            return mRemoteDeployment;
          }
        }
        else {
          // Otherwise the row belongs to this server but no object is installed in memory, so the
          // factory builds a Deployment from the row.
          return mServer.getDeploymentFactory().createDeployment(mServer, pd);
        }
      }
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  /**
   * Index 0 of getPendingDeployments, where queued deployments come before scheduled ones; null
   * when nothing is pending.
   */
  public Deployment getNextDeployment()
    throws DeploymentException
  {
    Deployment[] deployments = getPendingDeployments(0,1);
    if(deployments!=null && deployments.length>0){
      return deployments[0];
    }
    return null;
  }

  /**
   * Total pending count: queued plus scheduled, from two separate count queries.
   */
  public int getCountOfPendingDeployments()
    throws DeploymentException {

    try {
      PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      int countOfQueued = pendingHome.countOfQueuedDeployments(getID());
      int countOfScheduled = pendingHome.countOfScheduledDeployments(getID());

      // Unlike getPendingDeployments, a not-found result here is not caught separately, so it
      // becomes a DeploymentException.
      return countOfQueued + countOfScheduled;
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
      throw new DeploymentException(exp);
    }
  }

  /**
   * Pages through one virtual list made of the queued deployments, in queue order, followed by the
   * scheduled ones. pStartIndex is a zero-based position in that list. pCount -1 with start 0
   * means everything; pCount 0, an empty page or a not-found lookup gives null.
   */
  public Deployment[] getPendingDeployments(int pStartIndex, int pCount)
    throws DeploymentException
  {
    // A zero-length page is answered at once, without any database query.
    if(pCount==0)
      return null;

    try {
      // Empty defaults, so concatenating below works when either source returns null.
      Collection        scheduled = Collections.EMPTY_LIST;
      Collection                         queued = Collections.EMPTY_LIST;

      PendingDeploymentHome  pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

      // Both counts are read first because the branch below depends on where pStartIndex falls
      // relative to the queued part.
      int countOfQueued = pendingHome.countOfQueuedDeployments(getID());
      int countOfScheduled = pendingHome.countOfScheduledDeployments(getID());

      if(mServer.getDeploymentQueueManager().isLoggingDebug())
        mServer.getDeploymentQueueManager().logDebug("Target.getPendingDeployments(): Count of QUEUED: "+countOfQueued+" Count of SCHEDULED: "+countOfScheduled);

      // Fetch-all case: the whole queue and the whole schedule are joined with no subsetting.
      if(pStartIndex==0 && pCount==-1){

        if(mServer.getDeploymentQueueManager().isLoggingDebug())
          mServer.getDeploymentQueueManager().logDebug("Target.getPendingDeployments(): get all QUEUED and SCHEDULED ones. pStartIndex: " + pStartIndex+" pCount:"+pCount+" queued size:"+countOfQueued);

        Deployment[] queuedDeployments = getQueuedDeployments(0, -1);
        if(queuedDeployments!=null)
          queued = Arrays.asList(queuedDeployments);

        Deployment[] scheduledDeployments = getScheduledDeployments(0,-1);
        if(scheduledDeployments!=null)
          scheduled = Arrays.asList(scheduledDeployments);

        Collection allDeployments = new ArrayList(queued);
        allDeployments.addAll(scheduled);
 
       if(allDeployments.size()==0)
          return null;

        return (Deployment[])allDeployments.toArray(new Deployment[0]);

      }else if (pStartIndex + 1 > countOfQueued) {

          if(mServer.getDeploymentQueueManager().isLoggingDebug())
            mServer.getDeploymentQueueManager().logDebug("Target.getPendingDeployments(): start index is beyond queued, looking at SCHEDULED ones only. pStartIndex: " + pStartIndex+" pCount:" + pCount+" queued size:"+countOfQueued);

          // The start lies past every queued entry, so it is rebased into the schedule. Example: 3
          // queued, start 5, count 2 asks for scheduled entries from index 2, count 2, and returns
          // that result as is.
          Deployment[] scheduledDeployments = getScheduledDeployments(pStartIndex - countOfQueued, pCount);

          return scheduledDeployments;

        } else  {
          if(mServer.getDeploymentQueueManager().isLoggingDebug())
            mServer.getDeploymentQueueManager().logDebug("Target.getPendingDeployments(): start index is within queued, looking at both SCHEDULED (perhaps) and QUEUED ones. pStartIndex: "+pStartIndex+" pCount:" + pCount +" queued size:"+countOfQueued);

          // get all the queued deployments
          Deployment[] queuedDeployments = getQueuedDeployments(0, -1);
          // The whole queue is loaded because queue entries are reached by walking a linked list;
          // the page is cut out afterwards.
          if(queuedDeployments!=null)
            queued = Arrays.asList(queuedDeployments);

          // Decides whether the page runs past the end of the queue and also needs scheduled
          // entries.
          if (pStartIndex + 1 + pCount > countOfQueued) {
            // Example: 3 queued, start 1, count 4 gives howManyMore = 4 - (3 - 1) = 2. The first 2
            // scheduled entries are appended and subset(1, 4) returns queued[1], queued[2],
            // scheduled[0], scheduled[1].
            int howManyMore = pCount - (countOfQueued - pStartIndex);
            if(mServer.getDeploymentQueueManager().isLoggingDebug())
              mServer.getDeploymentQueueManager().logDebug("Target.getPendingDeployments(): querying for scheduled ones. howManyMore: "+howManyMore);

            Deployment[] scheduledDeployments = getScheduledDeployments(0, howManyMore);
            if(scheduledDeployments!=null)
             scheduled = Arrays.asList(scheduledDeployments);

          }else{
            // The page fits entirely inside the queue, so the scheduled finder is not queried.
            if(mServer.getDeploymentQueueManager().isLoggingDebug())
             mServer.getDeploymentQueueManager().logDebug("Target.getPendingDeployments(): start index and count do not take us beyond QUEUED deployments. Not querying for scheduled ones. pStartIndex: "+pStartIndex+" pCount:" + pCount +" queued size:"+countOfQueued);
          }
          
        }

        // collect all the deployments and get the subset
        Collection allDeployments = new ArrayList(queued);
        // Scheduled entries go after queued ones, which is what makes the virtual list's order.
        allDeployments.addAll(scheduled);

        // Utils.subset cuts the requested window from the combined list using the original
        // pStartIndex.
        Collection subset = Utils.subset(allDeployments, pStartIndex, pCount);

        if(subset.size()==0)
          return null;

        return (Deployment[])subset.toArray(new Deployment[0]);

    }
    catch (EJBException e) {
      throw new DeploymentException(e.getCausedByException());
    }
    catch (ObjectNotFoundException e) {
      // Not finding an object here effectively means that the target does not
      // have any scheduled deployments
    }
    catch (FinderException e) {
      throw new DeploymentException(e);
    }
    // Reached only after an ObjectNotFoundException, which here means nothing is scheduled.
    return null;
  }

  /**
   * Counts only the queue; scheduled deployments are counted by getCountOfScheduledDeployments.
   */
  public int getCountOfQueuedDeployments()
    throws DeploymentException {

    try {
      PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      return pendingHome.countOfQueuedDeployments(getID());
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
      throw new DeploymentException(exp);
    }
  }

  /**
   * Rebuilds the queue by walking from the head row through getNext, wrapping each row in a
   * Deployment, then cutting out the requested window. It returns null for pCount 0, an empty
   * queue, an empty window or a detected cycle.
   */
  public Deployment[] getQueuedDeployments(int pStartIndex, int pCount)
    throws DeploymentException {

    if(pCount==0)
      return null;

    try {
      PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      // Stays null when no queue head is found; that case and a truly empty queue both return null
      // below.
      PendingDeployment head = null;
      int               pdTotal = 0;

      try {
          head = pendingHome.findFirstDeploymentInQueue(getID());
          // The count of all pending rows for the target is the upper bound the walk uses to
          // detect a cycle in the next links.
          pdTotal = pendingHome.countOfAllPendingDeployments(getID());
      }
      catch (ObjectNotFoundException exp1) {
      }
      if (head == null) {
        if (mServer.getDeploymentQueueManager().isLoggingDebug()) {
          mServer.getDeploymentQueueManager().logDebug("Target.getQueuedDeployments(): queue IS empty for target:" + getName());
        }
        return null;
      }
      else {
        if (mServer.getDeploymentQueueManager().isLoggingDebug()) {
          mServer.getDeploymentQueueManager().logDebug("Target.getQueuedDeployments(): queue IS NOT empty for target:" + getName());
        }
        ArrayList deployments = new ArrayList();

        deployments.add(mServer.getDeploymentFactory().createDeployment(mServer, head));
        // Counts links followed after the head.
        int pdCounter = 0;

        // Example: with pdTotal = 3, a queue whose links loop back can add at most 4 extra entries
        // before pdCounter reaches 4, passes the bound and the method gives up. An acyclic queue
        // ends when getNext returns null.
        while (head.getNext() != null) {
          // just check if a circular reference does not exist within the queue
          if (pdCounter > pdTotal) {
            // A cycle is logged as an error and the whole result is discarded instead of returning
            // a partial queue.
            if (mServer.isLoggingError())
              mServer.logError("Target.getQueuedDeployments(): An error has occurred while retrieving the queued deployments. Ensure that a circular reference does not exist in the deployment queue for target " + getName());
            return null;
          }

          // getNext is called again in the next line; both calls must return the same row for the
          // walk to stay correct.
          deployments.add(mServer.getDeploymentFactory().createDeployment(mServer, head.getNext()));

          head = head.getNext();

          pdCounter++;
        }

        // The window is applied only after the full walk, so the cost grows with queue length, not
        // page size.
        Collection subset = Utils.subset(deployments, pStartIndex, pCount);
        if(subset.size()==0)
          return null;

        return (Deployment[])subset.toArray(new Deployment[0]);
      }

    }
    catch (ObjectNotFoundException e) {
      return null;
    }
    catch (FinderException exp) {
      throw new DeploymentException(exp);
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
  }

  public int getCountOfScheduledDeployments()
    throws DeploymentException {

    try {
      PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      return pendingHome.countOfScheduledDeployments(getID());
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
      throw new DeploymentException(exp);
    }
  }

  /**
   * Unlike the queue, paging is passed straight to the finder. The result is null for pCount 0, no
   * rows, or a not-found lookup.
   */
  public Deployment[] getScheduledDeployments(int pStartIndex, int pCount)
    throws DeploymentException {

    if(pCount==0)
      return null;

    PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

    try {
      // pStartIndex and pCount go straight to findScheduledDeployments; getPendingDeployments
      // relies on this to rebase its window into the schedule.
      Collection scheduledDeps = pendingHome.findScheduledDeployments(getID(), pStartIndex, pCount);
      ArrayList deployments = new ArrayList(scheduledDeps.size());
      Iterator iter = scheduledDeps.iterator();
      while (iter.hasNext()) {
        PendingDeployment pending = (PendingDeployment) iter.next();
        deployments.add(mServer.getDeploymentFactory().createDeployment(mServer, pending));
      }

      // An empty result becomes null, which getPendingDeployments relies on when it checks for a
      // missing next deployment.
      if (deployments.size() == 0)
        return null;
      return (Deployment[])deployments.toArray(new Deployment[0]);
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (ObjectNotFoundException e) {
      // Not finding an object here effectively means that the target does not
      // have any scheduled deployments
      return null;
    }
    catch (FinderException exp) {
      throw new DeploymentException(exp);
    }
  }


  /**
   * Takes the first entry of getDeployedProjects(0, 1), in the finder's order. It returns null
   * when the target is not initialized or nothing was deployed.
   */
  public Project getLastDeployedProject()
    throws DeploymentException {
    Project project = null;
    try {
      // getDeployedProjects already converts EJBException to DeploymentException, so the catch
      // below only handles one thrown directly.
      Project[] deployedProjects = getDeployedProjects(0, 1);
      if (deployedProjects != null && deployedProjects.length > 0) {
        project = deployedProjects[0];
      }
      return project;

    }
    catch (EJBException exp) {
      throw new DeploymentException(exp);
    }
  }

  /**
   * Finds the project whose deployment snapshot is the snapshot all agents report as installed.
   * getInstalledSnapshot fails when agents disagree or are unreachable, and returns null when none
   * is installed, which gives a null project.
   */
  public Project getLastCheckedInDeployedProject()
    throws DeploymentException {
    String deployedSnapshotName = getInstalledSnapshot();
    Project project = null;
    try {
      if (deployedSnapshotName != null) {
        ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
        // The ProjectHome lookup here takes only the snapshot name, unlike
        // findProjectByDeploymentSnapshot above, which also passes the target ID.
        project = projectHome.findProjectByDeploymentSnapshot(deployedSnapshotName);
      }
    }
    catch (ObjectNotFoundException exp) {
      // the reason could be that this is the initial snapshot
      String initialSnapshotName = mTargetElement.getInitialSnapshotName();
      // Fallback for a target whose installed snapshot is its initial one: no project owns it, so
      // the first deployed checked-in project is returned instead. Any other not-found case leaves
      // the result null.
      if (initialSnapshotName != null && initialSnapshotName.equals(deployedSnapshotName)) {
        Project[] deployedProjects = getDeployedCheckedinProjects(0, 1);
        if (deployedProjects != null && deployedProjects.length > 0) {
          project = deployedProjects[0];
        }
      }
    }
    catch (FinderException exp) {
      throw new DeploymentException(exp);
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp);
    }
    return project;
  }


  /**
   * Zero while the target is not initialized, so history is not reported for a target that is
   * still initializing.
   */
  public int getCountOfDeployedProjects()
    throws DeploymentException {
    // isInitialized is false during the initial deployment, so counts read as zero until it
    // finishes.
    if (!isInitialized())
      return 0;

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    try {
        return projectHome.findCountOfDeployedToTarget(getID());
    } catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    } catch(FinderException exp) {
        throw new DeploymentException(exp);
    }
  }

  /**
   * Page of projects deployed to the target, with pStartIndex and pCount passed straight to the
   * finder; null while the target is not initialized.
   */
  public Project[] getDeployedProjects(int pStartIndex, int pCount)
    throws DeploymentException {
    if (!isInitialized())
      return null;

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    try {
        return (Project[]) projectHome.findDeployedToTarget(getID(), pStartIndex, pCount).toArray(new Project[0]);
      }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
        throw new DeploymentException(exp);
    }
  }

  /**
   * Same query as getDeployedProjects, usable while the target is still initializing.
   */
  public Project[] getInitDeployedProjects(int pStartIndex, int pCount) throws DeploymentException {
    // Unlike getDeployedProjects, no check whether the target is initialized

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    try {
      return (Project[]) projectHome.findDeployedToTarget(getID(), pStartIndex, pCount).toArray(new Project[0]);
      }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
        throw new DeploymentException(exp);
    }
  }

   /**
    * Same not-initialized rule as the other counters, applied to the checked-in deployed projects.
    */
   public int getCountOfDeployedCheckedinProjects()
    throws DeploymentException {
    if (!isInitialized())
      return 0;

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    try {
        return projectHome.findCountOfCheckedinDeployedToTarget(getID());
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
        throw new DeploymentException(exp);
    }
  }

  /**
   * Paged checked-in deployed projects; getLastCheckedInDeployedProject uses index 0 of a one-row
   * page.
   */
  public Project[] getDeployedCheckedinProjects(int pStartIndex, int pCount)
    throws DeploymentException {

    if (!isInitialized())
      return null;

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    try {
        return (Project[])projectHome.findCheckedInDeployedToTarget(getID(), pStartIndex, pCount).toArray(new Project[0]);
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
        throw new DeploymentException(exp);
    }
  }

  /**
   * Count of active deployed projects, again zero before the target is initialized.
   */
  public int getCountOfDeployedActiveProjects()
  throws DeploymentException {

    if (!isInitialized()) {
      return 0;
    }

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    try {
      return projectHome.findCountOfActiveDeployedToTarget(getID());
    }
    catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp) {
        throw new DeploymentException(exp);
    }
  }

  /**
   * Paged active deployed projects; null while the target is not initialized.
   */
  public Project[] getDeployedActiveProjects(int pStartIndex, int pCount) throws DeploymentException {
    if(!isInitialized())
      return null;

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    try {
      return (Project[])projectHome.findActiveDeployedToTarget(getID(), pStartIndex, pCount).toArray(new Project[0]);
    }
    catch (EJBException exp) {
      // Unlike the sibling methods, this falls back to the EJBException itself when it has no
      // cause, so the DeploymentException is never built from a null cause.
      throw new DeploymentException(exp.getCausedByException() != null ? exp.getCausedByException() : exp);
    }
    catch (FinderException exp) {
        throw new DeploymentException(exp);
    }
  }

  /**
   * Map from source repository component path to destination component path, as held by the
   * TargetDef; getDestinationRepository reads it as Map<String, String>.
   */
  public Map getDestinations() throws DeploymentException {
    return mTargetElement.getDestinations();
  }

  /**
   * Finds the destination repository for a source repository by matching its Nucleus component
   * path in getDestinations. It returns null when the source is not a GenericService or no mapping
   * matches. A DeploymentException from reading the map is rethrown unchecked.
   */
  public Repository getDestinationRepository(RepositoryVersionContainer pRepository) {

    Map<String, String> repMapping;
    // get destination mapping and resolve destination path
    try {
        repMapping = getDestinations();
    } catch (DeploymentException e) {
        throw new RuntimeException(e);
    }

    if (pRepository instanceof GenericService) {
      GenericService service = (GenericService)pRepository;

      // The source's absolute Nucleus name is the key for the direct lookup.
      String path = service.getAbsoluteName();
      String destPath = repMapping.get(path);

      // It may be that the given source repository is secured
      // and that the unsecure version is mapped to the destination path.
      if (destPath == null) {
        // Second try: the source is a secured wrapper and the map is keyed by the path of the
        // repository it wraps.
        if (pRepository instanceof GenericSecuredRepository) {
          GenericSecuredRepository securedRepository =
               (GenericSecuredRepository)pRepository;
          Repository unsecuredRep = securedRepository.getRepository();
          if (unsecuredRep instanceof GenericService) {
            String unsecureSourcePath =
              ((GenericService)unsecuredRep).getAbsoluteName();
            destPath =
              repMapping.get(unsecureSourcePath);
          }
        }
      }

      // It may just be that the given source repository is secured
      // and the mapping in the configuration file references the secured
      // version instead of the non-secured version.
      if (destPath == null) {
        // Third try: the map is keyed by a secured wrapper's path while the source is the plain
        // repository. Each key is resolved and its wrapped repository's path is compared with the
        // source path.
        Set<Map.Entry<String, String>> entries = repMapping.entrySet();
        for (Map.Entry<String, String> entry : entries) {
          String src = entry.getKey();
          // Each map key is resolved through the global Nucleus during the scan.
          Object srcRepo = Nucleus.getGlobalNucleus().resolveName(src);
          if (srcRepo instanceof GenericSecuredRepository) {
            Repository gsr =
             ((GenericSecuredRepository)srcRepo).getRepository();
            if (gsr != null) {
              src = ((GenericService)gsr).getAbsoluteName();
              // The loop does not stop at a match, so if several entries match, the one seen last
              // in the map's iteration order wins.
              if (src.equals(path)) {
                destPath = entry.getValue();
              }
            }
          }
        }
      }

      if (destPath != null) {
        // The destination path is resolved through the global Nucleus and cast to Repository.
        return (Repository)Nucleus.getGlobalNucleus().resolveName(destPath);
      }
    }

    return null;
  }

  public Map getRepositoryTableMappings()
    throws DeploymentException
  {
    return mTargetElement.getRepositoryTableMappings();
  }

  /**
   * Queues the deployment that initializes the target, inside a REQUIRED transaction that joins a
   * caller's transaction or starts a new one. It is refused when any pending deployment already
   * has the initialize-target type.
   */
  public Deployment deployInitial(boolean pForceDeployment, String pInitiatorID) throws DeploymentException {
    Deployment newDeployment = null;

    TransactionDemarcation td = new TransactionDemarcation();
    // Stays true until every step has succeeded, so any exception makes td.end roll back.
    boolean rollbackTransaction = true; // init for failure; overrriden before leaving
    // Remembers the original failure so a later transaction-end error does not replace it.
    DeploymentException innerDE = null;
    try {
      try {
        td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
        {
          // Every pending deployment, queued and scheduled, is checked, not only the next one.
          Deployment[] pendingDeployments = getPendingDeployments(0, -1);

          for (int i = 0; pendingDeployments != null && i < pendingDeployments.length; i++) {
            Deployment deployment = pendingDeployments[i];
            // Only one initialize-target deployment may be pending at a time; a second request is
            // reported as ERR_INITIALIZING_TARGET_ANOTHER_PENDING_EXISTS.
            if (deployment.mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget()) {
              ResourceUtil.exception("ERR_INITIALIZING_TARGET_ANOTHER_PENDING_EXISTS", getName());
            }
          }
          // No project IDs, pForceDeployment as the force-full flag, and type code 0 for
          // Utils.convertDeploymentType.
          newDeployment = newDeployment(null, pForceDeployment, 0, null, pInitiatorID);
        }
        rollbackTransaction = false; // all went well, we can commit.
      }
      catch (DeploymentException de) {
        innerDE = de;
        throw innerDE;
      }
      finally {
        // Ends the demarcation whether the body succeeded or threw, committing or rolling back
        // according to the flag.
        td.end(rollbackTransaction);
      }
    }
    catch (TransactionDemarcationException tde) {
      // Reached when beginning or ending the transaction fails; ERR_TXN_ERROR_INITIALIZING_TARGET
      // is reported through ResourceUtil.exception first.
      ResourceUtil.exception("ERR_TXN_ERROR_INITIALIZING_TARGET", getName());
      // Without an earlier DeploymentException, the report carries the transaction exception as
      // cause. Otherwise the transaction error is only logged and the earlier exception is
      // rethrown, so the first failure is the one the caller sees.
      if (innerDE == null) {
        ResourceUtil.exception(tde, "ERR_TXN_ERROR_INITIALIZING_TARGET", getName());
      }
      else {
        if (mServer.isLoggingError())
          mServer.logError(tde);
        if (innerDE != null)
          throw innerDE;
      }
    }

    return newDeployment;
  }

  /***
   * This method enqueues a deployment for the given projects
   */
  public Deployment deployProjects(String[] pProjectIDs, boolean pForceFull, Calendar pDeployTime, String pInitiatorID,
                                   int pStrictFileOps, int pStrictRepoOps)
    throws   DeploymentException {

    // Queues a deployment of the given projects. An empty or null project list is accepted only
    // with pForceFull; otherwise ERR_NO_PROJECT_TO_DEPLOY is reported.
    if ((pProjectIDs == null || pProjectIDs.length <= 0) && !pForceFull) {
      ResourceUtil.exception("ERR_NO_PROJECT_TO_DEPLOY");
    }

    Deployment newDeployment = null;

    // The type code for Utils.convertDeploymentType depends only on whether this target is
    // one-off.
    int deploymentType = isOneOff() ? 5 : 2;

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollbackTransaction = true; // init for failure; overrriden before leaving
    DeploymentException innerDE = null;

    try {
      try {
        // The project checks, status updates and the new pending row all run inside one
        // demarcation, so a failure rolls them back together.
        td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
        {
          // The server resolves the ID array to Project objects; the loop below tolerates a null
          // or empty result.
          Project[] projects = mServer.fetchProjects(pProjectIDs);

          for (int i = 0; projects != null && projects.length != 0 && i < projects.length; i++) {
            Project project = projects[i];

            try {
              // One-off targets skip the approval check.
              if (!isOneOff()) {
                // Elsewhere a project must be checked in or have a locked workspace; otherwise
                // ERR_PROJ_NOT_APPROVED_OR_NOT_LOCKED is reported with its name and ID.
                if (!project.isCheckedIn() && !project.resolveWorkspace().isLocked()) {
                  ResourceUtil.exception("ERR_PROJ_NOT_APPROVED_OR_NOT_LOCKED", project.getDisplayName(), project.getId(),
                                         getName());
                }
              }

              // Each project is marked ACCEPTED_FOR_TARGET for this target before the pending row
              // is written.
              project.updateDeploymentStatuses(getID(), ACCEPTED_FOR_TARGET);
            }
            catch (PublishingException pe) {
              // Publishing, version and EJB failures while validating a project are all reported
              // as ERR_SYSTEM_ERROR_VALIDATING_PROJECT, with the original exception as cause.
              ResourceUtil.exception(pe, "ERR_SYSTEM_ERROR_VALIDATING_PROJECT", project.getDisplayName(), project.getId());
            }
            catch (VersionException ve) {
              ResourceUtil.exception(ve, "ERR_SYSTEM_ERROR_VALIDATING_PROJECT", project.getDisplayName(), project.getId());
            }
            catch (EJBException ejbe) {
              ResourceUtil.exception(ejbe, "ERR_SYSTEM_ERROR_VALIDATING_PROJECT", project.getDisplayName(), project.getId());
            }
          }

          // The strict file and repository flags are passed through unchanged to the pending row.
          newDeployment = newDeployment(pProjectIDs, pForceFull, deploymentType, pDeployTime, pInitiatorID, pStrictFileOps, pStrictRepoOps);
        }

        rollbackTransaction = false; // all went well, we can commit.

      }
      catch (DeploymentException de) {
        innerDE = de;
        throw innerDE;
      }
      finally {
        // Same commit-or-rollback ending as deployInitial.
        td.end(rollbackTransaction);
      }
    }
    catch (TransactionDemarcationException tde) {
      // Transaction failures follow the same pattern as deployInitial, with the project list in
      // the message.
      ResourceUtil.exception("ERR_TXN_ERROR_CREATING_DEPLOYMENT", getName(), Arrays.asList(pProjectIDs));
      if (innerDE == null) {
        ResourceUtil.exception(tde, "ERR_TXN_ERROR_CREATING_DEPLOYMENT", getName(), Arrays.asList(pProjectIDs));
      }
      else {
        if (mServer.isLoggingError())
          mServer.logError(tde);
        if (innerDE != null)
          throw innerDE;
      }
    }

    return newDeployment;
  }

  public Deployment deployProjects(String[] pProjectIDs, boolean pForceFull, Calendar pDeployTime, String pInitiatorID)
    throws   DeploymentException {
    return deployProjects(pProjectIDs, pForceFull, pDeployTime, pInitiatorID, 0, 0);
  }

  /**
   * Queues a deployment of one earlier project; a null ID is reported as ERR_NO_PROJECT_TO_DEPLOY
   * before any transaction starts.
   */
  public Deployment deployPrevious(String pProjectID, boolean pForceFull, Calendar pDeployTime, String pInitiatorID,
                                   int pStrictFileOps, int pStrictRepoOps)
    throws DeploymentException
  {
    if(pProjectID==null)
      ResourceUtil.exception("ERR_NO_PROJECT_TO_DEPLOY");

    Deployment newDeployment = null;

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollbackTransaction = true;    // init for failure; overrriden before leaving
    DeploymentException innerDE = null;
    try {
      try {
        td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
        {
          // The single ID is wrapped in an array because newDeployment takes a list of projects.
          String[] ids = new String[] {pProjectID};
          // Type code 1 goes to Utils.convertDeploymentType, with the caller's force-full and
          // strict-operation flags.
          newDeployment = newDeployment(ids, pForceFull, 1, pDeployTime, pInitiatorID, pStrictFileOps, pStrictRepoOps);
        }

        rollbackTransaction = false;        // all went well, we can commit.

      } catch (DeploymentException de) {
        innerDE = de;
        throw innerDE;
      } finally {
        td.end(rollbackTransaction);
      }
    }
    catch (TransactionDemarcationException tde) {
      ResourceUtil.exception("ERR_TXN_ERROR_CREATING_BACK_DEPLOYMENT", pProjectID, getName());
      if (innerDE==null) {
        ResourceUtil.exception(tde, "ERR_TXN_ERROR_CREATING_BACK_DEPLOYMENT", pProjectID, getName());
      }
      else {
        if (mServer.isLoggingError()) mServer.logError(tde);
        if (innerDE != null) throw innerDE;
      }
    }

    return newDeployment;
  }

  public Deployment deployPrevious(String pProjectID, boolean pForceFull, Calendar pDeployTime, String pInitiatorID)
    throws DeploymentException
  {
    return deployPrevious(pProjectID, pForceFull, pDeployTime, pInitiatorID, 0, 0);
  }

  /**
   * Queues a revert for one project. Force-full is always false and the strict flags default to 0
   * through the short newDeployment overload.
   */
  public Deployment deployRevert(String pProjectID, Calendar pDeployTime, String pInitiatorID)
    throws DeploymentException {

    Deployment newDeployment = null;

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollbackTransaction = true; // init for failure; overrriden before leaving
    DeploymentException innerDE = null;
    try {
      try {
        td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
        {
          String[] ids = new String[] {pProjectID};
          // Type code 3; newDeployment checks that a revert-type deployment is not full and names
          // exactly one project, so the single-element array here meets that rule.
          newDeployment = newDeployment(ids, false, 3, pDeployTime, pInitiatorID);
        }

        rollbackTransaction = false; // all went well, we can commit.


      }
      catch (DeploymentException de) {
        innerDE = de;
        throw innerDE;
      }
      finally {
        td.end(rollbackTransaction);
      }
    }
    catch (TransactionDemarcationException tde) {
      ResourceUtil.exception("ERR_TXN_ERROR_CREATING_REVERT_DEPLOYMENT", getName(), pProjectID);
      if (innerDE == null) {
        ResourceUtil.exception(tde, "ERR_TXN_ERROR_CREATING_REVERT_DEPLOYMENT", getName(), pProjectID);
      }
      else {
        if (mServer.isLoggingError())
          mServer.logError(tde);
        if (innerDE != null)
          throw innerDE;
      }
    }

    return newDeployment;
  }

  /**
   * Resets the running deployment, if any, then every agent, not only the responsible ones. All of
   * this happens under mCurrentDeploymentLock so installCurrent and removeCurrent cannot
   * interleave.
   */
  public void criticalReset(String pInitiatorID)
    throws DeploymentException {

    synchronized (mCurrentDeploymentLock) {
      // Taken from memory or rebuilt from the database, so a deployment known only to the database
      // is reset too.
      Deployment d = getCurrentDeployment();

      if (d != null) {
        d.criticalReset();
      }

      AgentRef[] agents = getAgents();

      for (int aIdx = 0; aIdx < agents.length; aIdx++) {
        // Each agent is reset in the name of this server and the initiator.
        agents[aIdx].reset( mServer.getServerNameService().serverName(), pInitiatorID );
        // The agent's stored deployed snapshot ID is deleted as well, so a retained ID does not
        // outlive the reset.
        agents[aIdx].deleteDeployedSnapshotId(); // in case that has been retained
      }
    }
  }

  /**
   * Tells every agent to treat pSnapshot as its deployed snapshot. It logs the old and new
   * snapshot first; agents that do not answer SNAPSHOT_INITIALIZE are only logged as warnings and
   * the loop goes on.
   */
  void flagAgents(String pSnapshot) {
    // The merged status is read only to log the snapshot being replaced.
    Status targetStatus = getStatus();
    if (mServer.isLoggingInfo())
      mServer.logInfo(ResourceUtil.format(RConstants.FORCE_SNAPSHOT, getName(), targetStatus.getDeployedSnapshot(), pSnapshot));

    AgentRef[] agents = getAgents();

    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      // Each agent returns its own status; a failing agent does not stop the others from being
      // flagged.
      Status s = a.initializeSnapshot(pSnapshot);
      if (s.getState() != Status.SNAPSHOT_INITIALIZE) {
        if (mServer.isLoggingWarning())
          mServer.logWarning(ResourceUtil.format(RConstants.FAILED_SNAPSHOT_INIT, pSnapshot, getName(), a.getName(), s.getErrorMessage()));
      }
    }
  }

  /**
   * Rebuilds mCurrentDeployment from the database's current pending row and a status reported for
   * it. This happens only when the row's ID equals pStatus's deployment ID. Every failure is
   * logged and swallowed, leaving mCurrentDeployment unchanged.
   */
  void recoverDeployment(Status pStatus) {

    PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
    PendingDeployment pd = null;
    try {
      // ObjectNotFoundException is caught before FinderException below because it extends it.
      pd = pendingHome.findCurrentDeployment(getID());
      if (pd == null) {
        if (mServer.isLoggingError()) {
          String msg = "Attempt to recover deployment ''{0}'' failed because the matching current deployment could not be found in the database.  Complete Status : {1}";
          msg = ResourceUtil.format(msg, pStatus.getDeploymentID(), pStatus);
          mServer.logError(msg);
        }
        return;
      }
    }
    catch (ObjectNotFoundException onfe) {
      if (mServer.isLoggingError()) {
        String msg = "Attempt to recover deployment ''{0}'' failed because the matching current deployment could not be found in the database.  Complete Status : {1}";
        msg = ResourceUtil.format(msg, pStatus.getDeploymentID(), pStatus);
        mServer.logError(msg);
      }
      return;
    }
    catch (FinderException fe) {
      if (mServer.isLoggingError()) {
        String msg = "Attempt to recover deployment ''{0}'' failed because the matching current deployment could not be found in the database.  Complete Status : {1}";
        msg = ResourceUtil.format(msg, pStatus.getDeploymentID(), pStatus);
        mServer.logError(msg, fe);
      }
      return;
    }
    catch (EJBException ejbe) {
      if (mServer.isLoggingError()) {
        String msg = "Attempt to recover deployment ''{0}'' failed because the matching current deployment could not be found in the database.  Complete Status : {1}";
        msg = ResourceUtil.format(msg, pStatus.getDeploymentID(), pStatus);
        mServer.logError(msg, ejbe.getCausedByException());
      }
      return;
    }

    try {
      // The factory gets both the row and the reported status. A mismatched or missing ID is
      // logged with both IDs and nothing is installed.
      if (pd.getId() != null && pStatus.getDeploymentID() != null && pd.getId().equals(pStatus.getDeploymentID()))
        mCurrentDeployment = mServer.getDeploymentFactory().createDeployment(mServer, pd, pStatus);
      else {
        if (mServer.isLoggingError()) {
          String msg = "Attempt to recover deployment ''{0}'' failed because it does not match the current deployment, ''{1}'', found in the database.  Complete Status : {2}";
          msg = ResourceUtil.format(msg, pStatus.getDeploymentID(), pd.getId(), pStatus);
          mServer.logError(msg);
        }
      }
      return;

    }
    catch (EJBException ejbe) {
      if (mServer.isLoggingError()) {
        String msg = "Attempt to recover deployment ''{0}'' failed.  Complete Status : {1}";
        msg = ResourceUtil.format(msg, pStatus.getDeploymentID(), pStatus);
        mServer.logError(msg, ejbe.getCausedByException());
      }
      return;
    }
    catch (DeploymentException de) {
      if (mServer.isLoggingError()) {
        String msg = "Attempt to recover deployment ''{0}'' failed.  Complete Status : {1}";
        msg = ResourceUtil.format(msg, pStatus.getDeploymentID(), pStatus);
        mServer.logError(msg, de);
      }
      return;
    }
  }

  /**
   * This is the snapshot that all agents agree upon.  Fails when an agent is
   * inaccessible or when the agents disagree.
   *
   * @return name of snapshot
   */
  public String getInstalledSnapshot()
    throws DeploymentException {
    // Returns the snapshot every checked agent reports, or null when all report none or there are
    // no agents. A transport error raises INDISCERNABLE_SNAPSHOT and any disagreement raises
    // SNAPSHOT_MISMATCH.
    String snapshot = null;

    // Same agent set rule as isAccessible.
    AgentRef[] agents = mServer.getAllowMissingNonEssentialAgents() ? getResponsibleAgents() : getAgents();

    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      boolean mismatch = false;
      AgentRef a = agents[aIdx];
      Status s = a.getStatus();
      if (s.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED ||
          s.getState() == Status.ERROR_TRANSPORT) {
        ResourceUtil.exception("INDISCERNABLE_SNAPSHOT", getName(),
                               a.getName(), s.getStateString(),
                               s.getErrorMessage());
      }
      String m = s.getDeployedSnapshot();
      // The first agent's snapshot becomes the reference; each later agent must match it exactly.
      if (aIdx == 0)
        snapshot = m;
      else {
        // Null and non-null count as a mismatch, and two nulls count as agreement. Example:
        // ["s1","s1",null] fails at the third agent.
        if ((snapshot == null && m != null) ||
            (snapshot != null && m == null))
          mismatch = true;
        else if ((snapshot != null && m != null) && !m.equals(snapshot))
          mismatch = true;
      }
      if (mismatch) {
        // Reported with the agent name and both snapshot values.
        ResourceUtil.exception("SNAPSHOT_MISMATCH", getName(), a.getName(), snapshot, m);
      }
    }

    return snapshot;
  }

  /**
   * Picks the snapshot that best describes the target's content: the installed snapshot, or the
   * last deployed project's snapshot when that was created after the installed one was deployed.
   * Returns null when nothing is installed or the installed ID is unknown to the VersionManager.
   */
  public Snapshot getEffectiveDeployedSnapshot()
  throws DeploymentException
  {
    try {
      Snapshot    targetSnapshot = null;
      // Uncached status, so the agents are asked again.
      Status      status = getStatus(false);
      String installedSnapshotID = status.getDeployedSnapshot();

      if (installedSnapshotID == null) {
        return null;
      }

      VersionManager vermgr = mServer.getVersionManager();

      if (installedSnapshotID != null) {
        // getSnapshotByID takes the ID carried in the status.
        targetSnapshot = vermgr.getSnapshotByID(installedSnapshotID);
      }

      // An unknown snapshot ID is logged as a warning that a full deployment will be needed, and
      // null is returned.
      if (targetSnapshot == null) {
        if (mServer.isLoggingWarning()) {
          mServer.logWarning("Snapshot with id: "+installedSnapshotID+" was not found in the database. A full deployment will be required.");
        }

        return null;
      }

      // Get the effective snapshot now:
      // . Get all the projects that have been checked in after the target snapshot
      // . No projects? Stop here and return the current target snapshot
      // . Get the last deployed project snapshot
      // . No project snapshot found? Stop and return target snapshot
      // . Get the deployment time of the snapshot of the target
      // . If the target snapshot was deployed after the effective project snapshot then
      //   return the target snapshot else return the project snapshot
      long deployedSnapshotTimestamp = status.getDeployedSnapshotTimestamp();

      // Uses the installed snapshot's creation date, not its deployment time, as the cutoff for
      // projects checked in since.
      Collection projectsCheckedInSince = Utils.getProjectsCheckedInSince(new Timestamp(targetSnapshot.getDateCreated()));
      if ( projectsCheckedInSince.isEmpty() ) {
        return targetSnapshot;
      }

      // Comes from the latest checked-in project deployed to this target; null when there is none.
      Snapshot lastDeployedProjectSnapshot = lastDeployedProjectSnapshot();
      if ( lastDeployedProjectSnapshot == null ) {
        return targetSnapshot;
      }

      if ( targetSnapshot == null && lastDeployedProjectSnapshot == null ) {
        return null;
      }

      // The project snapshot's creation time is compared with when the target snapshot was
      // deployed. Example: project snapshot created at 2000 ms and target snapshot deployed at
      // 1500 ms gives the project snapshot; deployed at 2500 ms gives the target snapshot.
      return ( (lastDeployedProjectSnapshot.getDateCreated() > deployedSnapshotTimestamp)
        ? lastDeployedProjectSnapshot
        : targetSnapshot
      );
    } catch (VersionException e) {
      throw new DeploymentException(e);
    } catch (FinderException e) {
      throw new DeploymentException(e);
    }
  }


  /**
   * True only when the installed snapshot is also the effective one, is not the initial snapshot,
   * and some project checked in after it that is marked deployed here has a snapshot created
   * before the installed snapshot was deployed. False when the target is not initialized.
   */
  protected boolean isBackDeployed()
    throws DeploymentException {

    try {
      // Checked first, so an uninitialized target gives false before any snapshot lookup.
      if (!isInitialized())
        return false;

      Snapshot targetSnapshot=null;
      // The uncached status supplies both the installed snapshot ID and, below, its deployment
      // timestamp.
      Status status=getStatus(false);
      String installedSnapshotID=status.getDeployedSnapshot();

      Snapshot effectiveSnapshot = getEffectiveDeployedSnapshot();

      // Unlike getEffectiveDeployedSnapshot, an unknown snapshot here throws IllegalStateException
      // instead of returning null.
      if (installedSnapshotID == null || effectiveSnapshot==null) {
        throw new IllegalStateException("Target snapshot could not be read. This method cannot be called when target snapshot is not know.");
      }

      VersionManager vermgr = mServer.getVersionManager();

      if (installedSnapshotID != null) {
        targetSnapshot = vermgr.getSnapshotByID(installedSnapshotID);
      }

      // Get the creation time of the snapshot of the target
      long installedSnapshotCreationTime = targetSnapshot.getDateCreated();

      // Is the effective target snapshot the target snapshot? If not, then
      //this target is not back deployed.
      if ((effectiveSnapshot.getDateCreated() != installedSnapshotCreationTime) ||
          (installedSnapshotCreationTime == getInitialSnapshot().getDateCreated()))
        return false;
      // Get all the projects that have been checked in after the target snapshot
      // . No projects? Stop here and return false.
      Collection projectsCheckedInSince = Utils.getProjectsCheckedInSince(new Timestamp(installedSnapshotCreationTime));
      // Nothing checked in after the installed snapshot means nothing could have been rolled back
      // past it.
      if ( projectsCheckedInSince.isEmpty() ) {
        return false;
      }

      // Find out when the snapshot was deployed to the target.
      long lastTimeSnapshotWasInstalled = status.getDeployedSnapshotTimestamp();

      //Loop over all the projects and find out if the last time a project was deployed
      //was before the snapshot was installed. If no such projects can be found
      //return false else return true.
      for (Iterator iter = projectsCheckedInSince.iterator(); iter.hasNext(); ) {
        Project prj = (Project)iter.next();
        // Only projects marked deployed to this target count.
        if (Utils.isMarkedDeployed(prj, this)) {
          Snapshot projectSnapshot = Utils.getNonNullProjectSnapshot(prj, this, null, mServer);
          // Example: snapshot installed at 5000 ms and a deployed project whose snapshot was
          // created at 4000 ms, even though it was checked in after the installed snapshot was
          // created, gives true.
          if (projectSnapshot.getDateCreated() < lastTimeSnapshotWasInstalled) {
            return true;
          }
        }
      }
      // No checked-in project met the test.
      return false;
    }
    catch ( VersionException e ) {
      throw new DeploymentException(e);
    }
    catch ( FinderException e ) {
      throw new DeploymentException(e);
    }
  }

  /**
   * Looks up the deployment snapshot of the latest checked-in project deployed to this target. It
   * returns null when there is no such project.
   */
  protected Snapshot lastDeployedProjectSnapshot()
    throws FinderException, VersionException
  {
    VersionManager vermgr = mServer.getVersionManager();

    // Get and grab latest deployed project for target
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    // Stays null on ObjectNotFoundException, which means nothing was deployed.
    Project project = null;

    try {
      project = home.findLatestCheckedInDeployedToTarget(getID());
    }
    catch (ObjectNotFoundException e) {
      // no deployed projects for this target
    }

    Snapshot lastDeployedProjectSnapshot = null;
    if ( project != null ) {
      // Get the last project snapshot deployed to the target
      Object lastDeployedProjectSnapshotId = project.getDeploymentSnapshots().get(getID());
      // The project's deployment snapshot map is keyed by target ID. Its value is turned into a
      // String by concatenation before the ID lookup.
      lastDeployedProjectSnapshot = vermgr.getSnapshotByID(lastDeployedProjectSnapshotId + "");
    }

    return lastDeployedProjectSnapshot;
  }

  /**
   * Creation time of the snapshot the cached merged status reports as deployed. Returns null when
   * agents disagree, none is deployed, or the VersionManager does not know the ID.
   */
  public Long getDeployedSnapshotCreationTime()
    throws DeploymentException
  {
    String snapshotId = getStatus().getDeployedSnapshot();
    if (snapshotId != null) {
      VersionManager vm = mServer.getVersionManager();
      Snapshot ss;
      try {
        ss = vm.getSnapshotByID(snapshotId);
      } catch (VersionException ex) {
        throw new DeploymentException(ex);
      }
      // The time is boxed so that callers can tell "no snapshot" (null) from a real time.
      return (ss == null)? null : new Long(ss.getDateCreated());
    } else {
      return null;
    }
  }

  /**
   * Same boxing pattern, applied to the effective snapshot from getEffectiveDeployedSnapshot.
   */
  public Long getEffectiveDeployedSnapshotCreationTime()
    throws DeploymentException
  {
    Snapshot ss = getEffectiveDeployedSnapshot();
    return (ss == null)? null : new Long(ss.getDateCreated());
  }

  /**
   * Convenience overload with both strict-operation flags set to 0.
   */
  Deployment newDeployment(String[] pProjectIDs, boolean pForceFull, int pDeploymentType, Calendar pDeployTime, String pInitiatorID)
  throws DeploymentException {
    return newDeployment( pProjectIDs, pForceFull, pDeploymentType, pDeployTime, pInitiatorID, 0, 0 );
  }

  /**
   * Creates and stores the PendingDeployment row behind every deploy* method, pokes the fulfiller,
   * and returns a Deployment wrapping the new row. Callers provide the transaction; this method
   * opens none.
   */
  Deployment newDeployment(String[] pProjectIDs, boolean pForceFull, int pDeploymentType, Calendar pDeployTime, String pInitiatorID, int pStrictFileOps, int pStrictRepoOps)
    throws DeploymentException {

    try {
      // The int type code passed by the callers is turned into a PendingDeploymentType here.
      PendingDeploymentType deploymentType = Utils.convertDeploymentType(pDeploymentType);
      // Revert-type deployments may not be full.
      if (deploymentType == PendingDeploymentType.getRevertDeploy() && pForceFull)
        ResourceUtil.exception("DEP_ERR_INVALID_REVERT_FULL_NOT_ALLOWED");
      // Revert-type deployments must name exactly one project.
      if (deploymentType == PendingDeploymentType.getRevertDeploy() &&
        (pProjectIDs == null || pProjectIDs.length != 1))
        ResourceUtil.exception("DEP_ERR_INVALID_REVERT_ONE_PROJECT_ONLY");

      Timestamp deployTime = null;

      // If calendar is not set, then current (NOW) time is being requested.
      if (pDeployTime == null) {
        // A null calendar means deploy now; a future time makes the row a scheduled one.
        deployTime = new Timestamp(System.currentTimeMillis());
      }
      else {
        // Calendar, then Date, then milliseconds, then Timestamp, so the stored time keeps
        // millisecond precision.
        deployTime = new Timestamp(pDeployTime.getTime().getTime());
      }
      PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      PendingDeployment pendingDep = null;
      // Every field is set before writeInstance saves the row.
      pendingDep = pendingHome.create();
      pendingDep.setDeployTime(deployTime);
      pendingDep.setProjectIDs(pProjectIDs);
      pendingDep.setTargetID(getID());
      pendingDep.setForceFull(pForceFull);
      pendingDep.setType(deploymentType);
      pendingDep.setCreator(pInitiatorID);
      pendingDep.setCreationTime(new Timestamp(System.currentTimeMillis()));
      pendingDep.setStrictFileOps( pStrictFileOps );
      pendingDep.setStrictRepoOps( pStrictRepoOps );
      pendingDep.writeInstance();

      // Called after the row is written. Inside a transaction the poke waits for commit, so the
      // fulfiller is never woken before the row is committed.
      pokeFulfiller(deployTime);

      // The returned object wraps the row just created; it is not installed as the current
      // deployment.
      return mServer.getDeploymentFactory().createDeployment(mServer, pendingDep);
    }
    catch (CreateException ce) {
      throw new DeploymentException(ce);
    }
    catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  /**
   * Makes pCurrentDeployment the in-memory current deployment, but only if the database already
   * names it as the current deployment. Otherwise ERR_CANNOT_START_DEP_ONE_ALREADY_RUNNING is
   * reported with both IDs.
   */
  void installCurrent(Deployment pCurrentDeployment) throws DeploymentException {
    // The server monitor is taken first and mCurrentDeploymentLock second; code that needs both
    // should take them in this same order.
    synchronized (mServer) {
      synchronized (mCurrentDeploymentLock) {
        Deployment cd = getCurrentDeployment();
        // If a deployment is already installed, getCurrentDeployment returns it, so installing a
        // second one only passes when its ID is the same.
        if (cd == null || !pCurrentDeployment.getDeploymentID().equals(cd.getDeploymentID())) {
          ResourceUtil.exception("ERR_CANNOT_START_DEP_ONE_ALREADY_RUNNING", pCurrentDeployment.getDeploymentID(),
                                 getName(), (cd == null) ? null : cd.getDeploymentID());
        }
        mCurrentDeployment = pCurrentDeployment;
      }
    }
  }

  /**
   * Removes the in-memory current deployment and deletes its status record. Does nothing when none
   * is installed.
   */
  void removeCurrent() throws DeploymentException {
    synchronized (mCurrentDeploymentLock) {
      if(mCurrentDeployment != null) {
        // remove and the status delete run before the field is cleared, so another thread holding
        // the lock never sees a cleared field with its status still present.
        mCurrentDeployment.remove();
        StatusUtil.delete(mCurrentDeployment.mStatus);
        mCurrentDeployment = null;
      }
    }
  }

  /**
   * The target is switchable when any agent is switchable; otherwise the value from
   * StatusUtil.newStatus stays.
   */
  void fillInSwitchable(Status pTargetStatus, AgentRef[] pAgents, Status[] pAgentStatus) {
    for (int aIdx = 0; aIdx < pAgents.length; aIdx++) {
      // One switchable agent is enough, so the loop stops there.
      if (pAgentStatus[aIdx].isSwitchable()) {
        pTargetStatus.setSwitchable(true);
        break;
      }
    }
  }

  /**
   * The first agent's state seeds the target. The loop stops at the first later agent whose state
   * differs and applies precedence once. A transport error replaces another error, an error
   * replaces a non-error, an active state replaces an inactive one, and among inactive states the
   * lower value wins.
   */
  void fillInState(Status pTargetStatus, AgentRef[] pAgents, Status[] pAgentStatus) {
    for (int aIdx = 0; aIdx < pAgents.length; aIdx++) {
      Status agentStatus = pAgentStatus[aIdx];

      // The first agent's state is copied whole.
      if (aIdx == 0) {
        StatusUtil.fillInState(pTargetStatus, agentStatus);
      }
      else {
        // Agents in the same state as the target are skipped; the first one that differs decides
        // the result and ends the loop.
        if (pTargetStatus.getState() != agentStatus.getState()) {
          // Once the target holds an error, only a transport error may replace it, and a transport
          // error is never replaced by another.
          if (pTargetStatus.isStateError()) {
            // only override if the agent status is a connection error status
            if (agentStatus.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED ||
                agentStatus.getState() == Status.ERROR_TRANSPORT) {
              if (pTargetStatus.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED ||
                  pTargetStatus.getState() == Status.ERROR_TRANSPORT) { // target already has a connection error
                break;
              }
              else {
                StatusUtil.fillInState(pTargetStatus, agentStatus);
                break;
              }
            }
            else {
              break;
            }
          }
          else {
            // A non-error target is replaced by any error. Example: states [IDLE, IDLE,
            // ERROR_TRANSPORT, X] give ERROR_TRANSPORT, and X is never examined.
            if (agentStatus.isStateError()) { // if error, then simply override
              StatusUtil.fillInState(pTargetStatus, agentStatus);
              break;
            }
            else {
              // An active target keeps its state; a non-active target takes an active agent's
              // state.
              if (pTargetStatus.isStateActive()) {
                break;
              }
              else if (agentStatus.isStateActive()) {
                StatusUtil.fillInState(pTargetStatus, agentStatus);
                break;
              }
              else {
                // Neither is active: the agent's state replaces the target's only when its value
                // is lower. Even when it is not lower, the loop keeps going.
                if (agentStatus.getState() < pTargetStatus.getState()) {
                  StatusUtil.fillInState(pTargetStatus, agentStatus);
                  break;
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Merges deployed snapshots. The agent with the latest deployed snapshot timestamp provides the
   * snapshot fields, and the snapshot is cleared at the end if any two agents disagree or any
   * agent reports none.
   */
  void fillInDeployedSnapshot(Status pTargetStatus, AgentRef[] pAgents, Status[] pAgentStatus) {
    boolean nullSnapshot = false;

    for (int aIdx = 0; aIdx < pAgents.length; aIdx++) {
      Status agentStatus = pAgentStatus[aIdx];

      if (aIdx == 0) {
        StatusUtil.fillInDeployedSnapshot(pTargetStatus, agentStatus);
      }
      else {
        // Each later agent is compared with the snapshot the target holds at that moment, which
        // may already have come from a later-timestamp agent.
        if (pTargetStatus.getDeployedSnapshot() == null || agentStatus.getDeployedSnapshot() == null ||
            !pTargetStatus.getDeployedSnapshot().equals(agentStatus.getDeployedSnapshot())) {
          nullSnapshot = true;
        }
      }
      // This runs for every agent, including the first. Example: [s1 at 100, s2 at 200] flags a
      // mismatch, copies s2's fields, and then clears the snapshot.
      if (pTargetStatus.getDeployedSnapshotTimestamp() < agentStatus.getDeployedSnapshotTimestamp()) {
        StatusUtil.fillInDeployedSnapshot(pTargetStatus, agentStatus);
      }
    }

    // The snapshot is cleared on the cluster status; the timestamp copied from the latest agent is
    // left in place.
    if (nullSnapshot)
      pTargetStatus.getClusterStatus().setDeployedSnapshot(null);
  }

  /**
   * The first agent seeds the deployment fields. A later committed agent replaces them only while
   * the target is not yet committed, so the first committed agent found wins.
   */
  void fillInDeployment(Status pTargetStatus, AgentRef[] pAgents, Status[] pAgentStatus) {
    for (int aIdx = 0; aIdx < pAgents.length; aIdx++) {
      Status agentStatus = pAgentStatus[aIdx];

      if (aIdx == 0) {
        StatusUtil.fillInDeployment(pTargetStatus, agentStatus);
      }
      else {
        // Once a committed status is in place, no later agent changes it.
        if (!pTargetStatus.isDeploymentCommitted() && agentStatus.isDeploymentCommitted()) {
          StatusUtil.fillInDeployment(pTargetStatus, agentStatus);
        }
      }
    }
  }

  /**
   * Wakes the DeploymentFulfiller for this target when pTimestamp is now or past; future times do
   * nothing here. Without a transaction a new thread calls handleNextJobForTarget at once; inside
   * one, the call waits for commit through FulfillerPokingSynchronization.
   */
  void pokeFulfiller(Timestamp pTimestamp) {
    Timestamp now = new Timestamp(System.currentTimeMillis());

    // Equality with now also counts, so a deployment stamped with the current time triggers the
    // poke.
    if (pTimestamp.before(now) || pTimestamp.equals(now)) {
      final DeploymentFulfiller fulfiller = mServer.getDeploymentFulfiller();

      // Without a transaction the fulfiller is poked right away, otherwise
      // once the current transaction has committed.
      try {
       // A server without a fulfiller skips the poke silently.
       if(fulfiller != null){
        // The JTA status tells whether the calling thread has a transaction.
        if(mServer.getTransactionManager().getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION){
          if (mServer.isLoggingDebug())
            mServer.logDebug("Target.pokeFulfiller(): pinging deployment fulfiller (now).");
          Runnable myRunnable = new Runnable() {
              public void run() {
                fulfiller.handleNextJobForTarget(Target.this.getID());
              }
            };

          // The fulfiller runs on its own thread, in a new thread group made for this poke.
          Thread newThread = new Thread(new ThreadGroup("DeploymentFulfillerPokingThreadGroup"),myRunnable,"DeploymentFulfillerPokingThread");
          newThread.start();
          // Inside a servlet request the caller joins the thread and waits for the fulfiller call
          // to finish; an interrupt ends the wait silently.
          try{ if(ServletUtil.getCurrentRequest() != null) newThread.join(); }catch(InterruptedException ex){}

          } else {
            // Registering a synchronization ties the poke to this transaction's outcome.
            Transaction currentTransaction = mServer.getTransactionManager().getTransaction();
            FulfillerPokingSynchronization synchronization = new FulfillerPokingSynchronization();

            // If the transaction manager reports a status but returns no transaction, nothing is
            // registered and no poke happens.
            if (currentTransaction != null)
                currentTransaction.registerSynchronization(synchronization);

            if (mServer.isLoggingDebug())
                mServer.logDebug("Target.pokeFulfiller(): pinging deployment fulfiller (on transaction completion).");
          }
        }
       }catch (IllegalStateException exp){
          if (mServer.isLoggingDebug())
            mServer.logDebug(exp);
       }catch (RollbackException exp){
          if (mServer.isLoggingDebug())
            mServer.logDebug(exp);
       }catch (SystemException exp){
          if (mServer.isLoggingDebug())
            mServer.logDebug(exp);
       }
    }
  }

  /**
   * Counts checked-in projects in the array; a null array gives 0.
   */
  private int howManyCheckedIn(Project []pGivenProjects){
    int count = 0;
    for ( int i = 0 ; pGivenProjects != null && i < pGivenProjects.length ; i++ ) {
       Project project = pGivenProjects[i];
       if(project.isCheckedIn()){
         count++;
       }
    }
    return count;
  }

  /**
   * JTA Synchronization registered by pokeFulfiller; it uses the enclosing target's server and ID.
   */
  class FulfillerPokingSynchronization implements Synchronization {

      /**
       * No action is taken before completion.
       */
      public void beforeCompletion() {
          // We do not need to do anything before completion
      }

      /**
       * Once the transaction has committed, pokes the fulfiller to start the
       * next job.
       */
      public void afterCompletion(int pStatus) {
          // Pokes the fulfiller on a new thread once the transaction has committed, with the same
          // servlet-request join as pokeFulfiller.
          try {
              // Any outcome other than STATUS_COMMITTED, such as a rollback, is only logged at
              // debug level, since the pending row was never stored.
              if (pStatus == javax.transaction.Status.STATUS_COMMITTED) {
                  final DeploymentFulfiller fulfiller = mServer.getDeploymentFulfiller();

              if (fulfiller != null) {
                  if (mServer.isLoggingDebug())
                      mServer.logDebug("FulfillerPokingSynchronization.afterCompletion(): Poking fulfiller for a new job.");

                    Runnable myRunnable = new Runnable() {
                        public void run() {
                        fulfiller.handleNextJobForTarget(Target.this.getID());
                      }
                    };
                    Thread newThread = new Thread(new ThreadGroup("DeploymentFulfillerPokingThreadGroup"),myRunnable,"DeploymentFulfillerPokingThread");
                    newThread.start();
                    try{ if(ServletUtil.getCurrentRequest() != null) newThread.join(); }catch(InterruptedException ex){}
              }
              } else
                  if (mServer.isLoggingDebug())
                      mServer.logDebug("FulfillerPokingSynchronization.afterCompletion(): Transaction not committed. NOT poking fulfiller.");
          } catch (Throwable exp) {
              // Every Throwable, including Errors, is caught and logged so nothing propagates back
              // to the transaction manager.
              if (mServer.isLoggingError())
                  mServer.logError(exp);
          }
      }
  }
  /**
   * Returns the project's deployment snapshot for this target, creating it when missing. Returns
   * null for a project that is not checked in and has no snapshot yet.
   */
  public Snapshot createOrGetDeploymentSnapshot(VersionManager versionManager, Project project)
  throws VersionException {
    // Name pattern: project ID, the literal "-DeploymentSnapshot-", then target ID; project "prj1"
    // on target "t1" gives "prj1-DeploymentSnapshot-t1".
    String projectSnapshotName = project.getId() + "-DeploymentSnapshot-" + getID();
    Snapshot snapshot = versionManager.getSnapshotByName(projectSnapshotName);
    // An existing snapshot is returned as it is, with a warning.
    if (snapshot != null) {
      if (mServer.isLoggingWarning())
        mServer.logWarning("Skipping snapshot creation. A snapshot already exists for project: ID:"+project.getId()+"' Name: '"+project.getDisplayName()+" Deployment time will be updated since the project is not marked as deployed.");
    }
    else {
      // A new snapshot is created on the main branch at the project's check-in date.
      if (project.isCheckedIn()) {
        snapshot = versionManager.createSnapshot(projectSnapshotName, versionManager.getMainBranch(), project.getCheckinDate());
      }
    }
    return snapshot;
  }
  /**
   * True when this target has queued deployments, nothing running here, and the DeploymentManager
   * reports another deployment running. Errors are logged and give false.
   */
  public boolean isTargetWaitingForDeployment(){
    // The manager is looked up by its fixed Nucleus path on every call.
    DeploymentManager dm = (DeploymentManager)Nucleus.getGlobalNucleus().resolveName("/atg/deployment/DeploymentManager");
    try{
      // The && chain short-circuits, so the DeploymentManager is queried only when this target has
      // queued work and nothing running.
      if(getCountOfQueuedDeployments() != 0 && getCurrentDeployment()== null && dm.isAnotherDeploymentRunning()){
        if(mServer.isLoggingDebug()){
          mServer.logDebug("Target is waiting for deployment");
        }
        return true;
      }else{
        if(mServer.isLoggingDebug()){
        mServer.logDebug("Either target is deploying or has no quequed deployments");
      }
      }
    }catch(DeploymentException e){
      if(mServer.isLoggingError()){
        mServer.logError("Error occured while checking for current/queued deployment",e);
      }
    }catch(RepositoryException re){
      if(mServer.isLoggingDebug()){
        mServer.logDebug("Error occurred while checking for deployment system status",re);
      }
    }
    return false;
  }
  /**
   * Writes nothing; see the note on the class.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
  }
  /**
   * Reads nothing, to match writeExternal.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
  }
  
}
