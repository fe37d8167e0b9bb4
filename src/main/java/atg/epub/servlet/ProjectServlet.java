package atg.epub.servlet;

import atg.adapter.secure.GenericSecuredRepository;
import atg.repository.RepositoryException;
import atg.repository.SecuredRepository;
import atg.security.StandardAccessRights;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.PostRequestProcessor;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServletImpl;
import atg.servlet.pipeline.PrePassRequestPipelineableServlet;
import atg.versionmanager.WorkingContext;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This servlet sets the project context for incoming requests.  If the user
 * may read processes and projects, it asks the <code>VersioningLayerTools</code>
 * component to set the <code>WorkingContext</code>s project for the request,
 * and reverts the <code>WorkingContext</code> after the request.
 */
public class ProjectServlet 
  extends InsertableServletImpl 
  implements PrePassRequestPipelineableServlet {

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ProjectServlet.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties

  //---------------------------------------------------------------------
  // property: VersioningLayerTools
  VersioningLayerTools mVersioningLayerTools;

  /**
   * Set the VersioningLayerTools
   */
  public void setVersioningLayerTools(VersioningLayerTools pVersioningLayerTools) {
    mVersioningLayerTools = pVersioningLayerTools;
  }
  
  /**
   * Return the VersioningLayerTools
   */
  public VersioningLayerTools getVersioningLayerTools() {
    return mVersioningLayerTools;
  }
  
  //---------------------------------------------------------------------
  // property: SecuredPublishingRepository
  SecuredRepository mSecuredPublishingRepository;

  /**
   * Set the SecuredPublishingRepository.  This repository is used to check
   * the user's permissions.
   */
  public void setSecuredPublishingRepository(SecuredRepository pSecuredPublishingRepository) {
    mSecuredPublishingRepository = pSecuredPublishingRepository;
  }
  
  /**
   * Return the SecuredPublishingRepository
   */
  public SecuredRepository getSecuredPublishingRepository() {
    return mSecuredPublishingRepository;
  }

  /**
   * Sets up the project context via prePassRequest, then passes the
   * request on down the pipeline.
   */
  public void service (DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
      // prePassRequest runs before passRequest so that every servlet further down the pipeline
      // sees the project context. This servlet's absolute name is used as the post-request
      // processor name.
      prePassRequest(pRequest, pResponse, getAbsoluteName());
      
      try {
        passRequest(pRequest, pResponse);
      } finally {        
      }
  }

  /**
   * Set the Project into <code>WorkingContext</code> and add a postRequestProcessor
   * to revert the WorkingContext.  The project context is only set if the
   * user has read access to processes and projects.
   */
  public void prePassRequest(DynamoHttpServletRequest pRequest, 
    DynamoHttpServletResponse pResponse, String pPostRequestProcessorName) throws IOException, ServletException {

    boolean setProjectContext = false;
    
    // Only a GenericSecuredRepository is checked for access. Any other repository type, or a null
    // one, sets the project context without a check.
    if (mSecuredPublishingRepository instanceof GenericSecuredRepository) {
      GenericSecuredRepository sr = (GenericSecuredRepository) mSecuredPublishingRepository;

      try {
        // Both read rights are required. Read access to only one of process or project leaves the
        // context unset.
        if (sr.hasAccess("process", StandardAccessRights.READ) &&
            sr.hasAccess("project", StandardAccessRights.READ)) {
          setProjectContext = true;
        } else {
          if (isLoggingWarning()) {
            // The warning is logged only when a project parameter was actually sent, and it echoes
            // that value.
            if (null != pRequest.getParameter("project")) {
              vlogWarning ("Ignoring project parameter \"{0}\" because user does not have permission at access processes and/or projects.",
                           new Object[] { pRequest.getParameter("project") });
            }
          }
        }
      } catch (RepositoryException re) {        
        // A repository failure counts as no access. The context stays unset and the request still
        // continues down the pipeline.
        if (isLoggingWarning()) {
          logWarning(re);
        }
        setProjectContext = false;
      }      
    } else {
      setProjectContext = true;
    }
    
    // The processor is created before setProjectContext, so its snapshot holds the context as it
    // was before this request changed it. When access is denied, nothing is registered and nothing
    // is reverted.
    if (setProjectContext) {
    
      // register the post-request processor.
      ServletUtil.addPostRequestProcessor(pRequest, pResponse,
        new UnsetProjectPostRequestProcessor(),
        pPostRequestProcessorName);

      // set the context.      
      mVersioningLayerTools.setProjectContext(pRequest, pResponse);
    }
    
  }

  /**
   * Restores the WorkingContext once the request is over, so a project set for one request does
   * not remain on the thread.
   */
  class UnsetProjectPostRequestProcessor implements PostRequestProcessor
  {
    WorkingContext.WorkingContextSnapshot mSnapshot;

    UnsetProjectPostRequestProcessor ()
    {
      // The snapshot is taken when the processor is constructed. Constructing it after the context
      // is changed would capture the changed context and revert to it.
      mSnapshot = WorkingContext.getSnapshot();
    }

    // revert the working context to the snapshot taken at construction.
    public void afterRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse ) 
      throws ServletException, IOException {

      mSnapshot.revertTo();
      
    }
    
  }
  
}
