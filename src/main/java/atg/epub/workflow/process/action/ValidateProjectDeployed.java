package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * This action is used to ensure that a process can not be attached to a project which
 * is not yet deployed to the specified target name, or which is still being deployed to it
 */
public class ValidateProjectDeployed extends PublishingAction {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ValidateProjectDeployed.java#3 $$Change: 1174377 $";

    /**
     * Creates a new ValidateProjectDeployed object.
     */
    public ValidateProjectDeployed() {
    }
    
    /**
     * Initialize the action
     * @see ProcessAction#initialize(java.util.Map)
     * @param pParameters Parameter map
     * @exception ProcessException
     */
    public void initialize(Map pParameters) throws ProcessException { 
        // The action cannot be initialized unless the "target" parameter is present and is a
        // String.
        storeRequiredParameter(pParameters, "target", String.class);
    }

    /**
     * Execute the action
     * @param pContext Process Execution Context
     * @exception ProcessException
     */
    protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
        Project project;
        Target tar;
        try {
            project = getProject(pContext);
            // get target from config
            tar = getTarget(pContext, getActionConfiguration().getConfiguration());
            Project[] activeDeployed=tar.getDeployedActiveProjects(0, -1);
            boolean found=false;
            // Projects are matched by id, not by reference. An empty deployed list always fails
            // the check below.
            for (Project p : activeDeployed ){
                if (p.getId().equals(project.getId())){
                    found=true;
                    break;
                }
            }
            if (!found){
                throw new ProcessException(getResource("cannotAdvanceProjectNotDeployed", 
                        new String[] { tar.getName() }));   
            }
            // This check runs only after the project is known to be deployed. A deployed project
            // that is also part of the unfinished current deployment is still rejected. When there
            // is no current deployment, the action passes.
            Deployment dep=tar.getCurrentDeployment();
            // state 7 means the current deployment is already finished
            if ((dep != null) && dep.getStatus().getState()!=Status.DEPLOYMENT_DELETED){
                String [] projectIds=dep.getProjectIDs();
                // A null or empty id list means the project is not in the current deployment, so
                // the action passes.
                if (projectIds != null && projectIds.length > 0){
                    for (String pid: projectIds){
                        if (pid.equals(project.getId())){
                            throw new ProcessException(getResource("cannotAdvanceProjectCurrentlyDeploying", 
                                    new String[] { tar.getName() }));   
                        }
                    }
                }
            }
            
            
        } catch (FinderException fe) {
            throw new ProcessException(fe);
        }catch (DeploymentException de) {
            throw new ProcessException(de);
        }catch(EJBException ejb){
            // The EJB wrapper is dropped so that the ProcessException carries the underlying
            // cause, when there is one.
            throw new ProcessException(ejb.getCausedByException() != null ? ejb.getCausedByException() : ejb);
        }


    }

    public String getActionName() {
        return "validateProjectDeployment";
    }
}
