package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.deployment.server.queue.DeploymentQueueManager;
import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.TimeExceededException;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.xml.XMLWriter;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * <p>
 * This action should be executed as part of a Project Escalation Process.
 * It looks for projects whose workspaces hold locks on the assets of the current project.
 * Each conflicting project has its running deployments deleted, its deployment approvals
 * revoked on all targets, is reopened and has all its asset locks released.
 * The action fails if a deployment is running that cannot be removed.
 *         <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: ReleaseConflictingAssetLocks
 */
public class ReleaseConflictingAssetLocks extends PublishingAction {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ReleaseConflictingAssetLocks.java#3 $$Change: 1174377 $";

  public static final String XML_INFO_DIALOG_TAG = "info-dialog";
  public static final String XML_INFO_DIALOG_TITLE_TAG = "title";
  public static final String XML_INFO_DIALOG_MESSAGE_TAG = "message";
  public static final String XML_INFO_DIALOG_PROJECTS_TAG = "projects";
  public static final String XML_INFO_DIALOG_PROJECT_TAG = "project";
  public static final String XML_INFO_DIALOG_NAME_TAG = "name";
  public static final String XML_INFO_DIALOG_DATE_TAG = "date";
  public static final String XML_INFO_DIALOG_CREATOR_TAG = "creator";

  /**
   * Executes the action on the passed project.
   */
  protected void executeAction(ProcessExecutionContext pContext) 
    throws atg.process.ProcessException {

    // All target queue locks are taken before anything else so no deployment can start while
    // conflicting projects are torn down. A false result means no lock is held, because
    // lockAllTargets has already released any it took.
    boolean gotLock = lockAllTargets();
    try {
      Project currentProject = getProject(pContext);
      Set currentProjectLeases = currentProject.getAssets();

      Target[] allTargets = getActionConfiguration().getConfiguration().getDeploymentServer().getTargets();
      // Failing to lock every target counts as a running deployment, so the action refuses instead
      // of going on without the locks.
      boolean runningDeployment = !gotLock;
      if (!runningDeployment) {
        for (Target target : allTargets) {
          try {
            // A DeploymentException on one target is printed, and that target is then treated as
            // having a running deployment.
            if (target.getCountOfDeployedActiveProjects() > 0) {
              runningDeployment = true;
              break;
            }
          } catch (DeploymentException e) {
            e.printStackTrace();
            runningDeployment = true;
            break;
          }
        }
      }      
      // The same message and error code are thrown when a conflicting deployment cannot be
      // removed, so callers see one failure for both cases.
      if (runningDeployment) {
        ProcessException pe = new ProcessException(getResource("runningDeploymentError"));
        pe.setErrorCode(2000);
        throw pe;
      } else {
        // Locate workspaces which hold leases on the same assets as the given project.
        Collection< Workspace > conflictingWorkspaces =
          getActionConfiguration().getConfiguration().getVersionManager().
          lockedBy(currentProjectLeases).values();
        // For each conflicting workspace, find its project, delete its running
        // deployments, revoke its deployment approvals, reopen it and release
        // all of its locks.
        Set<Project> revokedProjects = new HashSet<Project>();

        // Each conflicting project is handled fully before the next. An exception part way through
        // leaves earlier projects already reopened and unlocked, since nothing here undoes them.
        for (Workspace workspace : conflictingWorkspaces) {
          Project conflictingProject = getProjectHome().findProjectByWorkspaceName(workspace.getName());
          
          try {
            Deployment[] deployments = getActionConfiguration().getConfiguration().
            getDeploymentServer().getDeploymentsForProject(conflictingProject);
            for (Deployment d : deployments) {
              // Only deployments in this one state are looked at. A single one that is not
              // removable aborts the whole action.
              if (d.getStatus().getState() == Status.WAITING_SCHEDULED) {
                if (d.isRemovable()) {
                  // The reason names the escalated project, e.g. "Emergency Project (Spring
                  // Sale)".
                  d.delete("Emergency Project (" + currentProject.getDisplayName() + ")");
                } else {
                  ProcessException pe = new ProcessException(getResource("runningDeploymentError"));
                  pe.setErrorCode(2000);
                  throw pe;
                }
              }
            }
          } catch (DeploymentException e) {
            throw new ProcessException(e);
          }

          // Approval is revoked on every configured target, not only the ones the project was
          // deployed to.
          for (Target target : allTargets) {
            try {
              conflictingProject.revokeDeploymentApproval(target);
            } catch (Exception e) {
              throw new ProcessException(e);
            }
          }

          revokedProjects.add(conflictingProject);
          conflictingProject.reopen();
          conflictingProject.releaseAssetLocks();
        }// for

        // History is written only when at least one project was affected, so an empty conflict set
        // leaves the project history untouched.
        if (revokedProjects.size() > 0) {
          try {
            getProject(pContext).addHistory("userMessage", "workflow", buildXMLForRevokedProjects(revokedProjects), null);
          } catch (Exception e) {
            throw new ProcessException(e);
          }
        }
      }// else
    } catch (FinderException e) {
      throw new ProcessException(e);
    } catch (VersionException e) {
      throw new ProcessException(e);
    } catch (AssetLockException e) {
      throw new ProcessException(e);
    } catch (PublishingException e) {
      throw new ProcessException(e);
    } catch (EJBException e) {
      // The EJB wrapper is dropped so the ProcessException carries the underlying cause.
      throw new ProcessException(e.getCausedByException());
    } finally {
      // Locks are released only after a successful lockAllTargets. On failure it has already
      // released what it took.
      if (gotLock) {
        releaseLocksOnAllTargets();
      }
    }
  }// executeAction

  /**
   * Builds the info-dialog XML stored as a user message in the project history. It holds a title,
   * a message and one project element per revoked project, with name, creation date and creator
   * login.
   */
  protected String buildXMLForRevokedProjects(Collection<Project> pRevokedProjects)
    throws ProcessException {
    StringWriter stringWriter = new StringWriter();
    BufferedWriter writer = new BufferedWriter(stringWriter);

    XMLWriter xml = null;
    try {
      xml = new XMLWriter(writer);

      xml.writeXMLDeclaration();

      xml.writeOpenTag(XML_INFO_DIALOG_TAG);
      xml.writeOpenTag(XML_INFO_DIALOG_TITLE_TAG).writeCData(getResource("projectsRemovedFromDeploymentQueueTitle")).writeCloseTag();
      xml.writeOpenTag(XML_INFO_DIALOG_MESSAGE_TAG).writeCData(getResource("projectsRemovedFromDeploymentQueue")).writeCloseTag();

      xml.writeOpenTag(XML_INFO_DIALOG_PROJECTS_TAG);
      for (Project p : pRevokedProjects) {
        xml.writeOpenTag(XML_INFO_DIALOG_PROJECT_TAG).
        writeOpenTag(XML_INFO_DIALOG_NAME_TAG).
        writeCData(p.getDisplayName()).
        writeCloseTag().
        writeOpenTag(XML_INFO_DIALOG_DATE_TAG).
        writeCData("" + p.getCreationDate()).
        writeCloseTag().
        writeOpenTag(XML_INFO_DIALOG_CREATOR_TAG).
        writeCData(p.getCreator().
                   getPropertyValue("login").toString()).writeCloseTag().
        writeCloseTag();
      }// for
      xml.writeCloseTag();

      xml.writeCloseTag();
    } catch (Exception e) {
      throw new ProcessException(e);
    }finally {
      try {
        if (xml != null) {
          xml.close();
        }
      } catch (Exception e) {
        // A close failure is only printed, and the XML built so far is still returned.
        e.printStackTrace();
      }
    }

    
    return stringWriter.getBuffer().toString();
  }
  
  /**
   * Acquires the deployment queue lock of every target. Succeeds only if all
   * targets could be locked and none of them has a current deployment;
   * otherwise the locks already taken are released and false is returned.
   */
  public boolean lockAllTargets()
  {
    Target[] allTargets = getActionConfiguration().getConfiguration().getDeploymentServer().getTargets();
    DeploymentQueueManager queueManager = getActionConfiguration().getConfiguration().getDeploymentServer().getDeploymentQueueManager();

    List<Target> lockedTargets = new ArrayList<Target>();
    boolean abandonedAttempt = false;
    
    for (Target target : allTargets) {
      try {
        // A refused lock stops the loop. The targets locked so far are released below.
        if (queueManager.acquireLock(queueManager.getLockName(target.getID()))) {
          lockedTargets.add(target);
          // A target with a current deployment is already locked when the attempt is abandoned, so
          // its lock is among those released.
          if (target.getCurrentDeployment() != null) {
            abandonedAttempt = true;
            break;
          }
        } else {
          break;
        }
      } catch (DeadlockException e) {
        e.printStackTrace();
      } catch (TimeExceededException e) {
        e.printStackTrace();
      } catch (DeploymentException e) {
        e.printStackTrace();
      }
    }

    // Success needs every target locked and none deploying. For example, with 3 targets and 2
    // locked, both locks are released and false is returned.
    if (lockedTargets.size() == allTargets.length && !abandonedAttempt) 
    {
      return true;
    }
    else
    {
      for (Target target : lockedTargets) {
        queueManager.releaseLock(queueManager.getLockName(target.getID()));
      }
      return false;
    }
  }

  /**
   * Release the target locks still held by this thread.
   */
  public boolean releaseLocksOnAllTargets()
  {
    Target[] allTargets = getActionConfiguration().getConfiguration().getDeploymentServer().getTargets();
    DeploymentQueueManager queueManager = getActionConfiguration().getConfiguration().getDeploymentServer().getDeploymentQueueManager();
    for (Target target : allTargets) 
    {
      // Only write locks held by the current thread are released, so locks other threads hold on
      // the same targets are left alone.
      if (queueManager.getClientLockManager().hasWriteLock(queueManager.getLockName(target.getID()), Thread.currentThread())) {
        queueManager.releaseLock(queueManager.getLockName(target.getID()));
      }
    }
    // Always returns true.
    return true;
  }

  /**
   * Returns the name of the action.
   */
  public String getActionName() {
    return "releaseConflictingAssetLocks";
  }
}
