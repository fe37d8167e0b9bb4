package atg.epub.search.indexing;

import atg.adapter.gsa.Utils;
import atg.adapter.version.RepositoryVersionContainer;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.search.SearchAdminException;
import atg.search.core.RemoteSynchronizationInvokerService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This listener reacts to ContentAdministration deployment state changes. It toggles change event
 * recording on the relevant IndexingOutputConfig components and tracks early-triggered switch
 * deployments. It reports the affected IOC paths to the remote synchronization invokers and
 * submits indexing jobs through them.
 */
public class IndexingDeploymentListener
  extends GenericService
  implements DeploymentEventListener, PostStartupAction
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/search/indexing/IndexingDeploymentListener.java#4 $$Change: 1179550 $";

  private String[] mIndexingOutputConfigs;
  /**
   * This holds the resolved form of mIndexingOutputConfigs plus the IOCs exported by the invokers.
   * Null means it has not been built yet.
   */
  private GenericRMIService[] mIndexingOutputConfigComponents;
  
  /**
   * A queue of deployments for which indexing may have been triggered early.
   * <br><br><b>NOTE</b>: Entries are not removed when they are triggered, they
   * remain in the queue so we can identify which deployments have had indexing
   * triggered at which point in the CA deployment timeline. Entries are
   * removed again when the deployment completes. The oldest entries are also
   * removed when the queue reaches its configured maximum size.
   */
  private LinkedList<EarlyTriggeredDeployment> mEarlyTriggeredDeployments =
    new LinkedList<EarlyTriggeredDeployment>();
  
  private GenericRMIService mRemoteSynchronizationInvokerService;
  
  /**
   * When set, this takes precedence over the deprecated single service.
   */
  private RemoteSynchronizationInvokerService[] mRemoteSynchronizationInvokerServices;
  
  private boolean mTriggerOnSwitch = true;
  
  private boolean mDisableChangeEventRecording = true;
  
  private DeploymentServer mDeploymentServer;
  
  /**
   * The maximum number of entries in the mEarlyTriggeredDeployments list. Once
   * the list size reaches this value, the oldest entries are removed before a
   * new one is added.
   */
  private int mMaxEarlyTriggeredDeployments = 30;


  /** The IOC paths affected by each deployment, keyed by CA deployment ID.
   * The union of all values is sent to the synchronization invokers whenever
   * the map changes. */
  private final Map<String, Set<String>> mAffectedIOCPaths =
    new HashMap<String, Set<String>>();

  
  /**
   * A convenience API method that identifies those IOC components configured
   * with a blank <code>targetName</code> property.
   * @return the IOC components that cannot be early triggered.
   */
  public Set<GenericRMIService> getNonEarlyTriggerableIOCs() {
    Set<GenericRMIService> res = new HashSet<GenericRMIService>();
    // Reading the components may trigger their one-time resolution.
    for (GenericRMIService ioc : this.getIndexingOutputConfigComponents()) {
      if (!this.isIocEarlyTriggerable(ioc)) {
        res.add(ioc);
      }
    }
    return res;
  }
  
  
  // set / get methods
  //---------------------------------------------------------------------------

  /**
   * @param pMax Sets the maximum number of entries allowed to accumulate in the
   *        <code>earlyTriggeredDeployments</code> bookkeeping queue. Values
   *        below <code>3</code> are raised to <code>3</code>.
   */
  public void setMaxEarlyTriggeredDeployments(int pMax) {mMaxEarlyTriggeredDeployments = Math.max(pMax, 3);}

  /**
   * Returns the maximum number of entries allowed to accumulate in the
   * <code>earlyTriggeredDeployments</code> bookkeeping queue. Defaults to
   * <code>30</code>. Minimum allowed setting is <code>3</code>.
   */
  public int getMaxEarlyTriggeredDeployments() {return mMaxEarlyTriggeredDeployments;}


  /**
   * Sets the DeploymentServer used to find Target instances, which map the
   * versioned repositories of this ContentAdministration environment to their
   * deployment destination repositories.
   *
   * @param pDeploymentServer a DeploymentServer from which deployment Target
   *        instances are resolved.
   */
  public void setDeploymentServer(
    DeploymentServer pDeploymentServer)
  {
    mDeploymentServer = pDeploymentServer;
  }


  /**
   * @return the DeploymentServer configured for this IndexingDeploymentListener.
   * @see #setDeploymentServer
   */
  public DeploymentServer getDeploymentServer()
  {
    return mDeploymentServer;
  }

  
  /**
   * Sets a flag that when true lets ContentAdministration deployment events
   * toggle the <code>recordChangeEvents</code> property of the incremental
   * loaders of the relevant IndexingOutputConfig components. When false, those
   * properties are left untouched. Defaults to <code>true</code>.
   * @param pDisable <code>true</code> to let deployments toggle change event
   *        recording.
   */
  public void setDisableChangeEventRecording(boolean pDisable) {mDisableChangeEventRecording = pDisable;}

  /**
   * Returns a flag that when true lets ContentAdministration deployment events
   * toggle the <code>recordChangeEvents</code> property of the incremental
   * loaders of the relevant IndexingOutputConfig components.
   * Defaults to <code>true</code>.
   * @return <code>true</code> if IOC <code>recordChangeEvents</code> property
   * values may be changed by content admin deployments.
   */
  public boolean isDisableChangeEventRecording() {return mDisableChangeEventRecording;}

  
  /**
   * Sets a flag that indicates if indexing should be triggered early during a
   * ContentAdministration switch deployment, before activation of that
   * deployment. Defaults to <code>true</code>.
   * @param pTriggerOnSwitch a <code>true</code> value means that switch
   * deployments automatically trigger indexing when they reach the apply
   * complete state. A <code>false</code> value means that indexing is not
   * triggered until after activation completes.
   */
  public void setTriggerOnSwitch(boolean pTriggerOnSwitch) {mTriggerOnSwitch = pTriggerOnSwitch;}

  /**
   * Returns a flag that indicates if indexing should be triggered early during
   * a ContentAdministration switch deployment, before activation of that
   * deployment. Defaults to <code>true</code>.
   * @return a <code>true</code> value means that switch
   * deployments automatically trigger indexing when they reach the apply
   * complete state. A <code>false</code> value means that indexing is not
   * triggered until after activation completes.
   */
  public boolean isTriggerOnSwitch() {return mTriggerOnSwitch;}

  
  /**
   * The queue of deployments for which indexing may be triggered early.
   * <b>NOTE</b>: Entries are not removed when they are triggered, they remain
   * in the queue so we can identify which deployments have had indexing
   * triggered at which point in the CA deployment timeline.
   * Entries are removed again when the deployment completes, or when the queue
   * reaches its maximum size.
   * @return the <code>earlyTriggeredDeployments</code> list of
   * <code>EarlyTriggeredDeployment</code> entries.
   */
  public LinkedList<EarlyTriggeredDeployment> getEarlyTriggeredDeployments()
  {
    return mEarlyTriggeredDeployments;
  }
  
  
  /**
   * Returns an entry from the <code>earlyTriggeredDeployments</code> identified
   * by the deployment ID argument.
   * @param pID the deployment ID of the EarlyTriggeredDeployment sought.
   * @return the first entry found with the deployment ID; or <code>null</code>
   * when the deployment ID does not yield a match.
   */
  public EarlyTriggeredDeployment getEarlyTriggeredDeployment(String pID) {
    // A probe entry carrying only the ID is used, so matching depends on the equality
    // EarlyTriggeredDeployment defines over that ID. Only the first match is returned.
    int index = this.getEarlyTriggeredDeployments().indexOf(
      new EarlyTriggeredDeployment(pID));
    if (index != -1) {
      return this.getEarlyTriggeredDeployments().get(index);
    }
    return null;
  }

  /**
   * Sets the component configured for RMI based invocation of a remote
   * SynchronizationInvoker instance. This property is <b>deprecated</b>, set
   * the <code>remoteSynchronizationInvokerServices</code> instead.
   *
   * @param pService a remoteSynchronizationInvokerService component reference.
   * @deprecated Set the <code>remoteSynchronizationInvokerServices</code>
   * property instead, the <code>remoteSynchronizationInvokerService</code> property
   * is ignored when <code>remoteSynchronizationInvokerServices</code> are set.
   */
  @Deprecated
  public void setRemoteSynchronizationInvokerService(
    GenericRMIService pService)
  {
    this.vlogWarning(
      "Property \"{0}\" is deprecated, use \"{1}\" instead. If both"
      + " properties are set, the \"{1}\" is used",
      "remoteSynchronizationInvokerService",
      "remoteSynchronizationInvokerServices");
    mRemoteSynchronizationInvokerService = pService;
  }


  /**
   * @return the RemoteSynchronizationInvokerService component instance configured
   * for this IndexingDeploymentListener.
   */
  @Deprecated
  public GenericRMIService getRemoteSynchronizationInvokerService()
  {
    return mRemoteSynchronizationInvokerService;
  }

  
  /**
   * Returns a handle to the configured RemoteSynchronizationInvokerService(s)
   * for the CA deployment targets through which Search indexing commands are
   * sent.
   * For backwards compatibility, the service referenced by the deprecated
   * <code>remoteSynchronizationInvokerService</code> property is returned
   * as a single element array if the
   * <code>remoteSynchronizationInvokerServices</code> has not been set.
   * @return the RemoteSynchronizationInvokerService instances associated with
   * the CA targets for which indexing is triggered; or <code>null</code>
   * when none are configured.
   */
  public RemoteSynchronizationInvokerService[] getRemoteSynchronizationInvokerServices()
  {
    if (mRemoteSynchronizationInvokerServices == null) {
      // The array is built from the deprecated property on first use and then cached. A later call
      // to the deprecated setter no longer changes what is returned. If the single service is not
      // a RemoteSynchronizationInvokerService, nothing is cached and null is returned each time.
      if ((Object) mRemoteSynchronizationInvokerService instanceof RemoteSynchronizationInvokerService) {
        mRemoteSynchronizationInvokerServices =
          new RemoteSynchronizationInvokerService[] {
            (RemoteSynchronizationInvokerService) (Object) mRemoteSynchronizationInvokerService
        };
      }
    }
    return mRemoteSynchronizationInvokerServices;
  }

  
  /**
   * Sets the RemoteSynchronizationInvokerService component instances corresponding
   * to the CA deployment targets for which indexing is to be triggered.
   * @param pRemoteSynchronizationInvokerServices the services to use.
   */
  public void setRemoteSynchronizationInvokerServices(
    RemoteSynchronizationInvokerService[] pRemoteSynchronizationInvokerServices)
  {
    mRemoteSynchronizationInvokerServices =
      pRemoteSynchronizationInvokerServices;
  }

  /**
   * Sets the full paths of the IndexingOutputConfig (Ioc) components that
   * configure indexing and are to be triggered by ContentAdministration
   * deployments. The resolved components are reset and resolved again on
   * next use.
   * @param pConfigs an array of IndexingOutputConfig component paths.
   */
  public void setIndexingOutputConfigs(
    String[] pConfigs)
  {
    mIndexingOutputConfigs = pConfigs;
    // Clearing the resolved components forces a rebuild from the new paths on next access.
    setIndexingOutputConfigComponents(null);
  }

  /**
   * @return the paths of the configured IndexingOutputConfig components
   * that are to be triggered when the system is indexed during deployments.
   */
  public String[] getIndexingOutputConfigs()
  {
    return mIndexingOutputConfigs;
  }


  /**
   * @param pConfigs an array of IndexingOutputConfig components being configured for
   * indexing triggered by deployments.
   */
  public void setIndexingOutputConfigComponents(
    GenericRMIService[] pConfigs)
  {
    mIndexingOutputConfigComponents = pConfigs;
  }

  /**
  * The set of IndexingOutputConfig components being configured for indexing
  * triggered by deployments.
  * Defaults to the Ioc configured with the "indexingOutputConfigs" property
  * plus any exported from the SynchronizationInvokerProxy for a configured
  * RemoteSynchronization service.
  * @return an array of IndexingOutputConfig components that should be triggered by ContentAdministration
  * deployment messages, containing all configured components plus component references
  * extracted from the remote search installations.
  */
  public GenericRMIService[] getIndexingOutputConfigComponents()
  {
    // The first access resolves and caches the components. The init method is synchronized, so
    // concurrent callers build the array only once.
    initIndexingOutputConfigComponents();
    return mIndexingOutputConfigComponents;
  }


  /**
   * Invoked for each ContentAdministration deployment state change. Dispatches
   * the relevant states to the handlers below; for the other listed states
   * the IOC paths recorded for the deployment are dropped and the
   * synchronization invokers are notified.
   * @param pEvent a non-null DeploymentEvent describing the state change.
   */
  @Override
  public void deploymentEvent(
    DeploymentEvent pEvent)
  {
    if (this.isLoggingDebug()) {
      this.logDebug("deploymentEvent() pEvent = " + pEvent);
    }
    // States not listed below are ignored.
    switch (pEvent.getNewState()) {
    case DeploymentEvent.DONE_CREATE:
      this.beginSynchronization(pEvent);
      return;
    case DeploymentEvent.DONE_APPLY:
      this.handleDoneApply(pEvent);
      return;
    case DeploymentEvent.DONE_ACTIVATE:
      this.handleDoneActivate(pEvent);
      return;
    case DeploymentEvent.DEPLOYMENT_COMPLETE:
      this.deploymentComplete(pEvent);
      return;
    case DeploymentEvent.ERROR:
    case DeploymentEvent.ERROR_LOCK:
    case DeploymentEvent.ERROR_PREPARE:
    case DeploymentEvent.ERROR_CREATE:
    case DeploymentEvent.ERROR_INSTALL:
    case DeploymentEvent.ERROR_LOAD:
    case DeploymentEvent.ERROR_APPLY:
    case DeploymentEvent.ERROR_APPLY_COMMITTED:
    case DeploymentEvent.ERROR_ACTIVATE:
    case DeploymentEvent.DONE_STOP:
    case DeploymentEvent.ERROR_STOP:
      // forget the IOC paths recorded for this deployment and notify the invokers
      this.onCADeploymentChangesForIndexingPurpose(pEvent.getDeploymentID(), null);
      return;
    default:
      return;
    }
  }


  @Override
  public void doStartService()
    throws ServiceException
  {
    // setting the deprecated property again logs its deprecation warning
    if (this.getRemoteSynchronizationInvokerService() != null
        && this.isLoggingWarning())
    {
      this.setRemoteSynchronizationInvokerService(
        this.getRemoteSynchronizationInvokerService());
    }
  }


  /**
   * Returns a Set of full component paths for the provided Set of IOC components.
   * @param pOutputConfigs the IOC components.
   * @return a Set of IOC absolute namespace path names.
   */
  public Set<String> getIndexingOutputConfigPaths(Set<GenericRMIService> pOutputConfigs) {
    HashSet<String> result = new HashSet<String>();
    // IOCs with the same absolute name collapse to one path.
    for (GenericRMIService ioc : pOutputConfigs) {
      result.add(ioc.getAbsoluteName());
    }
    return result;
  }


  @Override
  public void performAction()
  {
    // resolve the IOC components at startup rather than on the first
    // deployment message.
    this.initIndexingOutputConfigComponents();
  }


  /**
   * Constructs the complete Set of IndexingOutputConfig components targeted for
   * indexing due to deploymentListener config (i.e. indexingOutputConfigs) AND
   * registered from all the remote SynchronizationInvoker proxy(ies).
   */
  private synchronized void initIndexingOutputConfigComponents()
  {
    // The components are resolved only once. A null field means "not yet built", but an empty
    // array is cached like any other result. Invoker proxies that fail now (null elements)
    // contribute no paths until setIndexingOutputConfigs or
    // setIndexingOutputConfigComponents(null) clears the cache.
    if (mIndexingOutputConfigComponents == null) {
      // consolidate the pathnames of all relevant IndexingOutputConfigs components
      // targeted for indexing.
      Set<String> iocPaths = new HashSet<String>();
      if (this.getIndexingOutputConfigs() != null) {
        // Paths go into a HashSet, so duplicates between local and remote configuration collapse.
        // The order of the resolved array does not follow configuration order.
        iocPaths.addAll(Arrays.asList(this.getIndexingOutputConfigs()));
      }
      SynchronizationInvokerProxy[] siArray = this.getSynchronizationInvokers();
      for (int i = 0; i < siArray.length; i++) {
        SynchronizationInvokerProxy si = siArray[i];
        if (si != null) {
          Object externalIOCs = si.getIndexingOutputConfigPaths();
          if (externalIOCs != null) {
            // The invoker must return a Set of path Strings. Any other type fails this cast.
            iocPaths.addAll((Set<String>) externalIOCs);
          }
        }
      }

      // resolve each path; unresolvable paths are logged and skipped
      LinkedList<GenericRMIService> resolvedIocs = new LinkedList<GenericRMIService>();
      for (String iocPath : iocPaths) {
        Object obj = this.resolveName(iocPath);
        if (this.isLoggingDebug()) {
          this.logDebug("IndexingOutputConfig: " + iocPath + " is: " + obj);
        }
        if (obj != null) {
          // Every resolved component must be a GenericRMIService, or this cast fails.
          resolvedIocs.add((GenericRMIService) obj);
        }
        else {
          this.vlogError("Unable to resolve configured IndexingOutputConfig: {0}", iocPath);
        }
      }

      this.setIndexingOutputConfigComponents(resolvedIocs
        .toArray(new GenericRMIService[resolvedIocs.size()]));
    }
  }


  /**
   * Adds a new entry to the EarlyTriggeredDeployments queue unless there is
   * already one present for the provided deployment ID.
   * @param pEvent the deployment event that was triggered due to switch deployment
   * from the ContentAdministration system.
   */
  protected void addEarlyTriggeredDeployment(DeploymentEvent pEvent) {
    // when the max size is reached, the queue must poll elements until
    // there is room to add the argument.
    while (this.getEarlyTriggeredDeployments().size()
        >= this.getMaxEarlyTriggeredDeployments())
    {
      EarlyTriggeredDeployment etd =
        this.getEarlyTriggeredDeployments().poll();
      this.vlogWarning("EarlyTriggeredDeployments size exceeded,"
        + " removing {0}", etd);
    }

    EarlyTriggeredDeployment etd = this.getEarlyTriggeredDeployment(
      pEvent.getDeploymentID());
    if (etd == null) {
      // This check keeps at most one entry per deployment ID. New entries go to the tail and poll
      // removes from the head, so the oldest entries are evicted first.
      this.getEarlyTriggeredDeployments().add(
        new EarlyTriggeredDeployment(pEvent.getDeploymentID()));
    }
  }

  
  /**
   * Attempts to determine which actual runtime repository corresponds to the
   * provided versioned repository path, by consulting the Deployment Server
   * target for the provided deployment target. If a target cannot be found
   * using the provided name an error is logged and <code>null</code> is
   * returned. If the Target is found but cannot identify a runtime destination
   * repository for the provided versioned repository, an error is logged and
   * <code>null</code> is returned.
   * @param pTargetName the name of a Target on the Deployment Server.
   * @param pRepositoryPath the pathname of a versioned repository (path in CA
   * server).
   * @return the pathname of the corresponding runtime repository
   * when such a match is found. <code>null</code> is also returned if the
   * destination repository is not a GenericService that can derive its own
   * pathname via the <code>getAbsoluteName</code> method.
   */
  protected String findTargetRepositoryPath(
    String pTargetName, String pRepositoryPath)
  {
    String result = null;
    // deploymentServer must be set before any deployment event arrives, because there is no null
    // check here.
    Target target = this.getDeploymentServer().getTargetByName(pTargetName);
    if (target != null) {
      RepositoryVersionContainer rv =
        (RepositoryVersionContainer) Nucleus
        .getGlobalNucleus().resolveName(pRepositoryPath);
      Repository repository = target.getDestinationRepository(rv);
      // deployed repositories are expected to derive from GenericService.
      if (repository instanceof GenericService) {
        result = ((GenericService) repository).getAbsoluteName();
        if (this.isLoggingDebug()) {
          this.logDebug("For deployment target: " + pTargetName
            + ", versioned repository: " + pRepositoryPath
            + " maps to deployment target repository: " + result);
        }
      }
      else if (this.isLoggingError()) {
        this.logError("Unable to determine "
          + "target repository path for source: "
          + pRepositoryPath);
      }
    }
    else if (this.isLoggingError()) {
      this.logError("No DeploymentServer Target found for target name: "
        + pTargetName);
    }
    return result;
  }


  /**
   * Attempts to resolve the <code>outputItemSpecifier.repositoryPath</code>
   * property of the provided IOC component.
   * @param pIndexingOutputConfig the IOC component with the property.
   * @return the <code>repositoryPath</code> property if set, <code>null</code>
   * otherwise.
   */
  @SuppressWarnings("rawtypes")
  protected String getIOCRepositoryPath(
    GenericRMIService pIndexingOutputConfig)
  {
    // A nested bean path is used. The value is null when the IOC has no outputItemSpecifier or the
    // lookup fails.
    String repositoryPath = (String) this.loggingGetPropertyValue(
      pIndexingOutputConfig, "outputItemSpecifier.repositoryPath");
    if (this.isLoggingDebug()) {
      this.logDebug("getIOCRepositoryPath() using configured repository path: "
        + repositoryPath);
    }
    return repositoryPath;
  }
  
  
  /**
  * Returns <code>true</code> if the indexingOutputConfig instance is consuming
  * the provided repository whose item descriptor names are in the
  * provided set
  * @param pSourcePath the pathname of a versioned repository (the source from which the
  * deployment information originated).
  * @param pRepositoryPath the pathname of a runtime repository, usually the
  * target of the provided source repository deployment.
  * @param pItemDescriptorNames a set of String objects; when <code>null</code>
  * the IOC is not relevant.
  * @param pIndexingOutputConfig an IOC component.
  * @return <code>true</code> if one of the IOC's contributing item descriptors
  * shares its repository with, and is a supertype of, a deployed or source item
  * descriptor of one of the provided names.
  */
  @SuppressWarnings("unchecked")
  protected boolean isIOCRelevant(
    String pSourcePath, String pRepositoryPath,
    Set pItemDescriptorNames,
    GenericRMIService pIndexingOutputConfig)
  {
    Repository sourceRepository = (Repository) this.resolveName(pSourcePath);
    Repository deployedRepository = (Repository) this.resolveName(pRepositoryPath);

    if (this.isLoggingDebug()) {
      this.logDebug("Testing IOC: " + this.loggingGetPropertyValue(pIndexingOutputConfig, "absoluteName"));
      this.logDebug("  source repository path: " + pSourcePath);
      this.logDebug("  deployed repository path: " + pRepositoryPath);
      this.logDebug("  deployed repository = " + deployedRepository);
      this.logDebug("  IOC repository: " + this.getIOCRepositoryPath(pIndexingOutputConfig));
      this.logDebug("  item descriptors: " + pItemDescriptorNames);
    }
    if (pItemDescriptorNames != null) {
      Set itemDescriptorSet = (Set) this.loggingGetPropertyValue(pIndexingOutputConfig,
        "contributingItemDescriptors");
      // ii: IOC's item descriptors
      for (Iterator ii = itemDescriptorSet.iterator(); ii.hasNext();) {
        RepositoryItemDescriptor iocItemDescriptor = (RepositoryItemDescriptor) ii.next();
        if (this.isLoggingDebug()) {
          this.logDebug("testing IOC itemDescriptor: " + iocItemDescriptor);
        }
        // yy: deployment item descriptors
        for (Iterator yy = pItemDescriptorNames.iterator(); yy.hasNext();) {
          String deploymentItemDescriptorName = (String) yy.next();
          try {
            RepositoryItemDescriptor deploymentItemDescriptor = deployedRepository
              .getItemDescriptor(deploymentItemDescriptorName);
            if (deploymentItemDescriptor == null) {
              this.vlogWarning(
                "Item descriptor \"{0}\" not found in repository \"{1}\", repository"
                + " path \"{2}\"",
                deploymentItemDescriptorName,
                deployedRepository, pRepositoryPath);
              // A name unknown to the deployed repository is skipped without trying the source
              // repository.
              continue;
            }
            // Condition 1: the deployed item descriptor belongs to the IOC's
            // repository.
            if (deploymentItemDescriptor.getRepository() == iocItemDescriptor.getRepository()) {
              // The first argument is the deployed descriptor and the second the IOC's. A deployed
              // subtype matches an IOC supertype, never the reverse.
              if (RepositoryUtils.isTypeOfItemDesc(deploymentItemDescriptor,
                iocItemDescriptor))
              {
                if (this.isLoggingDebug()) {
                  this.logDebug("IOC item descriptor: " + iocItemDescriptor
                    + " matches deployed item descriptor: "
                    + deploymentItemDescriptor);
                }
                return true;
              }
              // If the repository matched but the type did not, the source repository is not
              // consulted for this name.
              continue;
            }
            // Condition 2: the deployed repository differs from the IOC's
            // repository (e.g. a versioned repository and its destination),
            // so test the source repository's item descriptor of the same name.
            RepositoryItemDescriptor sourceItemDescriptor = sourceRepository
              .getItemDescriptor(deploymentItemDescriptorName);
            if (sourceItemDescriptor != null) {
              if (sourceItemDescriptor.getRepository() == iocItemDescriptor.getRepository()) {
                if (RepositoryUtils.isTypeOfItemDesc(sourceItemDescriptor,
                  iocItemDescriptor))
                {
                  if (this.isLoggingDebug()) {
                    this.logDebug("IOC item descriptor: " + iocItemDescriptor
                      + " matches deployed item descriptor: "
                      + sourceItemDescriptor);
                  }
                  return true;
                }
              }
            }
          }
          catch (RepositoryException re) {
            this.logError("Unable to get item descriptor: "
              + deploymentItemDescriptorName + ", from repository: "
              + pRepositoryPath);
          }
        }
      }
    }
    // This is also reached when pItemDescriptorNames is null.
    return false;
  }


  /**
   * Returns all configured IOCs <i>relevant</i> to a deployment event.
   * For each affected versioned repository of the event that maps to a
   * destination repository of the event's target, an IOC is relevant when
   * <code>isIOCRelevant</code> accepts it for the affected item types of
   * that repository.
   * @param pEvent a DeploymentEvent containing information that identifies the
   * targets and repositories contained in/affected-by a CA deployment.
   * @return a non-null Set (possibly empty) of relevant IOC components.
   */
  protected Set<GenericRMIService> getIndexingOutputConfigsForDeployment(
    DeploymentEvent pEvent)
  {
    Set<GenericRMIService> result = new HashSet<GenericRMIService>();
    
    if (pEvent.getAffectedRepositories() != null) {
      for (Iterator ii = pEvent.getAffectedRepositories().iterator(); ii.hasNext();) {
        String sourcePath = (String) ii.next();
        // One relevant repository is enough to add an IOC, and the result set removes repeats
        // across repositories.
        for (GenericRMIService ioc : this.getIndexingOutputConfigComponents()) {
          String targetPath = this.findTargetRepositoryPath(
            pEvent.getTarget(), sourcePath);
          if (!StringUtils.isEmpty(targetPath)) {
            // A missing entry gives null, and isIOCRelevant then returns false for this
            // repository.
            Set itemDescs =
              (Set) pEvent.getAffectedItemTypes().get(
                this.getAffectedItemTypesKey(sourcePath));
            if (this.isIOCRelevant(sourcePath,
                    targetPath, itemDescs, ioc))
            {
              if (this.isLoggingDebug()) {
                this.logDebug("IOC: " + ioc.getAbsoluteName() + " is relevant to repository: "
                  + sourcePath + " and item descriptors: " + itemDescs);
              }
              result.add(ioc);
            }
          }
          else if (this.isLoggingDebug()) {
            this.logDebug("No target repository path found for versioned repository: " +
              pEvent.getTarget());
          }
        }
      }
    }
    return result;
  }


  /**
   * Extracts the item descriptor names from the provided string argument.
   * @param pNames value of the related repository ioc property (associated with
   * the target of a versioned repository path).
   * @return the set of item descriptor names split by a comma; an empty set
   * for "*"; <code>null</code> when the argument is empty.
   */
  protected Set<String> getAncillaryItemDescriptorNames(String pNames)
  {
    // This stays null when pNames is empty, and also when splitting yields no elements.
    Set<String> result = null;

    if (!StringUtils.isEmpty(pNames)) {
      // the special value = '*' implies all names
      if ("*".equals(pNames.trim())) {
        // An empty set means "all item descriptors" and null means "none". Callers must tell the
        // two apart.
        result = new HashSet<String>();
      }
      else {
        // Names are not trimmed, so "a, b" yields {"a", " b"} and " b" never matches "b".
        // String.split drops trailing empty strings, so "a,," gives {"a"} and "," gives no names
        // at all, leaving result null.
        for (String name : pNames.split(",")) {
          if (result == null) {
            result = new HashSet<String>();
          }
          result.add(name);
        }
      }
    }
    return result;
  }


  /**
   * Multi-Source Support:
   * This method identifies IOC components whose synchronized repositories
   * include the destination repository of a deployed versioned repository,
   * and whose configured item descriptor names match the affected item types.
   * @param pTargetName the name of a Target on the deployment server being
   * deployed from.
   * @param pAffectedRepositories a Set of versioned repository's being
   * modified.
   * @param pAffectedItemTypes the affected item descriptor names, keyed by
   * repository path.
   * @return a Set of IOC components that are targeted for indexing as
   * ancillary/dependent IOCs.
   * @see #findTargetRepositoryPath(String, String)
   */
  @SuppressWarnings("unchecked")
  protected Set<GenericRMIService> getIOCsWithAffectedAncillaryRepositories(String pTargetName,
      Set<String> pAffectedRepositories, Map<String, Set<String>> pAffectedItemTypes) {
    Set<GenericRMIService> result = new HashSet<GenericRMIService>();
    
    // without affected item types no IOC can match, return the empty set.
    if (pAffectedItemTypes != null) {
      for (String verRepositoryPath : pAffectedRepositories) {
        String targetRepository = this.findTargetRepositoryPath(pTargetName, verRepositoryPath);
        if (this.isLoggingDebug()) {
          this.logDebug("testing versioned repository: \"" + verRepositoryPath
            + "\", and target repository: \"" + targetRepository + "\"");
        }
        // A blank or null target path skips the repository. findTargetRepositoryPath has already
        // logged why.
        if (!StringUtils.isBlank(targetRepository)) {
          for (GenericRMIService ioc : this.getIndexingOutputConfigComponents()) {
            Map ari = (Map) this.loggingGetPropertyValue(ioc, "synchronizedRepositories");
            if (ari != null) {
              for (Iterator ii = ari.entrySet().iterator(); ii.hasNext();) {
                Map.Entry me = (Map.Entry) ii.next();
                String iocRepositoryPath = (String) me.getKey();
                // Plain string equality is used, so the map keys must use the same absolute path
                // form that findTargetRepositoryPath returns.
                if (targetRepository.equals(iocRepositoryPath)) {
                  if (this.isLoggingDebug()) {
                    this.logDebug("IOC: " + ioc.getAbsoluteName()
                      + ", has repository: \"" + iocRepositoryPath
                      + "\" which is the destination repository for the CA target: \""
                      + pTargetName + "\", of versioned repository: \""
                      + verRepositoryPath + "\"");
                  }
                  Set<String> deploymentItemDescriptorNames =
                    pAffectedItemTypes.get(this.getAffectedItemTypesKey(verRepositoryPath));
                  // NOTE: if the deployment indicates no affected item types
                  // for the repository being tested, then we don't include
                  // the IOC.
                  if (deploymentItemDescriptorNames != null
                      && deploymentItemDescriptorNames.size() > 0)
                  {
                    Set<String> aidn = this.getAncillaryItemDescriptorNames((String) me.getValue());
                    if (aidn != null) {
                      // an empty set means the repository accepts all item
                      // descriptors, so the IOC is added without checking types.
                      if (aidn.isEmpty()) {
                        if (this.isLoggingDebug()) {
                          this.logDebug("Adding IOC: " + ioc.getAbsoluteName()
                            + " because repository: \"" + iocRepositoryPath
                            + "\" specifies all item descriptors");
                        }
                        result.add(ioc);
                        // next repository entry
                        continue;
                      }
                      // include the IOC when any of the configured item
                      // descriptors match.
                      for (String idn : aidn) {
                        if (deploymentItemDescriptorNames.contains(idn)) {
                          if (this.isLoggingDebug()) {
                            this.logDebug("Adding IOC: " + ioc.getAbsoluteName()
                              + " because repository: \"" + iocRepositoryPath
                              + "\" specifies matching item descriptor: \"" + idn
                              + "\"");
                          }
                          result.add(ioc);
                          // one match is enough, go on with the next repository entry
                          break;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  
  /**
   * Sets the <code>recordChangeEvents</code> property of the incremental
   * loader of each provided IOC. Does nothing unless
   * <code>disableChangeEventRecording</code> is <code>true</code>.
   * @param pRecord If <code>true</code> enables change event recording for
   * incremental indexing, otherwise change events are <i>NOT</i> recorded.
   * @param pIOCs the IOC components whose <code>recordChangeEvents</code>
   * flag may be toggled.
   */
  protected void setChangeEventRecording(boolean pRecord, Set<GenericRMIService> pIOCs) {
    // The flag is named "disable", but a true value means recording may be toggled, and false
    // leaves the loaders untouched.
    if (!this.isDisableChangeEventRecording()) {
      return;
    }
    for (GenericRMIService ioc : pIOCs) {
      GenericService loader = (GenericService) this.loggingGetPropertyValue(ioc, "incrementalLoader");
      if (loader != null) {
        if (this.isLoggingDebug()) {
          this.logDebug("" + ((pRecord) ? "Enabling" : "Disabling")
            + " recording of incremental change events for IOC: "
            + ioc.getAbsoluteName());
        }
        // pRecord is autoboxed to a Boolean for the bean setter.
        this.loggingSetPropertyValue(loader, "recordChangeEvents", pRecord);
      }
    }
  }


  /**
   * A helper method invoked when this listener receives the begin synchronize
   * deployment state update. Sets the change event recording of the relevant
   * IOCs according to the deployment type and records their paths for the
   * deployment.
   * @param pEvent the current DeploymentEvent.
   */
  protected void beginSynchronization(DeploymentEvent pEvent) {
    if (this.isLoggingDebug()) {
      this.logDebug("beginSynchronization() pEvent = " + pEvent);
    }
    // change events are recorded for every deployment type except type 1.
    Set<GenericRMIService> iocs = this.getIndexingOutputConfigsForDeployment(pEvent);
    // Recording is disabled only for deployment type 1. Every other type, including 2, enables it.
    boolean record = 1 != pEvent.getDeploymentType();
    this.setChangeEventRecording(record, iocs);

    // reflects only IOCs knowingly involved in the deployment.
    if (iocs != null && !iocs.isEmpty()) {
      Set<String> iocPaths = new HashSet<String>(iocs.size());
      for (GenericRMIService ioc : iocs) {
        iocPaths.add(ioc.getAbsoluteName());
      }
      this.onCADeploymentChangesForIndexingPurpose(pEvent.getDeploymentID(), iocPaths);
    }
  }
  

  /**
   * @param pEvent the current deployment event having the done apply
   * state and associated with the Switch deployment we are "early triggering".
   */
  protected void handleDoneApply(DeploymentEvent pEvent) {
    if (this.isLoggingDebug()) {
      this.vlogDebug("handleDoneApply() pEvent = {0}", pEvent);
    }
    
    // Only the first apply of a switch deployment qualifies. All relevant IOCs must have a
    // targetName, and an empty IOC set passes that test.
    if (this.isTriggerOnSwitch() && pEvent.isSwitchFirstApply()) {
      Set<GenericRMIService> iocs = this.getIndexingOutputConfigsForDeployment(pEvent);
      if (this.areAllIocsEarlyTriggerable(iocs)) {
        this.addEarlyTriggeredDeployment(pEvent);
        // Recording stays off for the early-triggered IOCs until deploymentComplete turns it back
        // on.
        this.setChangeEventRecording(false, iocs);
      }
      else {
        this.vlogInfo("Not all IndexingOutputConfig components qualify for "
          + "early triggered indexing: {0}", iocs);
      }
    }
  }
  

  /**
   * Triggers indexing for early triggered switch deployments that have not
   * been indexed yet.
   * @param pEvent the current deployment event having the done activate
   * state and associated with any deployment (incremental or switch).
   */
  protected void handleDoneActivate(DeploymentEvent pEvent) {
    if (this.isLoggingDebug()) {
      this.vlogDebug("handleDoneActivate() pEvent = {0}", pEvent);
    }
    // If we have early triggered the deployment and not triggered indexing
    // yet perform the indexing now.
    if (this.isAwaitingTrigger(pEvent)) {
      this.initiateIndex(pEvent);
    }
  }
  

  /**
   * A helper method invoked when this listener receives the completed
   * deployment state update. Enables change event recording of the relevant
   * IOCs, triggers indexing unless it already ran for the deployment, and
   * removes the deployment's early trigger bookkeeping entry.
   * @param pEvent the current DeploymentEvent.
   */
  protected void deploymentComplete(DeploymentEvent pEvent) {
    if (this.isLoggingDebug()) {
      this.vlogDebug("deploymentComplete() pEvent = {0}", pEvent);
    }

    // Recording is re-enabled at completion whatever the deployment type, undoing both
    // beginSynchronization and handleDoneApply.
    this.setChangeEventRecording(true,
      this.getIndexingOutputConfigsForDeployment(pEvent));

    // An entry evicted from the bounded queue reads as not triggered here, so a switch deployment
    // that was early triggered is indexed a second time at completion. Keep
    // maxEarlyTriggeredDeployments above the number of deployments that can be in flight at once.
    if (!this.hasTriggerRun(pEvent)) {
      this.initiateIndex(pEvent);
    }
    // local bookkeeping (done)
    this.removeEarlyTriggeredDeploymentRecord(pEvent);
  }
  

  /**
   * Checks if indexing has yet to be triggered for an early triggered
   * deployment. Returns <code>true</code> if an entry exists in the
   * <code>getEarlyTriggeredDeployments</code> queue and its
   * <code>isTriggered</code> property is <code>false</code>.
   * @param pEvent the related CA deployment event.
   * @return <code>true</code> if indexing is still awaited for the provided
   * event; <code>false</code> otherwise.
   */
  protected boolean isAwaitingTrigger(DeploymentEvent pEvent) {
    EarlyTriggeredDeployment etd = this.getEarlyTriggeredDeployment(
      pEvent.getDeploymentID());
    return (etd != null && !etd.isTriggered());
  }
  

  /**
   * Checks if indexing has already been triggered for a deployment. Returns
   * <code>true</code> if an entry exists in the
   * <code>getEarlyTriggeredDeployments</code> queue with an
   * <code>isTriggered</code> property value of <code>true</code>.
   * @param pEvent the related CA deployment event.
   * @return <code>true</code> if indexing has been triggered for the provided
   * event; <code>false</code> otherwise.
   */
  protected boolean hasTriggerRun(DeploymentEvent pEvent) {
    EarlyTriggeredDeployment etd = this.getEarlyTriggeredDeployment(
      pEvent.getDeploymentID());
    if (etd == null) {
      return false;
    }
    return etd.isTriggered();
  }
  

  /**
   * Finds the bookkeeping entry in <code>getEarlyTriggeredDeployments</code>
   * for a deployment and sets its <code>isTriggered</code> property value to
   * <code>true</code> if and only if an entry exists for the deployment.
   * @param pEvent the related CA deployment event.
   */
  protected void markEarlyTriggeredDeploymentTriggered(DeploymentEvent pEvent) {
    EarlyTriggeredDeployment etd = this.getEarlyTriggeredDeployment(
      pEvent.getDeploymentID());
    if (etd != null && !etd.isTriggered()) {
      etd.setTriggered(true);
    }
    this.vlogDebug("markEarlyTriggeredDeploymentTriggered() {0}", etd);
  }
  

  /**
   * Removes the bookkeeping entry in <code>earlyTriggeredDeployments</code>
   * for a deployment.
   * @param pEvent the related CA deployment event.
   * @return <code>true</code> if a record was found and removed.
   */
  protected boolean removeEarlyTriggeredDeploymentRecord(DeploymentEvent pEvent) {
    EarlyTriggeredDeployment etd = new EarlyTriggeredDeployment(pEvent.getDeploymentID());
    // Removal matches on the ID given to the probe entry and removes only the first match.
    // addEarlyTriggeredDeployment keeps IDs unique.
    boolean removed = this.getEarlyTriggeredDeployments().remove(etd);
    this.vlogDebug("removeEarlyTriggeredDeploymentRecord() pEvent={0}, removed?={1}",
      pEvent, removed);
    return removed;
  }
  

  /**
   * Drops the IOC paths recorded for the deployment, marks the deployment as
   * triggered and submits the indexing jobs.
   * This method is invoked at two different stages in the deployment timeline,
   * namely done activate (early triggered switch deployments) and completed.
   * @param pEvent the current deployment event as part of a deployment.
   */
  protected void initiateIndex(DeploymentEvent pEvent) {
    if (this.isLoggingDebug()) {
      this.vlogDebug("initiateIndex() pEvent = {0}", pEvent);
    }
    // The invokers are told this deployment no longer holds IOC paths before its jobs are
    // submitted.
    this.onCADeploymentChangesForIndexingPurpose(pEvent.getDeploymentID(), null);

    // The entry is marked before the jobs are gathered and submitted. If submission throws,
    // deploymentComplete still sees the deployment as triggered and does not retry.
    this.markEarlyTriggeredDeploymentTriggered(pEvent);
    this.gatherIocInfoAndIndex(pEvent);
  }
  

  /**
   * API method for testing if an IOC component has been configured with the
   * pre requisites used for triggering indexing upon a switch deployment.
   * @param pIOC the IOC component to test
   * @return <code>true</code> iff the provided IOC component has a non blank
   * property value for <code>targetName</code>.
   */
  protected boolean isIocEarlyTriggerable(GenericRMIService pIOC) {
    // A missing property or a lookup error yields null, which counts as blank, so that IOC is not
    // early triggerable.
    return !StringUtils.isBlank((String)
      this.loggingGetPropertyValue(pIOC, "targetName"));
  }

  
  /**
   * @param pIOCs a set of IOC components to be tested to see if all components
   * have a non-blank <code>targetName</code> property.
   * @return <code>true</code> iff all <code>pIOCs</code> components have a
   * non-blank <code>targetName</code> property.
   */
  protected boolean areAllIocsEarlyTriggerable(Set<GenericRMIService> pIOCs) {
    // An empty set returns true.
    for (GenericRMIService ioc : pIOCs) {
      if (!this.isIocEarlyTriggerable(ioc)) {
        if (this.isLoggingDebug()) {
          this.vlogDebug("IOC: {0} has no target name property value, not "
            + "using early triggering", ioc);
        }
        return false;
      }
    }
    return true;
  }

  
  /**
   * Gathers information about IOC components need to be used for indexing a
   * given deployment event and submits the indexing jobs.
   * @param pEvent a deployment event that may logically require indexing.
   * @see #isIocEarlyTriggerable(atg.nucleus.GenericRMIService)
   */
  protected void gatherIocInfoAndIndex(DeploymentEvent pEvent) {
    // 1. IOCs relevant to the deployment
    Set<GenericRMIService> allIocs = this.getIndexingOutputConfigsForDeployment(pEvent);
    // 2. All components with enableIncrementalLoading == true
    Set<GenericRMIService> incrementalIocs = new HashSet<GenericRMIService>();
    for (GenericRMIService ioc : allIocs) {
      Boolean enableIncrementalLoading = (Boolean) this.loggingGetPropertyValue(
        ioc, "enableIncrementalLoading");
      // Boolean.TRUE.equals treats a null or missing property as false.
      if (Boolean.TRUE.equals(enableIncrementalLoading)) {
        incrementalIocs.add(ioc);
      }
    }
    // 3. Ancillary IOCs
    Set<GenericRMIService> ancillaryIOCs = this.getIOCsWithAffectedAncillaryRepositories(
       pEvent.getTarget(),
       pEvent.getAffectedRepositories(),
       pEvent.getAffectedItemTypes());

    // Only deployment type 2 is sent as "incremental". Every other type is sent as "bulk".
    indexThis(this.getTargetNameForSyncTaskDefinition(pEvent),
      (pEvent.getDeploymentType() == 2) ?
        "incremental" : "bulk",
      pEvent.getAffectedItemTypes(),
      this.getIndexingOutputConfigPaths(allIocs),
      this.getIndexingOutputConfigPaths(incrementalIocs),
      this.getIndexingOutputConfigPaths(ancillaryIOCs));
  }
  
  // Protected Methods
  //---------------------------------------------------------------------------

  /**
   * The method used to consult the <code>DeploymentEvent</code> to determine the
   * <em>contentAdministration</em> target name which will be used as the unique
   * identifier of the sync task that will be created by the search
   * indexing subsystem.
   * @param pEvent the related deployment event.
   * @return the target name of the deployment event.
   */
  protected String getTargetNameForSyncTaskDefinition(DeploymentEvent pEvent) {
    return pEvent.getTarget();
  }


  /**
   * @return an array of SynchronizationInvoker proxies obtained 
   * via the configured RemoteSynchronizationInvokerServices. A non-null
   * array is always returned but the individual array elements may be
   * <code>null</code> (indicating failure to create a proxy for a
   * RemoteSynchronizationInvokerService).
   */
  protected SynchronizationInvokerProxy[] getSynchronizationInvokers() {
    RemoteSynchronizationInvokerService[] rsisArray =
      this.getRemoteSynchronizationInvokerServices();
    if (rsisArray == null) {
      // An empty array, never null, so callers can loop without a null check.
      return new SynchronizationInvokerProxy[0];
    }
    SynchronizationInvokerProxy[] result =
      new SynchronizationInvokerProxy[rsisArray.length];
    for (int i = 0; i < rsisArray.length; i++) {
      RemoteSynchronizationInvokerService rsis = rsisArray[i];
      try {
        // A failed proxy leaves a null element. Every caller skips null elements.
        result[i] = this.proxySynchronizationInvoker(rsis);
      }
      catch (Exception ex) {
        this.vlogWarning("SynchronizationInvokerProxy was not instantiated: "
          + ex.getMessage());
      }
    }
    return result;
  }


  /**
   * API Method for creating a <code>SynchronizationInvokerProxy</code>.
   * Provided for better customization and testing of the RMI based
   * <code>remote<i>Synchronization</i>InvokerService</code> component.
   * @param pRsis the remote search synchronization invoker remote service
   * to be proxied. 
   * @return an invoker proxy.
   */
  protected SynchronizationInvokerProxy proxySynchronizationInvoker(
    RemoteSynchronizationInvokerService pRsis)
  {
    return new SynchronizationInvokerProxy(pRsis);
  }




  protected void indexThis(String pCATarget, String pIndexingType,
    Map<String, String> pAffectedItemTypes,
    Set<String> pBulkIndexingOutputConfigPaths,
    Set<String> pIncrementalIndexingOutputConfigPaths,
    Set<String> pAncillaryIndexingOutputConfigPaths)
  {
    SynchronizationInvokerProxy si;
    // When all three sets are empty, no invoker proxies are created and nothing is sent.
    if (pBulkIndexingOutputConfigPaths.size() == 0
        && pIncrementalIndexingOutputConfigPaths.size() == 0
        && pAncillaryIndexingOutputConfigPaths.size() == 0)
    {
      if (this.isLoggingDebug()) {
        this.logDebug("Nothing to index");
      }
      return;
    }
    
    if (this.isLoggingDebug()) {
      this.logDebug("Indexing repositories for IndexingOuputConfigs: "
        + pBulkIndexingOutputConfigPaths);
      this.logDebug("  Customizations only IndexingOuputConfigs: "
        + pAncillaryIndexingOutputConfigPaths);
    }

    // Every invoker receives the same sets. A SearchAdminException from one is logged and the rest
    // still run, but other exceptions propagate and skip the remaining invokers.
    SynchronizationInvokerProxy[] siArray = this.getSynchronizationInvokers();
    for (int i = 0; i < siArray.length; i++) {
      si = siArray[i];
      if (si != null) {
        try {
          si.executeIndexingJobsFor(
             pCATarget, pIndexingType,
             pAffectedItemTypes,
             pBulkIndexingOutputConfigPaths,
             pIncrementalIndexingOutputConfigPaths,
             pAncillaryIndexingOutputConfigPaths);
        }
        catch (SearchAdminException sae) {
          this.logError("error submitting job", sae);
        }
      }
    }
  }
  
  
  private String getAffectedItemTypesKey(String pSourceRepositoryPath) {
  
    Repository sourceRepo = (Repository) Nucleus
      .getGlobalNucleus().resolveName(pSourceRepositoryPath);
    // Affected item types are keyed by the absolute name of the unwrapped repository, not by the
    // path passed in. Lookups must go through this method.
    sourceRepo = Utils.unwrapSecuredRepository(sourceRepo);
    return ((GenericService) sourceRepo).getAbsoluteName();
  }
  

  /**
   * @param pObject an object whose public property will be retrieved using java
   *        beans introspection.
   * @param pPropertyName the name of a public java beans property. Property
   *        names may refer to nested properties using a dot notation. For
   *        example: <br>
   *        <code>sourceRepository.itemDescriptor</code> <br>
   *        corresponds to the <i>itemDescriptor</i> property of the
   *        <i>sourceRepository</i> property of the object provided.
   * @return the value of the property provided via property name (may be null).
   */
  @SuppressWarnings("rawtypes")
  Object loggingGetPropertyValue(Object pObject, String pPropertyName) {
    try {
      // On any failure the error is logged and null is returned. Callers cannot distinguish a
      // missing property from one whose value is null.
      return DynamicBeans.getSubPropertyValue(pObject, pPropertyName);
    }
    catch (PropertyNotFoundException pnfe) {
      this.logError("Unable to find property: " + pPropertyName
        + ", on object: " + pObject, pnfe);
    }
    catch (Exception ex) {
      this.logError("Error getting property: " + pPropertyName
        + ", from object: " + pObject, ex);
    }
    return null;
  }

  /**
   * @param pObject an object whose public property will be set using java
   *        beans introspection.
   * @param pPropertyName the name of a public java beans property. Property
   *        names may refer to nested properties using a dot notation. For
   *        example: <br>
   *        <code>sourceRepository.itemDescriptor</code> <br>
   *        corresponds to the <i>itemDescriptor</i> property of the
   *        <i>sourceRepository</i> property of the object provided.
   * @param pValue the new property value.
   */
  public void loggingSetPropertyValue(Object pObject, String pPropertyName, Object pValue) {
    try {
      // Failures are logged and not rethrown, so the caller continues without knowing whether the
      // value was set.
      DynamicBeans.setSubPropertyValue(pObject, pPropertyName, pValue);
    }
    catch (PropertyNotFoundException pnfe) {
      this.logError("Unable to find property: " + pPropertyName
        + ", on object: " + pObject, pnfe);
    }
    catch (Exception ex) {
      this.logError("Error setting property: " + pPropertyName
        + ", on object: " + pObject, ex);
    }
  }

  /**
   * @return the union of the IOC paths recorded for all deployments.
   */
  public Set<String> getAffectedIOCPaths() {
    Set<String> iocPaths = new HashSet<String>();

    // The union is copied under the lock, so callers may iterate the result without holding it.
    synchronized (mAffectedIOCPaths) {
      for (Set<String> paths : mAffectedIOCPaths.values()) {
        iocPaths.addAll(paths);
      }
    }
    return iocPaths;
  }

  /**
   * Clears the Map of IOC paths and notifies the synchronization invokers.
   * @see #getAffectedIOCPaths()
   */
  public void clearAffectedIOCPaths() {
    synchronized (mAffectedIOCPaths) {
      mAffectedIOCPaths.clear();
    }
    // Notification happens outside the lock, as in onCADeploymentChangesForIndexingPurpose.
    this.onCADeploymentChanges();
  }


  /**
   * Sends the current affected IOC paths to every available
   * synchronization invoker.
   * @see #getAffectedIOCPaths()
   */
  private void onCADeploymentChanges() {
    SynchronizationInvokerProxy[] siArray = this.getSynchronizationInvokers();
    for (int i = 0; i < siArray.length; i++) {
      SynchronizationInvokerProxy si = siArray[i];
      if (si != null) {
        // Each call builds a fresh snapshot, so with concurrent changes different invokers can
        // receive different sets.
        si.onCADeploymentChanges(this.getAffectedIOCPaths());
      }
    }
  }

  /**
   * Records the affected IOC paths for a deployment, or removes them when
   * <code>pAffectedIOCPaths</code> is <code>null</code>, then notifies the
   * synchronization invokers.
   * @see #onCADeploymentChanges()
   */
  private void onCADeploymentChangesForIndexingPurpose(String pDeploymentId, Set<String> pAffectedIOCPaths) {
    this.vlogDebug("onCADeploymentChangesForIndexingPurpose() pDeploymentId = {0}; pAffectedIOCPaths = {1}",
      pDeploymentId, pAffectedIOCPaths);

    // Invokers are notified after the lock is released, so remote calls never run while holding
    // mAffectedIOCPaths.
    synchronized (mAffectedIOCPaths) {
      if (pAffectedIOCPaths != null) {
        // The caller's set is stored by reference and replaces any earlier set for the same
        // deployment rather than merging with it.
        mAffectedIOCPaths.put(pDeploymentId, pAffectedIOCPaths);
      } else {
        mAffectedIOCPaths.remove(pDeploymentId);
      }
    }
    this.onCADeploymentChanges();
  }
}
