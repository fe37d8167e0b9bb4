package atg.service.dynamo.admincontext;

import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionUtil;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

/**
 * An AdminContextProvider that deals specifically with publishing projects.
 */

public class ProjectAdminContextProvider extends AdminContextProviderImpl {

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/service/dynamo/admincontext/ProjectAdminContextProvider.java#4 $$Change: 1179550 $";

  /** Provider id. */
  public static final String PROVIDER_ID = "project";
  /** Shared cache of the ProjectHome. */
  private static volatile ProjectHome sProjectHome = null;
  /**
   * Set only through setTransactionManager; both option lookups run their queries in transactions
   * demarcated on this manager.
   */
  private TransactionManager mTransactionManager;

  /** Get the provider id.
   * @see AdminContextProvider#getId()
   * @return The provider id.
   */
  public String getId() {
    return PROVIDER_ID;
  }

  /** Cache the ProjectHome outside the instance.
   * @return The ProjectHome.
   */
  public ProjectHome getProjectHome() {
    // Double-checked caching: the unsynchronized read skips the lock once the home is set, and the
    // field is volatile so other threads see the published reference.
    if (sProjectHome == null) {
      initilizeProjectHome();
    }
    return sProjectHome;
  }

  /** Statically cache the ProjectHome.
   */
  synchronized static void initilizeProjectHome() {
    if (sProjectHome == null) {
      sProjectHome = ProjectConstants.getPersistentHomes().getProjectHome();
    }
  }

  /** Set the TransactionManager reference.
   * @param pTransactionManager The TransactionManager.
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /** Get the TransactionManager.
   * @return The TransactionManager instance.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Push the workspace of the given project onto this thread's working context.
   *
   * @param pContextId The id of the project to push, or null for no development line.
   */
  public void pushContext(String pContextId) throws AdminContextException {
    // The development line pushed here must later be popped by popContext with the same id.
    try {
      // -- push the project's workspace if a project is given, otherwise a null development line
      if (pContextId == null) {
        // A null id still pushes an entry, so every push can be paired with a pop.
        WorkingContext.pushNullDevelopmentLine();
      }
      else {
        ProjectHome projHome = getProjectHome();
        Project projFound = projHome.findById(pContextId);
        if (projFound == null) {
          // Nothing has been pushed yet when this is thrown, so the working context is unchanged.
          throw new AdminContextException("Failed to find project "+pContextId);
        }
        WorkingContext.pushDevelopmentLine(resolveWorkspaceForProject(projFound));
        vlogDebug("Pushed workspace for {0}", new Object[] {pContextId});
      }
    }
    catch (FinderException e) {
      throw new AdminContextException(e);
    }
  }

  /**
   * Pop the development line from the working context and check that it is
   * the workspace of the given project.
   * @param pContextId The id of the project that was pushed, or null for no development line.
   */
  public void popContext(String pContextId) throws AdminContextException {
    // The expected workspace is resolved before popping. If the project lookup fails, nothing is
    // popped and the entry stays on the stack.
    try {
      Workspace workspace = null;
      // -- resolve the expected workspace if a project is given, otherwise expect null
      if (pContextId != null) {
        ProjectHome projHome = getProjectHome();
        Project projFound = projHome.findById(pContextId);
        if (projFound == null) {
          throw new AdminContextException("Failed to find project "+pContextId);
        }
        workspace = resolveWorkspaceForProject(projFound);
      }

      DevelopmentLine dlPopped = WorkingContext.popDevelopmentLine();
      // The first test covers both being null. After that, a null popped line never matches a
      // non-null workspace, and equals decides the rest.
      if (dlPopped != workspace && (dlPopped == null || !dlPopped.equals(workspace))) {
        // Thrown after the pop has already happened, so the mismatched line is no longer on the
        // stack.
        throw new AdminContextException("Popped development line != expected ("+dlPopped+" != "+workspace+")");
      }      
      vlogDebug("Popped site context of {0}", new Object[] {pContextId});
    }
    catch (FinderException e) {
      throw new AdminContextException(e);
    } 
  }

  /**
   * Get the context options for the active projects.
   * @throws AdminContextException If there is an error getting the projects.
   * @return The list of project options.
   */
  public ContextOption[] getAvailableOptions() throws AdminContextException {    
    // The lookup and the option building run inside one transaction on getTransactionManager().
    // Demarcation failures surface as AdminContextException.
    AdminContextTransactionAction<ContextOption[]> action = new AdminContextTransactionAction<ContextOption[]>() {
      public ContextOption[] doInTransaction() throws AdminContextException {
        try {
          // -- temporarily become super user so all projects can be read
          atg.deployment.server.SecurityManager.becomeTheSuperDood();
          ProjectHome projHome = getProjectHome();
          Collection collProjects = null;
          try {
            collProjects = projHome.findProjectsByStatus("Active", 0, 5000);          
          }
          catch (FinderException e) {
            throw new AdminContextException(e);
          }        
          ArrayList<ContextOption> optionList = new ArrayList<ContextOption>();
          for (Object objCur : collProjects) {
            Project projCur = (Project)objCur;
            optionList.add(createContextOptionFromProject(projCur));
          }
          // An empty result gives a zero-length array, not null.
          return optionList.toArray(new ContextOption[0]);
        }
        finally {
          atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
        }
      }
    };      
    return action.doWithTransaction(getTransactionManager());
  }  

  /**
   * Get the ContextOption for a particular project, queried by ID.
   * 
   * @param pID  The id of the project to retrieve.
   * @throws AdminContextException If there is an error retrieving the project.
   * @return The option for the given ID, or null if no matching project found.
   */
  public ContextOption getContextOptionById(final String pID) throws AdminContextException {
    // Runs in its own transaction, like getAvailableOptions.
    AdminContextTransactionAction<ContextOption> action = new AdminContextTransactionAction<ContextOption>() {
      public ContextOption doInTransaction() throws AdminContextException {
        try {
           Project projFound = getProjectHome().findById(pID);
           // A missing project is reported as null here, unlike pushContext and popContext, which
           // throw.
           if (projFound == null) {
             return null;
           }
           return createContextOptionFromProject(projFound);
        }
        catch (FinderException e) {
          throw new AdminContextException(e);
        }
      }
    };
    return action.doWithTransaction(getTransactionManager());
  }  

  /**
   * The option id is the project id, so it can be passed straight back to pushContext or
   * popContext.
   */
  protected ContextOption createContextOptionFromProject(Project pProject) {
    return new ContextOptionImpl(pProject.getId(), pProject.getDisplayName());
  }

  // -------------------------------------
  //  Inner class
  // -------------------------------------
  /** A typed transaction action that wraps transaction demarcation failures in
   * {@link AdminContextException}s.
   */
  protected static abstract class AdminContextTransactionAction<T> extends TransactionUtil.TypedTransactionAction<AdminContextException, T> {
    /**
     * Both demarcation hooks rethrow as AdminContextException, so callers of doWithTransaction see
     * a single checked exception type.
     */
    protected void handleBeginTransactionDemarcationException(TransactionDemarcationException pTransactionDemarcationException) throws AdminContextException {
      throw new AdminContextException(pTransactionDemarcationException);
    }

    protected void handleEndTransactionDemarcationException(TransactionDemarcationException pTransactionDemarcationException) throws AdminContextException {
      throw new AdminContextException(pTransactionDemarcationException);
    }
  }

  /**
   * Every failure from resolveWorkspace, including the unchecked EJBException, becomes an
   * AdminContextException.
   */
  protected Workspace resolveWorkspaceForProject(Project pProject) throws AdminContextException {
    try {
      return pProject.resolveWorkspace();
    }
    catch (VersionException ve) {
      // wrap as an AdminContextException
      throw new AdminContextException(ve);
    }
    catch (PublishingException pe) {
      throw new AdminContextException(pe);
    }
    catch (EJBException ejbe) {
      throw new AdminContextException(ejbe);
    }
  }

}
