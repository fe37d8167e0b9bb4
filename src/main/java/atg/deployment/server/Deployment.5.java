package atg.deployment.server;

import atg.core.util.StringUtils;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Runs one deployment to a target. It works out the 'from' and 'to' snapshots according to the
 * deployment kind: initial, revert, one-off, back or forward.
 */
public class Deployment
	implements Constants, Runnable, TraceApplicationLogging
{
  /** DeploymentServer object for this server.
    */
  DeploymentServer mServer;

  /** Target of this deployment.
    */
  Target mTarget;

  /** A status manager class.
    */
  Status mStatus;

  /** Initial installed target server snapshot.
    */
  Snapshot mTargetInstalledSnapshot;

  /** The calculated 'to' snapshot of this deployment.
    */
  Snapshot mDeploymentToSnapshot;

  /** The calculated 'from' snapshot of this deployment.
    */
  Snapshot mDeploymentFromSnapshot;

  /**
   * Verifies that a full deployment is allowed.
   * This method will set the deployment status to error and throw a
   * {@link DeploymentException} if it verifies that a full is not allowed.
   * @throws DeploymentException
   */
  void verifyFullAllowed()
    throws DeploymentException
  {
    Project[] projects = mServer.fetchProjects(getProjectIDs());

    // The check applies only to full, non-back deployments with no active project, and it stops at
    // the first checked-in project already marked deployed.
    if ( mStatus.isDeploymentFull()
        &&
        !mStatus.isDeploymentBack()
        &&
        ! Utils.hasActiveProject(projects)
       )
      {
        for(int i=0; projects!=null && i<projects.length; i++)
          {
            if( projects[i].isCheckedIn() &&
                Utils.isMarkedDeployed(projects[i], getTarget()) )
              {
                if ( isLoggingDebug() )
                  {
                    logDebug("A full deployment can not contain a " +
                             "checked in project which is already deployed. Ending with error." );
                  }

                // The status is set and saved before the exception, so the error state is recorded
                // even though the caller only sees the exception.
                mStatus.setState(3);

                // The key is built by concatenation and must match the key passed to the exception
                // below.
                mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_"+
                                               "FULL_DEPLOYMENT_"+
                                               "WITH_DEPLOYED_PROJECT");

                mStatus.setErrorMsgResourceArguments(getDeploymentID());

                StatusUtil.update(mStatus);

                ResourceUtil.exception("DEP_ERR_INVALID_"+
                                       "FULL_DEPLOYMENT_"+
                                       "WITH_DEPLOYED_PROJECT", getDeploymentID());
              }
          }
      }
  }

  /**
   * Gets the Target's initial snapshot and throws a DeploymentException if it
   * is null.
   * @throws DeploymentException
   */
  private Snapshot getTargetInitialSnapshot()
    throws DeploymentException
  {
    String initialSnapshotName = mTarget.getInitialSnapshotName();

    Snapshot s = mTarget.getInitialSnapshot();

    if ( s == null )
      {
        if ( isLoggingDebug() )
          {
            logDebug("Target's initial snapshot is invalid. " +
                     "Snapshot: " + initialSnapshotName + " " +
                     "Ending with error." );
          }

        // This signals the error, so a null snapshot is never returned.
        ResourceUtil.exception("DEP_ERR_BAD_INITIAL",
                              initialSnapshotName,
                              mTarget.getName() );
      }

    return s;
  }

  /**
   * Calculate the deployment snapshots and store them in mDeploymentToSnapshot
   * and mDeploymentFromSnapshot.
   * @throws DeploymentException
   * @throws FinderException
   */
  protected void calculateDeploymentSnapshots()
    throws DeploymentException, FinderException
  {
    // Once calculated, the snapshot IDs live in the cluster status, and a rerun reloads them by ID
    // instead of recalculating. This keeps the same 'from' and 'to' even if projects were checked
    // in or deployed since. A null ID yields a null snapshot.
    if ( StatusUtil.isDeploymentSnapshotsCalculated(mStatus) )
      {
        //Read out snapshots from the status instead of recalculating.
        try
          {
            String deploymentToSnapshotID =
              mStatus.getClusterStatus().getDeploymentToSnapshot();

            if ( deploymentToSnapshotID != null )
              {
                mDeploymentToSnapshot =
                  mServer.getVersionManager().getSnapshotByID(
                                                              deploymentToSnapshotID);
              }
            else
              {
                mDeploymentToSnapshot = null;
              }

            String deploymentFromSnapshotID =
              mStatus.getClusterStatus().getDeploymentFromSnapshot();

            if ( deploymentFromSnapshotID != null )
              {
                mDeploymentFromSnapshot =
                  mServer.getVersionManager().getSnapshotByID(
                                                              deploymentFromSnapshotID);
              }
            else
              {
                mDeploymentFromSnapshot = null;
              }
          }
        catch (VersionException e)
          {
            // Only a bare DeploymentException leaves here; the VersionException is not attached.
            throw new DeploymentException();
          }
      }
    else
      {
        // Index 0 is 'from' and index 1 is 'to', the order every branch of the calculation
        // returns.
        Snapshot ss [] = calculateDeploymentSnapshotsInternal();
        mDeploymentFromSnapshot = ss [0];
        mDeploymentToSnapshot = ss [1];

        if (isLoggingDebug())
          {
            if (mDeploymentToSnapshot != null)
              {
                logDebug("Using 'To' snapshot: ID='" + mDeploymentToSnapshot.getID() + "' Name='" + mDeploymentToSnapshot.getName() + "'") ;
              }
            else
              {
                logDebug("Using null 'To' snapshot. This should never be the case.");
              }
          }

        if (isLoggingDebug())
          {
            if (mDeploymentFromSnapshot != null)
              {
                logDebug("Using 'From' snapshot: ID='" + mDeploymentFromSnapshot.getID() + "' Name='" + mDeploymentFromSnapshot.getName() + "'") ;
              }
            else
              {
                logDebug("Using null 'From' snapshot.");
              }
          }
        // Both IDs are stored before the status is marked calculated, so a status flagged as
        // calculated always carries the IDs that the branch above reads back.
        mStatus.getClusterStatus().setDeploymentToSnapshot(mDeploymentToSnapshot == null ? null : mDeploymentToSnapshot.getID() );
        mStatus.getClusterStatus().setDeploymentFromSnapshot(mDeploymentFromSnapshot == null ? null : mDeploymentFromSnapshot.getID() );
        StatusUtil.deploymentSnapshotsCalculated(mStatus);
      }
  }

  /**
   * Runs the actual calculation.
   * @return An array of 2 snapshots: 'from' and 'to'.
   * @throws DeploymentException
   * @throws FinderException
   */
  Snapshot [] calculateDeploymentSnapshotsInternal()
    throws DeploymentException, FinderException
  {
    // Initial, revert and one-off deployments are decided first, and each uses one snapshot as
    // both 'from' and 'to'. Only other kinds reach the back or forward calculation.
    if ( mStatus.isDeploymentInitial() )
      {
        Snapshot targetInitialSnapshot = getTargetInitialSnapshot();

        if ( isLoggingDebug() )
          {
            logDebug("Target's initial snapshot is valid. " +
                     "Using it as 'to' and 'from' snapshots. " +
                     "Snapshot: " + targetInitialSnapshot.getName() + " for " +
                     "this initial deployment.");
          }

        return new Snapshot [] { targetInitialSnapshot,
                                targetInitialSnapshot };
      }
    else
      if ( mStatus.isDeploymentRevert() )
        {
          if ( isLoggingDebug() )
            {
              logDebug("Using target effective snapshot as 'to' and " +
                       "'from' snapshots for this revert deployment.");
            }

          Snapshot editeffSS = getTarget().getEffectiveDeployedSnapshot();

          return new Snapshot [] {editeffSS,
                                  editeffSS};
        }
      else
        if ( mStatus.isDeploymentOneOff() )
          {
            //Use the deployment snapshot of the latest checked-in project,
            //or the target's initial snapshot if there is none.

            Snapshot ss = null;

            Project project = findLatestCheckedInProject();

            // The project's snapshot is used only if the project has a deployment snapshot entry
            // for this target. Otherwise the target's initial snapshot is used, which raises
            // DeploymentException when it is null.
            if ( project != null &&
                 project.getDeploymentSnapshots().get(getTarget().getID()) != null )
              {
                ss = Utils.getNonNullProjectSnapshot(
                                                     project,
                                                     mTarget,
                                                     getDeploymentID(),
                                                     mServer);
              }
            else
              {
                ss = getTargetInitialSnapshot();
              }

            if ( isLoggingDebug() )
              {
                logDebug("Using a snapshot created for the latest checked-in " +
                         "project for this one off deployment. " +
                         "Snapshot: " + ss.getName() );
              }

            return new Snapshot [] { ss, ss };
          }

    Project[] deploymentProjects = mServer.fetchProjects(
                                                         mStatus.getDeploymentProjectIDs());

    // A back deployment expects exactly one project. The asserts only run when assertions are
    // enabled.
    if ( mStatus.isDeploymentBack() )
      {
        //Found the one project to deploy back.
        assert deploymentProjects != null;
        assert deploymentProjects.length == 1;

        Project project = deploymentProjects[0];

        Snapshot projectss = Utils.getNonNullProjectSnapshot(
                                                             project,
                                                             mTarget,
                                                             getDeploymentID(),
                                                             mServer);

        Snapshot effeditc = getTarget().getEffectiveDeployedSnapshot();

        // If there is no effective deployed snapshot, or the deployment is full, the project
        // snapshot is used as both 'from' and 'to'.
        if ( effeditc != null && !mStatus.isDeploymentFull() )
          {
            //Back deployment without the full marker: deploy from the
            //target's effective deployed snapshot to the project snapshot.

            if ( isLoggingDebug() )
              {
                // The direction compares creation times only; equal times are reported as
                // BACKWARD.
                logDebug("For this back deployment, " +
                         "deployment marker is moving " +
                         (
                          projectss.getDateCreated() > effeditc.getDateCreated()
                          ?
                          "FORWARD"
                          :
                          "BACKWARD"
                         ) +
                         ".");
              }


            Snapshot from = effeditc;
            Snapshot to = projectss;

            //This is a back deployment. deploy to 'to' iff full.
            Snapshot backss =
              mStatus.isDeploymentFull()
              ? to
              : from;

            // Within this branch the deployment is never full, so 'from' is always the target's
            // effective deployed snapshot and 'to' is the project snapshot. The project snapshot
            // may be older than 'from', which is the BACKWARD case logged above.
            return new Snapshot [] {
              backss,
              to
            };
          }
        else
          {
            if ( isLoggingDebug() )
              {
                logDebug("effectiveDeployedSnapshot=" + "'" +
                         effeditc + "'"+". " +
                         "mStatus.isDeploymentFull()=" + "'" +
                         mStatus.isDeploymentFull() +"'" + ". " +
                         "To Snapshot: " + projectss.getName() + " " +
                         "From Snapshot: " + projectss.getName() );
              }

            return new Snapshot [] { projectss, projectss };
          }
      }
    else
      {
        //Not a back or a one-off deployment is required. Just proceed with
        //normal merge logic.
       List<Project> projectQueue =
              createForwardDeploymentSnapshotCalculationProjectQueue(
                                                                     deploymentProjects,
                                                                     mTargetInstalledSnapshot,
                                                                     getTarget(),
                                                                     mStatus.isDeploymentFull() );

        if ( isLoggingDebug() )
          {
            printSnapshotCalculationProjectQueue(projectQueue);
          }

        Snapshot[] snapshots =
          calculateForwardDeploymentSnapshots(
                                              projectQueue,
                                              mTarget,
                                              mStatus.isDeploymentFull(),
                                              mStatus.isAbsoluteFullDeployment(),
                                              getDeploymentID() );

        return snapshots;
      }
  }

  /**
   * Create the project queue for the {@link #calculateDeploymentSnapshotsInternal()
   * snaphot calculation}.
   * @param deploymentProjects
   * @param pTargetInstalledSnapshot
   * @param pTarget
   * @param pFullDeployment
   * @return The projects sorted by check-in date.
   * @throws FinderException
   */
  static List<Project> createForwardDeploymentSnapshotCalculationProjectQueue
      (
       Project [] deploymentProjects,
       Snapshot pTargetInstalledSnapshot,
       Target pTarget,
       boolean pFullDeployment
      )
    throws FinderException
  {
    Collection<Project> candidates = new ArrayList();

    // A full deployment only adds the latest checked-in project when there are no deployment
    // projects or one of them is active. Otherwise the candidates are just the deployment projects
    // added below.
    if ( pFullDeployment )
      {
        //Full deployment with no deployment projects or with an active one:
        //use the latest checked-in project.

        if ( deploymentProjects == null ||
             Utils.hasActiveProject(deploymentProjects)
           )
          {
            Project lastCheckedinProject = findLatestCheckedInProject();

            if ( lastCheckedinProject != null )
              {
                candidates.add(lastCheckedinProject);
              }
          }
      }
    else
      {
        //If it is not a full deployment, get all projects checked in since
        //the target's installed snapshot.

        Collection projectsCheckedInSince =
          Utils.getProjectsCheckedInSince(
                                          new Timestamp(pTargetInstalledSnapshot.getDateCreated()));

        // Non-full deployments need pTargetInstalledSnapshot, whose creation time bounds the
        // check-in query above.
        if ( deploymentProjects != null &&
             !Utils.hasActiveProject(deploymentProjects)
           )
          {
            //Only add the ones below the last checked-in deployment project
            //in candidates.

            Project latestCheckedinProject =
              Utils.getLatestCheckedInProject(deploymentProjects);

            // Candidates keep only projects checked in before the newest deployment project's
            // check-in. The deployment projects themselves are added after this branch.
            candidates = Utils.getCheckedinBefore(
                                                  projectsCheckedInSince,
                                                  latestCheckedinProject.getCheckinDate());
          }
        else
          {
            //There was an active project or we have no deployment projects.
            candidates = projectsCheckedInSince;
          }
      }

    if ( deploymentProjects != null )
      {
        candidates.addAll(Arrays.asList(deploymentProjects));
      }

    // The set drops projects that were both checked in since the installed snapshot and named for
    // deployment, relying on Project equality. It loses order, so the list is sorted again below.
    HashSet set = new HashSet(candidates);

    // The queue is sorted by check-in date. The first/last/before finders used for the forward
    // calculation read "first" and "last" in this order.
    List<Project> projectQueue =
      new ArrayList(set);

    //Sort the queue by check-in date.
    Collections.sort(projectQueue, new ProjectCheckinDateComparator(pTarget.mServer));

    return projectQueue;
  }

  /**
   *
   * @param pProjectQueue
   * @param pTarget
   * @param pFullDeployment
   * @throws DeploymentException
   * @return An array of 2 snapshots. The first one is the 'from'
   *         and the second one is the 'to' snapshot.
   */
  static Snapshot [] calculateForwardDeploymentSnapshots(
                                                         List pProjectQueue,
                                                         Target pTarget,
                                                         boolean pFullDeployment,
                                                         boolean pAbsoluteFullDeployment,
                                                         String pDeploymentID
                                                        )
    throws DeploymentException
  {
    VersionManager versionManager  = pTarget.mServer.getVersionManager();

    Snapshot fromSnapshot = null;

    Snapshot toSnapshot = null;

    Project firstNonDeployed =
      findFirstNonDeployedCheckedInProject(pProjectQueue, pTarget);

    Project fromSnapshotProject = null;

    Project lastCheckedInDeployedProject =
      findLastCheckedInDeployedProject(pProjectQueue, pTarget);

    if ( firstNonDeployed != null )
      {
        // 'From' is the queue entry just before the first non-deployed project, whatever that
        // entry's state. Example: queue A(deployed), B(deployed), C(not), D(not) gives 'from' =
        // B's snapshot and 'to' = D's snapshot. If the first non-deployed project heads the queue,
        // this is null and 'from' falls back to the effective deployed snapshot.
        fromSnapshotProject = findTheOneBefore(
                                               firstNonDeployed,
                                               pProjectQueue);
      }
    else
      {
        //All of them are deployed.
        fromSnapshotProject = lastCheckedInDeployedProject;
      }

    // If every checked-in project is deployed, 'to' is the last deployed one. If none is checked
    // in, both project picks stay null and the effective deployed snapshot is used.
    Project toSnapshotProject = findLastCheckedInNonDeployedProject(pProjectQueue, pTarget);

    if (toSnapshotProject == null)
      {
        //All of the projects are deployed.
        toSnapshotProject = lastCheckedInDeployedProject;
      }

    Snapshot targetEffectiveDeployedSnapshot = pTarget.getEffectiveDeployedSnapshot();

    if (fromSnapshotProject == null)
      {
        fromSnapshot = targetEffectiveDeployedSnapshot;
      }
    else
      {
        fromSnapshot = Utils.getNonNullProjectSnapshot(
                                                       fromSnapshotProject,
                                                       pTarget,
                                                       pDeploymentID,
                                                       pTarget.mServer);
      }

    if (toSnapshotProject == null)
      {
        toSnapshot = targetEffectiveDeployedSnapshot;
      }
    else
      {
        toSnapshot = Utils.getNonNullProjectSnapshot(
                                                     toSnapshotProject,
                                                     pTarget,
                                                     pDeploymentID,
                                                     pTarget.mServer);
      }

    // A full deployment sends the whole 'to' snapshot, so 'from' equals 'to'. On a back-deployed
    // target, a non-full deployment instead starts from the effective deployed snapshot.
    if ( pFullDeployment )
      {
        //Full deployment, from == to
        if ( toSnapshot == null )
          {
        //If nothing is planned for deployment, go to the initial.
            toSnapshot = pTarget.getInitialSnapshot();
          }

        fromSnapshot = toSnapshot;
      }
    else
      if ( pTarget.isBackDeployed() )
        {
          if ( pTarget.mServer.isLoggingDebug() )
            {
              pTarget.mServer.logDebug("Target is back deployed. Recalculated 'from' snapshot: " + "'" + targetEffectiveDeployedSnapshot + "'" +
                                       " It was " + "'" + fromSnapshot + "'");
            }

          //For back deployed targets, start from the target's effective
          //deployed snapshot.
          fromSnapshot = targetEffectiveDeployedSnapshot;
        }

    // Orphan workspaces are looked for from the 'to' snapshot's creation time onward, so 'to' must
    // be non-null here. In the full case it falls back to the target's initial snapshot.
    Collection<Workspace> danglingWorkspaces =
          findWorkspacesWithoutProject(
                                       versionManager,
                                       toSnapshot.getDateCreated());

      if ( danglingWorkspaces.isEmpty() )
        {
          // With no orphans, an absolute full deployment removes any leftover snapshot under the
          // absolute-full name, and the calculated 'from' and 'to' stay as they are.
          if ( pAbsoluteFullDeployment )
            {
              //Cleanup ONLY in the case that there are no orphan dangling
              // workspaces and we are
              //expected to do an absolute full deployment
              String absoluteFullDeploymentSnapshotName =
                getAbsoluteFullDeploymentSnapshotName(
                                                      pTarget,
                                                      pDeploymentID);

              try
                {
                  Snapshot snapshot =
                    versionManager.
                    getSnapshotByName(
                                      absoluteFullDeploymentSnapshotName);

                  if ( snapshot != null )
                    {
                      //snapshot is no longer needed. Delete.
                      versionManager.removeSnapshot(snapshot);
                    }
                }
              catch (VersionException ex)
                {
                  throw new DeploymentException(ex);
                }
            }
        }
      else
        {
          if ( pTarget.mServer.isLoggingWarning() )
            {
              pTarget.mServer.logWarning(
                                         "Found workspace(s) not wrapped by a project." +
                        "'" + danglingWorkspaces + "'." +
                               (
                                !pAbsoluteFullDeployment
                        ?
                        " An absolute full deployment is recommended. " +
                        "You can do an absolute full deployment using" +
                        " the Full Deployment button in Admin Console."
                        :
                        ""
                       ));
            }

          // With orphans present, an absolute full deployment replaces both 'from' and 'to' with
          // the snapshot under the absolute-full name for this target and deployment.
          if ( pAbsoluteFullDeployment )
            {
              //Absolute full deployment, use the absolute full deployment
              //snapshot.
              if ( pTarget.mServer.isLoggingDebug() )
                {
                  pTarget.mServer.logDebug("Using special full deployment snapshot since " +
                                           "this is an absolute full deployment and orphan " +
                                           "(not wrapped by a project) workspaces were found.");
                }

              String snapshotName = getAbsoluteFullDeploymentSnapshotName(
                                                                          pTarget,
                                                                          pDeploymentID);

              Snapshot absoluteFullDeploymentSnapshot =
                Utils.getNonNullSnapshot(
                                         snapshotName,
                                         pTarget,
                                         pDeploymentID,
                                         pTarget.mServer);

              //If doing an absolute full deployment, this snapshot is used
              //in place of both 'to' and 'from' snapshots.

              fromSnapshot = absoluteFullDeploymentSnapshot;
              toSnapshot = absoluteFullDeploymentSnapshot;
            }
        }

    //Done. check reasonsness of the results.
    assert toSnapshot != null;
    assert fromSnapshot.getDateCreated() <= toSnapshot.getDateCreated();

    if (pTarget.mServer.isLoggingDebug())
      {
        pTarget.mServer.logDebug(
          "Calculated FROM Snapshot: " + (fromSnapshot == null ? "null" : fromSnapshot.getID()));

        pTarget.mServer.logDebug(
                                 "Calculated TO Snapshot: " + (toSnapshot == null ? "null" : toSnapshot.getID()));
      }

    return new Snapshot [] {
      fromSnapshot,
      toSnapshot
    };
  }

  /**
   * Find any workspace commited since pSnapshotTime that is not wrapped by
   * a project (orphan workspaces).
   * @param pVersionManager A version manager reference.
   * @param pSnapshotTime timestamp
   * @return A non null collection of references to orphan workspaces
   * @throws DeploymentException If something goes wrong.
   */
   private static Collection<Workspace> findWorkspacesWithoutProject
     (
      VersionManager pVersionManager,
      long pSnapshotTime
     )
     throws DeploymentException
   {
     Set<Workspace> returns = new HashSet();

     try
       {
         // It is paired with the call in the finally block, so the mode ends even when the lookup
         // throws.
         SecurityManager.becomeTheSuperDood();
         Set workspacesCheckedInSince =
           pVersionManager.getWorkspacesCheckedInSince(pSnapshotTime);

         Iterator iter = workspacesCheckedInSince.iterator();

         while ( iter.hasNext() )
           {
             Workspace ws = (Workspace) iter.next();

             ProjectHome home =
               ProjectConstants.getPersistentHomes().getProjectHome();

             // A workspace counts as orphan only when the finder throws ObjectNotFoundException.
             // Any other FinderException aborts the whole search as a DeploymentException.
             try
               {
                 home.findProjectByWorkspaceId(ws.getID());
               }
             catch (ObjectNotFoundException ex)
               {
                 //This workspace is NOT wrapped by a project.
                 returns.add(ws);
               }
           }
       }
     catch (VersionException ex)
       {
         throw new DeploymentException(ex);
       }
     catch (FinderException ex)
       {
         throw new DeploymentException(ex);
       }
     finally
       {
         SecurityManager.becomeNOTTheSuperDood();
       }

     return returns;
   }

  /**
   * Print the snpshot calculation project queue.
   * @param asList
   */
  private void printSnapshotCalculationProjectQueue(List<Project> asList)
    throws DeploymentException
  {
    if ( !asList.isEmpty() )
      {
        StringBuffer queue = new StringBuffer();

        final Iterator iter = asList.iterator();

        // Padding uses this character, and the padded headers act as placeholders in the row
        // format. Every '|' becomes a space at the end, including any that appear in project
        // names.
        final char pPadChar = '|';

        final int nameWidth = 40;
        final String nameHeader = padOrTruncate("PROJECT_NAME", nameWidth, pPadChar);

        final int idWidth = 40;
        final String idHeader = padOrTruncate("PROJECT_ID", idWidth, pPadChar);

        final int stateWidth = 15;
        final String stateHeader = padOrTruncate("ACTIVE_COMPLETE", stateWidth, pPadChar);

        final int checkinWidth = 23;
        final String checkinHeader = padOrTruncate("CHECKIN_TIME", checkinWidth, pPadChar);

        final int snapshotWidth = 40;
        final String snapshotHeader = padOrTruncate("SNAPSHOT_ID", snapshotWidth, pPadChar);

        final int deployedWidth = 9;
        final String deployedHeader = padOrTruncate("DEPLOYED?", deployedWidth, pPadChar);

        final int workspaceWidth = 40;
        final String workspaceHeader = padOrTruncate("WORKSPACE_ID", workspaceWidth, pPadChar);

        String queueFormat = " ---> "
            + nameHeader + "T_A_B"
            + idHeader + "T_A_B"
            + stateHeader + "T_A_B"
            + checkinHeader + "T_A_B"
            + snapshotHeader + "T_A_B"
            + deployedHeader + "T_A_B"
            + workspaceHeader + "";

        while ( iter.hasNext() )
          {
            Project prj = (Project) iter.next();

            final String displayName = prj.getDisplayName();

            Workspace prjWorkspace = null;

            boolean errorReadingWs = false;
            try
              {
                prjWorkspace = mServer.getVersionManager().getWorkspaceByName(prj.getWorkspace());
              }
            catch (EJBException ex)
              {
                if ( isLoggingError() )
                  {
                    logError(ex);
                  }

                errorReadingWs = true;
              }
            catch (VersionException ex)
              {
                if ( isLoggingError() )
                  {
                    logError(ex);
                  }

                errorReadingWs = true;
              }

            // The entries are laid out as placeholder/value pairs, in the same form as the
            // two-element arrays below.
            String replacements[] =
            {
                         nameHeader,
                         padOrTruncate(displayName, nameWidth, pPadChar),
                         idHeader,
                         padOrTruncate(prj.getId(), idWidth, pPadChar),
                         stateHeader,
                         prj.isCheckedIn()
                         ? padOrTruncate("Complete", stateWidth, pPadChar)
                         : padOrTruncate("Active", stateWidth, pPadChar),
                         checkinHeader,
                         prj.isCheckedIn()
                         ? padOrTruncate(prj.getCheckinDate().toString(), checkinWidth, pPadChar)
                         : padOrTruncate("NA", checkinWidth, pPadChar),
                        snapshotHeader,
                        padOrTruncate(prj.getDeploymentSnapshots().get(getTarget().getID()) + "", snapshotWidth, pPadChar),
                        deployedHeader,
                        Utils.isMarkedDeployed(prj, getTarget())
                        ? padOrTruncate("Yes", deployedWidth, pPadChar)
                        : padOrTruncate("No", deployedWidth, pPadChar),
                        workspaceHeader,
                        prjWorkspace == null
                        ? padOrTruncate(errorReadingWs ? "Error!" : "NULL", workspaceWidth, pPadChar)
                        : padOrTruncate(prjWorkspace.getID(), workspaceWidth, pPadChar),
                        };


            queue.append("\n");

            String replaceSubstrings = StringUtils.replaceSubstrings(queueFormat, replacements);

            replaceSubstrings = StringUtils.replaceSubstrings(replaceSubstrings, new String [] { "T_A_B", "    " });

            replaceSubstrings = StringUtils.replaceSubstrings(replaceSubstrings, new String [] { pPadChar + "", " " });

            queue.append(replaceSubstrings);
          }

        // The header row is converted only after the rows are built, since each row needs the
        // unconverted placeholders. replaceSubstrings returns a new string, so the loop never
        // changed queueFormat.
        queueFormat = StringUtils.replaceSubstrings(queueFormat, new String [] { "T_A_B", "    " });

        queueFormat = StringUtils.replaceSubstrings(queueFormat, new String [] { pPadChar + "", " " });

        logDebug
          (
        "Snapshot Calculation Queue: \n" +
        queueFormat +
        "" +
        queue.toString()
          );
      }
    else
      {
        logDebug("Snapshot Calculation Queue is empty.");
      }
  }

  /**
   * This method either truncates or pads <code>pIn</code> to the pad length.
   * @param pIn
   * @param pLen
   * @param pPadChar
   * @return either truncated or padded <code>pIn</code> string. If the length
   *         of <code>pIn</code> is exactly <code>pLen</code>, then
   *         <code>pIn</code> is returned.
   */
  private String padOrTruncate(String pIn, int pLen, char pPadChar)
  {
    // Example: ("Yes", 9, '|') gives "Yes||||||", while "DEPLOYED?" is exactly 9 characters and is
    // returned unchanged. A pLen of 0 yields an empty string for any non-empty input.
    if ( pIn.length() > pLen )
      {
        return pIn.substring(0, pLen);
      }
    else
    if ( pIn.length() < pLen )
      {
        int padCount = pLen - pIn.length();

        StringBuffer buff = new StringBuffer(pIn);

        for (int index=1; index <= padCount; index++)
          {
            buff.append(pPadChar);
          }

        return buff.toString();
      }

    return pIn;
  }

  /**
   * Find the first checked-in but not deployed project in the {@link List}.
   *
   * @param pAsList The list of projects to search. This may be
   *        an empty list.
   * @return The first non-deployed and checked-in project and
   *         null if no such project is found.
   */
  private static Project findFirstNonDeployedCheckedInProject(
                                                              List<Project> pAsList,
                                                              Target pTarget
                                                             )
  {
    //Find the first non-deployed project.
    Project output = null;

    for (Iterator iter = pAsList.iterator(); iter.hasNext();)
      {
        Project project = (Project) iter.next();

        if ( !project.isCheckedIn() )
          {
            continue;
          }

        Map deploymentStatuses = project.getDeploymentStatuses();

        Object status = deploymentStatuses.get(pTarget.getID());

        // A project with no status entry for this target counts as not deployed.
        if ( status == null )
          {
            output = project;
            break;
          }

        // The status is converted through its string form, so it must be a decimal integer. Unlike
        // the other finders, this one decides "deployed" from the raw status map rather than
        // Utils.isMarkedDeployed.
        Integer depState = new Integer(status + "");

        boolean deployed = DEPLOYED_TO_TARGET.equals(depState);

        if (!deployed)
          {
            output = project;
            break;
          }
      }

    return output;
  }

  /**
   * Returns the entry immediately before pProject by equality. It returns null when pProject is
   * first or not in the list.
   */
  private static Project findTheOneBefore(
                                          Project pProject,
                                          List<Project> pList
                                         )
  {
    Project last = null;

    Iterator iter = pList.iterator();
    Project output = null;
    while ( iter.hasNext() )
      {
        Project loopObject = (Project) iter.next();

        if ( pProject.equals(loopObject) )
          {
            output = last;
            break;
          }

        last = loopObject;
      }

    return output;
  }

  /**
   * Find the last checked-in but not deployed project in the {@link List}.
   * @param pAsList The list of projects to search.
   * @param pTarget The target deployed to.
   * @return The last checked in but not deployed project in <b>pAsList</b>
   */
  static Project findLastCheckedInNonDeployedProject(List<Project> pAsList, Target pTarget)
  {
    Project output = null;

    Iterator iter = pAsList.iterator();
    while ( iter.hasNext() )
      {
        Project project = (Project) iter.next();

        if ( !project.isCheckedIn() )
          {
            continue;
          }

        // Matches keep overwriting output, so the result is the last match in list order.
        if ( !Utils.isMarkedDeployed(project, pTarget) )
          {
            output = project;
          }
      }

    return output;
  }

  /**
   * Find the last checked-in and deployed project in the {@link List}.
   * @param pAsList The list of projects to search.
   * @param pTarget The target deployed to.
   * @return The last checked in and deployed project in <b>pAsList</b>
   */
  private static Project findLastCheckedInDeployedProject(List<Project> pAsList, Target pTarget)
  {
    Project output = null;

    Iterator iter = pAsList.iterator();
    while ( iter.hasNext() )
      {
        Project project = (Project) iter.next();

        if ( !project.isCheckedIn() )
          {
            continue;
          }

        if ( Utils.isMarkedDeployed(project, pTarget) )
          {
            output = project;
          }
      }

    return output;
  }

  /**
   * Callers treat a null result as meaning there is no checked-in project.
   */
  static Project findLatestCheckedInProject()
    throws FinderException
  {
    ProjectHome home =
      ProjectConstants.getPersistentHomes().getProjectHome();

    return home.findLastestCheckedIn();
  }
}
