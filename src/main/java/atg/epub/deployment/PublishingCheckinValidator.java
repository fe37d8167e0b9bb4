/*
 * Validates workspaces at check-in time by listening to a VersionManager. A check-in is rejected
 * with an IllegalStateException unless its workspace belongs to a publishing project or no
 * deployment target is initialized or initializing. doStartService registers the listener.
 * managedItemChanged finds the workspace (from the event or from its asset), skips it if this
 * thread already validated it, and otherwise calls the static performPreCheckinValidations. That
 * method runs the project lookup in a transaction and adds the workspace to a thread-local set
 * when a project is found.
 */
package atg.epub.deployment;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.transaction.TransactionManager;

/**
 * This class will listen for checkin events of a VersionManager such as
 * DocumentManager and validate checked-in workspace. 
 * Validation failures are thrown as IllegalStateExceptions.
 * 
 * property isEnabled turns the service ON/OFF
 */
public class PublishingCheckinValidator extends GenericService 
                                        implements VersionListener
{
  // Keeps track of version information
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/deployment/PublishingCheckinValidator.java#4 $" + 
    "$Change: 1179550 $";

  // ---------------------------------------- 
  // static variables and constants

  private static final String ATG_PUBLISHING_REPOSITORY = 
    "/atg/epub/PublishingRepository";
  
  /**
   * Bundle name passed to every ResourceUtils.getMsgResource call in this class, together with
   * sResourceBundle.
   */
  static final String RESOURCE_NAME = 
    "atg.epub.deployment.ValidatorResource";

  /**
   * Loaded once, when the class initializes, for the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_NAME, 
                             LangLicense.getLicensedDefault());

  // ---------------------------------------
  // property: isEnabled
  // disable PreCheckinValidator when this property set false
  boolean mEnabled = true;

  // ---------------------------------------
  // property: VersionManager
  VersionManager mVersionManager;
  
  // ---------------------------------------- 
  // methods

  // ---------------------------------------
  // Property isEnabled
  public boolean isEnabled()
  {
    return mEnabled;
  }

  // ---------------------------------------
  // Property VersionManager
  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }

  public void setVersionManager( VersionManager pVersionManager )
  {
    mVersionManager = pVersionManager;
  }

  
  /** 
   * property setter for isEnabled
   * @beaninfo attribute: defaultValueExpression : true */
  public void setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }

  /**
   * This method will be called by VersionManager as the observer
   */
  public void managedItemChanged (VersionEvent pEvent)
  {
    // Events that are not check-ins, and all events while the service is disabled, only produce a
    // debug log.
    if ( isEnabled() && pEvent.wasCheckin() )  
    {
      Workspace createdInWorkspace = pEvent.getCheckinWorkspace();

      // When the event carries no check-in workspace, the workspace the asset was created in is
      // used instead. A VersionException becomes an IllegalStateException with
      // errorReadingWorkspaceAsset and no cause attached.
      if (createdInWorkspace == null)
      {
        try
        {
          // Getting createdInWorkspace from the asset.
          createdInWorkspace = pEvent.getAsset().getCreatedInWorkspace();
        }
        catch( VersionException ve )
        {
          throw new IllegalStateException
            (ResourceUtils.getMsgResource
             ("errorReadingWorkspaceAsset", RESOURCE_NAME, sResourceBundle));
        }
      }
      // A thread local holds the workspaces that have been validated
      // already, so that validation is not repeated in this thread.
      Collection checkedWorkspaces = 
        (Collection) sCheckedWorkspaces.get();

      // A null set means nothing has been validated in this thread yet. A match uses the set's
      // contains, so it relies on Workspace equality.
      if (checkedWorkspaces != null &&
          checkedWorkspaces.contains(createdInWorkspace))
      {
        if (isLoggingDebug())
        {
          logDebug("Skipping verification for workspace '" +
                   createdInWorkspace + 
                   "' it has  already been verified in this thread: " + 
                   Thread.currentThread());
        }
        return;
      }

      // This service is passed as the logger, so warnings and debug output follow its logging
      // settings.
      performPreCheckinValidations (createdInWorkspace, this);
    }
    else
    {
      if (isLoggingDebug()) 
        logDebug("isEnabled()=" + isEnabled() + " pEvent.wasCheckin()=" + 
                 pEvent.wasCheckin());
    }
  }

  /**
   * Starts as null for each thread; performPreCheckinValidations creates the HashSet lazily.
   * Nothing in this class removes entries, so a validated workspace stays skipped for the rest of
   * that thread's life.
   */
  static ThreadLocal sCheckedWorkspaces = new ThreadLocal()
  {
    protected synchronized Object initialValue()
    {
      return null;
    }
  };

  /**
   * Register itself as a VersionListener to the VersionManager
   */
  public void doStartService() throws ServiceException
  {
    VersionManager versionManager = getVersionManager();
    // Requires the versionManager property to be configured; without it this call throws
    // NullPointerException at startup.
    versionManager.addVersionListener(this);
  }

  /**
   * This method initiates the actual pre-checkin validations.
   *
   * @param pWorkspace - the workspace being checked in
   * @param pLogging - logging used during validation
   * 
   * @exception IllegalStateException an illegal state exception
   */
  public static void 
    performPreCheckinValidations(Workspace pWorkspace,
                                 ApplicationLogging pLogging)
  {
    // Without a configuration, a deployment server or a targets array, the method returns and the
    // check-in goes ahead unvalidated, with only a warning or debug log.
    PublishingConfiguration config = 
      PublishingConfiguration.getPublishingConfiguration ();
    if (config == null)
    {
      if (pLogging != null && pLogging.isLoggingWarning())
        pLogging.logWarning ("No PublishingConfiguration component found.");
      return;
    }

    DeploymentServer depServer = config.getDeploymentServer ();
    if (depServer == null)
    {
      if (pLogging != null && pLogging.isLoggingWarning())
        pLogging.logWarning ("No deployment server found.");
      return;
    }

    Target [] targets = 
      (depServer == null) ? null : depServer.getTargets ();

    if (pLogging != null && pLogging.isLoggingDebug ())
    {
      if (depServer != null && targets == null)
        pLogging.logDebug ("No targets defined.");
    }

    // An empty array does not return here: the project lookup still runs, and the target loop then
    // has nothing to reject.
    if (targets == null)
      return;

    TransactionManager tm = config.getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
    {
      // Paired with becomeNOTTheSuperDood in the finally block, so the call covers the transaction
      // and the project lookup and is undone on every path.
      atg.deployment.server.SecurityManager.becomeTheSuperDood();
      td.begin (tm, 3);

      ProjectHome home = ProjectConstants.
        getPersistentHomes().getProjectHome();

      try
      {
        // The found project is not used; only whether this call throws matters. On success, the
        // workspace is recorded as validated for this thread.
        home.findProjectByWorkspaceName(pWorkspace.getName());

        Collection checkedWorkspaces = (Collection) sCheckedWorkspaces.get();
        if (checkedWorkspaces == null)
          checkedWorkspaces = new HashSet();
        checkedWorkspaces.add(pWorkspace);
        sCheckedWorkspaces.set(checkedWorkspaces);
      }
      catch (ObjectNotFoundException ex)
      {
        // With no project, any target that is initialized or initializing rejects the check-in.
        // For example, with two targets where only the second is initialized, the exception names
        // the second target's id and name together with the workspace id and name.
        if (pLogging != null && pLogging.isLoggingDebug ())
          pLogging.logDebug ("No project found for workspace :" + 
                             pWorkspace.getName());
        // see if they are trying to merge into one of the targets.
        for (int i = 0; targets != null && i < targets.length; i++)
        {
          Target target = targets [i];
          try
          {
            if (target.isInitialized () || target.isInitializing ())
            {
              throw new IllegalStateException
                (ResourceUtils.getMsgResource
                 ("cannotUseWorkspaceMustUseProcessTargetInitialized", 
                  RESOURCE_NAME, sResourceBundle, 
                  new Object[] { target.getID(), 
                                 target.getName(), 
                                 pWorkspace.getID(), 
                                 pWorkspace.getName() }));
            }
          }
          catch (DeploymentException de)
          {
            // A failure while reading a target's state is logged and rejected as
            // couldNotGetTargets.
            if (pLogging != null && pLogging.isLoggingError())
              pLogging.logError (de);

            throw new IllegalStateException
              (ResourceUtils.getMsgResource
               ("couldNotGetTargets", RESOURCE_NAME, sResourceBundle));
          }
        }
      }
      catch (EJBException ex)
      {
        if (pLogging != null && pLogging.isLoggingError())
          pLogging.logError (ex);
        
        throw new IllegalStateException
          (ResourceUtils.getMsgResource
           ("errorValidationWorkspaceCheckin", RESOURCE_NAME, 
            sResourceBundle, 
            new Object[] { pWorkspace.getID(), pWorkspace.getName() }), 
           ex);
      }
      catch (FinderException ex)
      {
        // Reached for FinderExceptions other than ObjectNotFoundException, which is a subclass and
        // is handled by the clause above.
        if (pLogging != null && pLogging.isLoggingError())
          pLogging.logError (ex);

        throw new IllegalStateException
          (ResourceUtils.getMsgResource
           ("errorValidationWorkspaceCheckin", RESOURCE_NAME, 
            sResourceBundle, 
            new Object[] { pWorkspace.getID(), pWorkspace.getName() }), 
           ex);
      }
      // Set only when no exception left the block, so td.end receives true on every failure path.
      success=true;
    }
    catch (TransactionDemarcationException e)
    {
      // A failure to begin or demarcate the transaction also rejects the check-in, with the
      // original exception as cause.
      throw new IllegalStateException (e);
    }
    finally
    {
      try
      {
        // An error while ending the transaction is logged and not rethrown, so it cannot replace
        // an IllegalStateException already propagating.
        td.end(!success);
      }
      catch (TransactionDemarcationException exp)
      {
        if (pLogging != null && pLogging.isLoggingError())
          pLogging.logError(exp);
        
      }
      atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
    }
  }
}
