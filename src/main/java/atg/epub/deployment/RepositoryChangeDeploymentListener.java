/*
 * Adds two deployment checks to the base repository-change listener. One ignores deployments whose
 * target name appears in a configured list; the other reports whether the deployment's target
 * status is switchable. Both look the deployment up through the configured DeploymentServer
 * between paired SecurityManager calls and answer false when the lookup fails.
 */
package atg.epub.deployment;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;

public class RepositoryChangeDeploymentListener 
  extends atg.deployment.RepositoryChangeDeploymentListener
{
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/deployment/RepositoryChangeDeploymentListener.java#3 $" + 
    "$Change: 1174377 $";

  DeploymentServer mDeploymentServer;
  String []        mIgnorableTargets;

  public void setDeploymentServer (DeploymentServer pDeploymentServer)
  {
    mDeploymentServer = pDeploymentServer;
  }

  public DeploymentServer getDeploymentServer ()
  {
    return mDeploymentServer;
  }

  public void setIgnorableTargets (String [] pIgnorableTargets)
  {
    mIgnorableTargets = pIgnorableTargets;
  }

  public String [] getIgnorableTargets ()
  {
    return mIgnorableTargets;
  }

  /**
   * Returns true only when the deployment exists and its target name equals an entry exactly
   * (case-sensitive). A null list, a missing deployment or a DeploymentException all give false.
   */
  public boolean ignoreDeployment (String pDeploymentId)
  {
    Deployment d;
    try
    {
      atg.deployment.server.SecurityManager.becomeTheSuperDood ();
      d = getDeployment (pDeploymentId);
      if (d != null)
      {
        String targetName = d.getTarget ().getName ();
        String [] ignorableTargets = getIgnorableTargets ();

        if (ignorableTargets != null)
        {
          for (int i = 0; i < ignorableTargets.length; i++)
          {
            if (ignorableTargets [i].equals (targetName))
              return true;
          }
        }
      }
      return false;
    }
    catch (DeploymentException de)
    {
       if (isLoggingError ())
        logError (de);

      return false;
    }
    finally
    {
      atg.deployment.server.SecurityManager.becomeNOTTheSuperDood ();
    }
  }

  /**
   * A missing deployment or a DeploymentException gives false, the same as a target that is not
   * switchable.
   */
  public boolean isSwitchConfigured (String pDeploymentId)
  {
    Deployment d;
    try
    {
      atg.deployment.server.SecurityManager.becomeTheSuperDood ();
      d = getDeployment (pDeploymentId);
      if (d == null)
        return false;
      return d.getTarget ().getStatus ().isSwitchable ();
    }
    catch (DeploymentException de)
    {
      if (isLoggingError ())
        logError (de);

      return false;
    }
    finally
    {
      atg.deployment.server.SecurityManager.becomeNOTTheSuperDood ();
    }
  }

  /**
   * Drops everything from the first '-' onward before the lookup, so "123-4" is looked up as
   * "123"; an id without '-' is used unchanged.
   */
  private Deployment getDeployment (String pDeploymentId)
    throws DeploymentException
  {
    String deploymentId = pDeploymentId;
    int index = 0;
    if ((index = pDeploymentId.indexOf ('-')) >= 0)
      deploymentId = pDeploymentId.substring (0, index);

    return getDeploymentServer ().getDeploymentByID (deploymentId);
  }
}
