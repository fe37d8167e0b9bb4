package atg.epub.servlet;

import atg.epub.PublishingConfiguration;
import atg.epub.project.ProcessHome;
import atg.epub.project.ProcessTaskInfoHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.workflow.WorkflowView;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.FinderException;
import javax.portlet.PortletRequest;

/** This is the base class for all the form handlers in the publishing
  * system.  Most methods would delegate to the other publishing model and
  * homes classes. This form handler also provides methods that help out in
  * building a descriptive message.
  */


public abstract class PublishingPortletFormHandler extends PortletFormHandler {

  //----------------------------------------
  /** Class version string. **/
  public static String CLASS_VERSION =
  "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/PublishingPortletFormHandler.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constants

  /** Resource bundle name for error message strings */
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.servlet.FormHandlerResources";

  /** Resource bundle for error message strings */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);


  //-------------------------------------
  // Properties
 
 protected static ProcessHome sProcessHome = 
                        ProjectConstants.getPersistentHomes().getProcessHome();
 
 /**
  * The homes are fetched once, when the class loads, and every handler instance shares them.
  */
 protected static ProjectHome sProjectHome =  
                        ProjectConstants.getPersistentHomes().getProjectHome();
 
 protected static ProcessTaskInfoHome sProcessTaskInfoHome =
                      ProjectConstants.getPersistentHomes().getProcessTaskInfoHome();
  

 /**
  * There is one configuration for the whole class. getConfiguration returns this same shared
  * object to every handler.
  */
 protected static final PublishingConfiguration sConfiguration = 
                                    PublishingConfiguration.getPublishingConfiguration ();
  
  /** Current processes. */
  protected atg.epub.project.Process mProcess=null;

  /** Current projects */
  protected Project mProject = null;

  /** Constructor. */
  protected PublishingPortletFormHandler () {
  }

  /**
   * Return the configuration.
   *
   * @return the configuration.
   */

   public PublishingConfiguration getConfiguration () {
        return sConfiguration;
   }

  /**
   * The workflow view and the ids are per-instance state. The ids are only used when getProcess or
   * getProject does its first lookup.
   */
  private WorkflowView mWorkflowView = null;
  private String mProcessId = null;
  private String mProjectId = null;

  /**
   * Return the workflow view.
   *
   * @return the workflow view.
   */

   public WorkflowView getWorkflowView () {
        return mWorkflowView;
   }

  /**
   * Set the workflow view.
   */

   public void setWorkflowView (WorkflowView pWorkflowView) {
        mWorkflowView = pWorkflowView;
  }

  /**
   * Set the id of the persistent process component in use.
   */

   public void setProcessId (String pProcessId) {
      mProcessId = pProcessId;
   }
   
   /**
   * Get the id of the persistent process component in use.
   */

   public String getProcessId () {
      return mProcessId;
   }


  //---------------------------------------------------------------------
  /**
   * Set the id of the persistent project component in use.
   */

   public void setProjectId (String pProjectId) {
        mProjectId = pProjectId;
   }

  //---------------------------------------------------------------------
   /**
   * Get the id of the persistent project component in use.
   */

   public String getProjectId () 
    {
        return mProjectId;
    }
     
   	
  //---------------------------------------------------------------------
  /**
   * Returns the Process object.
   */

   public atg.epub.project.Process getProcess() throws FinderException  
   {
     // The process is looked up on first use and then cached for the life of this handler. Calling
     // setProcessId later does not refresh a process that is already cached. If the lookup returns
     // null, it runs again on the next call.
     if(mProcess==null)
       mProcess = sProcessHome.findById (mProcessId); 
        
     return mProcess;
    }
 
  //---------------------------------------------------------------------
  /**
   * Returns the Project object.
   */

   public Project getProject() throws FinderException  
   {   
        // The project follows the same lazy rule: the first successful lookup is cached, and later
        // calls to setProjectId do not replace it.
        if(mProject==null)
           mProject = sProjectHome.findById (mProjectId);
      
      return mProject;
   }
     
   	
  //---------------------------------------------------------------------
  /**
   * Returns the ProcessHome object.
   */

   public ProcessHome getProcessHome() 
   {
     return sProcessHome; 
   }
   
  //---------------------------------------------------------------------
  /**
   * Returns the ProjectHome object.
   */

   public ProjectHome getProjectHome() 
   {
     return sProjectHome; 
   }
   
  //---------------------------------------------------------------------
  /**
   * Returns the ProcessTaskInfoHome object.
   */

   public ProcessTaskInfoHome getProcessTaskInfoHome() 
   {
     return sProcessTaskInfoHome; 
   }


  //---------------------------------------------------------------------
    @Override
    protected DynamoHttpServletRequest getCurrentDynamoRequest(PortletRequest pRequest){
        // The Dynamo request is read from the portlet request attribute "atg.servlet.request". If
        // that attribute is absent, this returns null.
        return (DynamoHttpServletRequest)(pRequest.getAttribute("atg.servlet.request"));
    }
    
    @Override
    protected DynamoHttpServletResponse getCurrentDynamoResponse(DynamoHttpServletRequest pDynamoRequest)   {
        // The response is taken from the Dynamo request, not from the portlet, so it always
        // matches the request it was obtained from.
        return pDynamoRequest.getResponse();
    }
    


  //---------------------------------------------------------------------
  /**
   * Return the locale-specific String for the resource with the given name.
   * This is a convenience method that simply delegates to 
   * FormHandlerResources.getMsgResource(name)
   */
  protected String getResource(String name) {
     // The message is looked up through FormHandlerResources, which chooses the locale.
     return FormHandlerResources.getMsgResource(name);

  }

  /**
   * Return the locale-specific String for the resource with the given name and locale.
   * This is a convenience method that simply delegates to 
   * FormHandlerResources.getMsgResource(name, pLocale)
   */

  protected String getResource(String name, Locale pLocale) {
    // The given locale is passed through unchanged to select the message.
    return  FormHandlerResources.getMsgResource(name, pLocale);

  }
  /**
   * Return the locale-specific formatted String for the resource with the given name.
   * Format substitutions are made with params.
   * This is a convenience method that simply delegates to 
   * FormHandlerResources.getMsgResource(name, params)
   */
  protected String getResource(String name, Object params[]) {
      return  FormHandlerResources.getMsgResource(name, params);

  }

  /**
   * Return the locale-specific formatted String for the resource with the given name 
   * and locale. Format substitutions are made with params.
   * This is a convenience method that simply delegates to 
   * FormHandlerResources.getMsgResource(name, pLocale, params)
   */

  protected String getResource(String name, Locale pLocale, Object params[]) {
      // This combines both variants: the explicit locale chooses the message, and params fill its
      // format placeholders.
      return  FormHandlerResources.getMsgResource(name, pLocale, params);
    
  }

 

}
