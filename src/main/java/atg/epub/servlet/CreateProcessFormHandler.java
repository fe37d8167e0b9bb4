package atg.epub.servlet;

import atg.core.i18n.LocaleTools;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Process;
import atg.epub.project.ProcessHome;
import atg.epub.project.ProjectConstants;
import atg.process.ProcessException;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * This form handler generates a Process object, and puts
 * the handle in the 'process' value.  <p>
 * 
 * This class generates default values for display name and 
 * description.  These are controlled via the shouldUseDefaults()
 * method - if it returns 'true', the handler will fill in defaults
 * for those values that aren't explicitly set. 
 * 
 *  If you don't want to use default display name/description,
 *  then override shouldUseDefaults() or the generateDefault
 *  methods.
 * 
 * 
 * @beaninfo 
 *      description:  Servlet Bean for creating a new Process
 * @beaninfo 
 *      attribute:  derived
 */
public class CreateProcessFormHandler
  extends PortletFormHandler
{
  //-------------------------------------
  /**
   * Revision identifier of this source file.
   **/
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/CreateProcessFormHandler.java#3 $$Change: 1174377 $";
  //-------------------------------------
  // constants
  //-------------------------------------
  
  /** The resource bundle name */
  static final String RESOURCE_BUNDLE_NAME =
    "atg.epub.servlet.FormHandlerResources";

  /** The resource bundle */
  static ResourceBundle sResourceBundle = 
     ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  //-------------------------------------
  // property: DisplayName
  //-------------------------------------
  /** 
   * The display name of the project that will be generated. If this
   * is null and defaults are in use, a display name will be generated.
   * @beaninfo 
   *   description:  The Display Name of the project to be created
   */
  private String mDisplayName = null;
  
  public void setDisplayName( String pDisplayName )
  {
    mDisplayName = pDisplayName;
  }
  
  /**
   * @returns the resolved DisplayName
   **/
  public String getDisplayName()
  {
    // The generated default is stored in the field, so every later call returns the same value.
    // Generation happens on the first read, and only while the segment is "express".
    if ( mDisplayName == null && shouldUseDefaults() )
    {
      mDisplayName = generateDefaultDisplayName();
    }
    
    return mDisplayName;
  }
  //-------------------------------------
  // property:  Description
  //-------------------------------------
  /** 
   * The description of the project that will be generated. If this
   * is null and defaults are in use, a description will be generated.
   * @beaninfo 
   *   description:  The Description of the project to be created
   */
  private String mDescription = null;
  
  public void setDescription( String pDescription )
  {
    mDescription = pDescription;
  }
  
  /**
   * @return the resolved Description
   **/
  public String getDescription()
  {
    if ( mDescription == null && shouldUseDefaults() )
    {
      mDescription = generateDefaultDescription();
    }
    
    return mDescription;
  }
  
  //-------------------------------------
  // property: SegmentName
  //-------------------------------------
  /** 
   * The segment name, from the submitted form 
   * @beaninfo 
   *   description:  The segment name, from the submitted form.
   */
  private String mSegmentName = null;
  
  public void setSegmentName( String pSegmentName )
  {
    mSegmentName = pSegmentName;
  }
  
  /**
   * @return the resolved SegmentName
   */
  public String getSegmentName()
  {
    // Falls back to the "segmentName" request parameter and caches it in the field. Outside a
    // request the value stays null, so shouldUseDefaults() returns false.
    if ( mSegmentName == null && 
        ServletUtil.getCurrentRequest() != null )
    {
      mSegmentName = 
        ServletUtil.getCurrentRequest().getParameter( "segmentName" );
    }
    
    return mSegmentName;
  }
  
  //-------------------------------------
  // property: WorkflowName
  //-------------------------------------
  /** 
   * The workflow name, from the submitted form 
   * @beaninfo 
   *   description:  The workflow name, from the submitted form, 
   * or set as param.
   */
  private String mWorkflowName = null;
  
  public String getWorkflowName()
  {
    return mWorkflowName;
  }
  
  public void setWorkflowName( String pWorkflowName )
  {
    mWorkflowName = pWorkflowName;
  }
  
  //-------------------------------------
  // property: Process
  //-------------------------------------
  /** 
   * The Process that is the result of successful form submission.  
   * @beaninfo 
   *   description:  The Process that is the result of successful form submission
   */
  private Process mProcess = null;
  
  public Process getProcess()
  {
    return mProcess;
  }
  
  public void setProcess( Process pProcess )
  {
    mProcess = pProcess;
  }
  
  //-------------------------------------
  // property: SuccessProjectView
  //-------------------------------------
  /**
   * If the project is created successfully, then this
   * is the JSP that will be displayed next.
   * @beaninfo 
   *    description:  If the project is created successfully, then this
   *    is the JSP that will be displayed next.
   **/
  private String mSuccessProjectView = null;
  
  /**
   * @returns the SuccessProjectView
   **/
  public String getSuccessProjectView()
  {
    return mSuccessProjectView;
  }
  
  public void setSuccessProjectView( String pSuccessProjectView )
  {
    mSuccessProjectView = pSuccessProjectView;
  }
  
  //-------------------------------------
  // property: CreateSuccessURL
  //-------------------------------------
  /**
   * The URL to redirect to after the process is created.
   * @beaninfo
   *   description:  The success URL for creating a process.
   **/
  private String mCreateSuccessURL = null;
  
  public void setCreateSuccessURL( String pCreateSuccessURL )
  {
    mCreateSuccessURL = pCreateSuccessURL;
  }
  
  public String getCreateSuccessURL()
  {
    return mCreateSuccessURL;
  }
  
  //-------------------------------------
  // property: VersioningLayerTools
  //-------------------------------------
  /**
   * @beaninfo 
   *    description:  The service used to set the project context
   **/
  private VersioningLayerTools mVersioningLayerTools = null;
  
  /**
   * this is a service
   **/
  public void setVersioningLayerTools( VersioningLayerTools pVersioningLayerTools )
  {
    mVersioningLayerTools = pVersioningLayerTools;
  }
  
  /**
   * this is a service
   **/
  public VersioningLayerTools getVersioningLayerTools()
  {
    return mVersioningLayerTools;
  } 
  
  //-------------------------------------
  // method: preCreateProcess
  //-------------------------------------
  /**
   * This is run before the createProcess call is made.     
   * Override this method if you need to do something before 
   * you create the Process (but after you've checked form
   * values.)<p>
   * 
   *  Errors should be handled in here by calling 
   *  addFormException().
   * @param pRequest the current request
   * @param pResponse the current response
   **/
  public void preCreateProcess( DynamoHttpServletRequest pRequest, 
                           DynamoHttpServletResponse pResponse )
  {
    // the default implementation does nothing
  }
  
  
  //-------------------------------------
  // method: postCreateProcess
  //-------------------------------------
  /**
   * This is run after a new Process is successfully created.     
   * Override this method if you need to do something further.<p>
   * 
   *  Errors should be handled in here by calling 
   *  addFormException().
   * @param pRequest the current request
   * @param pResponse the current response
   **/
  public void postCreateProcess( DynamoHttpServletRequest pRequest, 
                           DynamoHttpServletResponse pResponse )
  {    
    // put the projectView attribute in the session
    if ( getProcess() != null )
    {
      // getSession() with no arguments creates a session if none exists, so this never returns
      // null.
      HttpSession session = pRequest.getSession( );
      // The success view is written to both the HTTP session and the ATG session map, the latter
      // only if it resolves.
      session.setAttribute( "projectView", 
                            getSuccessProjectView() );
      
      // set projectView in the ATG session
      Map atgSession = (Map)pRequest.resolveName( 
        "/atg/web/ATGSession" );
      if ( atgSession != null )
      {
        atgSession.put( "projectView", getSuccessProjectView() );
      }
      
      // set the project context in the ActionThread through the 
      // VersioningLayerTools service
      VersioningLayerTools vlt = getVersioningLayerTools();
      PublishingConfiguration cfg = PublishingConfiguration.getPublishingConfiguration();
      WorkflowView wv = cfg.getWorkflowView();
      boolean contextSet = false;
      try
      {
        Collection activeTasks = wv.getActiveTasks( 
          getProcess().getId(), null, TaskAccessRights.EXECUTE, 3 );
        
        // The project context is set only when exactly one executable active task is returned.
        // With none or several, the finally block resets the context instead.
        if ( activeTasks.size() == 1 )
        {
          
          // set the project context for the workflow instance of the task.
          TaskInfo task = 
            ( TaskInfo )activeTasks.iterator().next();
          
          // This process name identifies which of the process's workflow instances owns the task.
          String processName = 
            task.getTaskDescriptor().getWorkflow().getProcessName();
          
          Iterator iter = getProcess().getWorkflowInstances().iterator();
          
          RepositoryItem wkfl = null;
          
          // stop at the matching instance; if none matches, the last one is used
          while ( iter.hasNext() )
          {
            wkfl = ( RepositoryItem )iter.next();
            String pName = ( String )wkfl.getPropertyValue( "processName" );
            
            if ( processName.equals( pName ) )
            {
              break;
            }           
          }
          
          // The context combines the project id, the chosen workflow instance id and the task's
          // element id.
          vlt.setProjectContext( 
            getProcess().getProject().getId(),
            wkfl.getRepositoryId(), 
            task.getTaskDescriptor().getTaskElementId() );
          // This is set only after setProjectContext() succeeds, so any earlier failure still
          // reaches the reset in the finally block.
          contextSet = true;
        }
      }
      catch ( ServletException se )
      {
        addFormException( new ServletException( 
          getResource( "unableToCreateProcess" ), se ) );
      }
      catch ( WorkflowException we )
      {
        addFormException( new ServletException( 
          getResource( "unableToCreateProcess" ), we ) );
      }
      finally
      {
        // just make sure the context gets cleared.  
        if ( contextSet == false )
        {
          // Runs whenever the context was not set, whether through the task count or an exception.
          // The project id is set with "-1" for both the workflow and the task ids.
          try
          {
            vlt.setProjectContext( 
                getProcess().getProject().getId(),
                "-1", 
                "-1" );
          }
          catch ( ServletException se )
          {
            addFormException( new ServletException( 
              getResource( "unableToCreateProcess" ), se ) );
          }
        }
      }
    }      
  }
  
  /**
   * This method determines whether or not to use the default generation of 
   * display name/description/etc or if values (already set) should be used.<p>
   * 
   * If this method returns 'false', default display name/description 
   * functionality will be bypassed (unless overridden by code inheritance.)  The
   * default implementation is that if the segmentName parameter is set to 'express'
   * (request scoped), then the form handler will generate defaults.<p>
   * 
   * @return true if defaults should be used, otherwise false
   **/
  public boolean shouldUseDefaults()
  {
    // The match is exact and case-sensitive. A null or blank segment means no defaults are
    // generated.
    return "express".equals( getSegmentName() );
  }
  
  /**
   * Generates a default display name 
   * @return the generated default display name
   **/
  public String generateDefaultDisplayName()
  {
    // create the default display name
    StringBuffer buf = new StringBuffer();
    LocaleTools tools = LocaleTools.getInstance();
    // The date pattern and the locale both come from the user's formatting settings.
    DateFormat dateFormat = 
      new SimpleDateFormat( 
        tools.getUserFormattingLocaleHelper().getDateTimePattern(), 
        tools.getUserFormattingLocaleHelper().getLocale() );

    buf.append( dateFormat.format( new Date() ) );

    // Example result: "<formatted date> - First Last". A user with firstName but no lastName gets
    // "<formatted date> - First". Without a profile or firstName, only the date is returned, and
    // lastName is ignored.
    RepositoryItem user = ServletUtil.getCurrentUserProfile();

    if ( user != null )
    {
      // get the data from the user and generate a display name
      Object forename = user.getPropertyValue( "firstName" );
      if ( forename != null )
      {
        buf.append( " - " );
        buf.append( (String)forename );
        Object surname = user.getPropertyValue( "lastName" );
        if ( surname != null )
        {
          buf.append( " " );
          buf.append( (String)surname );
        }
      }
    }

    return buf.toString();
  }
  
  /**
   * Generates a default description
   * @return the generated default description 
   **/
  public String generateDefaultDescription()
  {
    // create the default description
    if ( "express".equals( getSegmentName() ) )
    {
      // getDescription() calls this only when shouldUseDefaults() is true. The empty-string branch
      // is reached only by direct calls or through an overridden shouldUseDefaults().
      return getResource( "emergencyProjectDescription" );
    }
    else
    {
      return "";
    }
  }
  
  //-------------------------------------
  // method: handleCreateProcess
  //------------------------------------- 
  /**
   * This method tells the process bean to create a new Process
   * based on the values in the other fields. <br><br>
   * 
   * Override the pre-/post- versions in a subclass to perform 
   * additional work.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   * @return always false
   * @exception ServletException an error occurred while executing the operation
   * @exception IOException if an error occurred while reading the data
   */
    	    
  public boolean handleCreateProcess ( PortletRequest pRequest,
                                PortletResponse pResponse)
    throws ServletException, IOException 
  {
    // Portlet requests carry the Dynamo request as the "atg.servlet.request" attribute. The
    // response comes from that Dynamo request, not from pResponse.
    DynamoHttpServletRequest request = 
      ( DynamoHttpServletRequest )pRequest.getAttribute( "atg.servlet.request" );
    // The inner handler's result is discarded. The portlet variant always returns false, whether
    // it failed or redirected.
    handleCreateProcess( request, request.getResponse() );
    
    // always return false
    return false;
  }
  
  /**
   * This method tells the process bean to create a new Process
   * based on the values in the other fields. <br><br>
   * 
   * Override the pre-/post- versions in a subclass to perform 
   * additional work.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   * @return true to continue page evaluation, otherwise false.
   * @exception ServletException an error occurred while executing the operation
   * @exception IOException if an error occurred while reading the data
   */
    	    
  public boolean handleCreateProcess ( DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException 
  {
    if (isLoggingDebug()) logDebug( "in handleCreateProcess" );
    
    // clear exceptions
    resetFormExceptions();
    
    // check for display name and workflow name
    if ( StringUtils.isBlank( getDisplayName() ) )
    {
      // Validation messages use the user's locale. Creation failures below use the class-level
      // bundle.
      addFormException( new ServletException( 
        getResource( "missingProjectName", ServletUtil.getUserLocale() ) ) );
    }
    
    if ( StringUtils.isBlank( getWorkflowName() ) )
    {   
      addFormException( new ServletException( 
        getResource( "missingWorkflowName", ServletUtil.getUserLocale() ) ) );
    }
    
    // if we've got an exception, bail
    if ( hasFormExceptions() )
    {
      return true;
    }
    
    // before with the creation
    preCreateProcess( pRequest, pResponse );
    
    // Errors added by preCreateProcess() stop the handler before anything is created.
    if ( hasFormExceptions() )
    {
      return true;
    }
    
    // determine what the segment name is
    String segmentName = getSegmentName();
    
    // The "main" fallback is local only. The segmentName field keeps its blank value, so
    // shouldUseDefaults() is unaffected.
    if ( StringUtils.isBlank( segmentName ) )
    {
      segmentName = "main";
    }
    
    try
    {
      // Create the process bean
      ProcessHome beanProcessHome = ProjectConstants.getBeanHomes().getProcessHome();
      Process beanProcess = beanProcessHome.create();
      // Set the process bean properties
      beanProcess.setDisplayName( getDisplayName() );
      beanProcess.setDescription( getDescription() );
      
      // get the persistent process home
      ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();
      // The persistent process is built from the bean values together with the workflow and
      // segment names. That persistent process, not the bean, becomes the handler's result.
      Process process = processHome.initializeProcess( beanProcess, getWorkflowName(), segmentName );
        
      // store the created process
      setProcess( process );
      
      if (isLoggingDebug()) logDebug( "created new process" );
      
    }
    catch ( ActionException e )
    {
      // just process the failed actions and add them all as exceptions
      e.printStackTrace();
      
      FailedActionInfo[] fai = e.getFailedActionInfos();
      
      if ( fai != null && fai.length > 0 )
      {
        for ( int i = 0 ; i < fai.length ; i++ ) 
        {          
          Throwable innerException = fai[ i ].getException();
          
          // A ProcessException is unwrapped, and its cause becomes the form exception's cause. Any
          // other failure is wrapped as is.
          if ( innerException instanceof ProcessException )
          {
            addFormException( new ServletException(
              ( ( ProcessException )innerException ).getCause() ) );
          }
          else
          {
            addFormException( new ServletException(
                innerException ) );
          }  
        }
      }
      else
      {
        addFormException( new ServletException( 
            getResource( "unableToCreateProcess" ), e ) );
      }
    }
    catch ( CreateException e )
    {
      e.printStackTrace();
      addFormException( new ServletException( 
          getResource( "unableToCreateProcess" ), e ) );
    }
    catch ( WorkflowException e )
    {
      // Log error and add exception
      e.printStackTrace();
      addFormException( new ServletException( 
          getResource( "unableToCreateProcess" ), e ) );
    }
    catch ( TransactionDemarcationException e )
    {
      // Log error and add exception
      e.printStackTrace();
      addFormException( new ServletException( 
          getResource( "unableToCreateProcess" ), e ) );
    }
    catch ( EJBException e )
    {
      // Log error and add exception
      e.printStackTrace();
      // The form exception carries the exception the EJBException reports as its cause, not the
      // EJBException itself.
      addFormException( new ServletException( 
          getResource( "unableToCreateProcess" ), e.getCausedByException() ) );
    }
    
    // if we've got an exception, bail
    if ( hasFormExceptions() )
    {
      return true;
    }
    
    // after with the creation
    postCreateProcess( pRequest, pResponse );
    
    // Errors from postCreateProcess() suppress the success redirect even though the process
    // already exists.
    if ( hasFormExceptions() )
    {
      return true;
    }
    
    // success?
    return checkFormSuccess( getCreateSuccessURL(), pRequest, pResponse );
  }
  
  //-------------------------------------
  // i18n-related stuff
  //-------------------------------------
  
  /**
   * Get a localized resource
   * @param pName Name of the resource to be retrieved
   * @return the localized resource
   **/
  protected String getResource( String pName )
  {
    return ResourceUtils.getMsgResource ( pName, 
                                          RESOURCE_BUNDLE_NAME, 
                                          sResourceBundle );
  }  

  /**
   * Gets the localized resource
   * @param pName Name of the resource to be retrieved
   * @param pArgs a set of arguments
   * @return the localized resource
   **/
  protected String getResource ( String pName, Object[] pArgs )
  {
    return ResourceUtils.getMsgResource( pName,
                                         RESOURCE_BUNDLE_NAME,
                                         sResourceBundle, 
                                         pArgs );
  }

  /**
   * Get a localized resource in the specified locale
   * @param pName Name of the resource to be retrieved
   * @param pLocale the locale of the resource   
   * @return the localized resource
   **/
  protected String getResource ( String pName, Locale pLocale )
  {
    // Each call looks up a bundle for the given locale. The overloads without a locale use the
    // static bundle loaded when the class is initialised.
    ResourceBundle localeBundle =
      ResourceUtils.getBundle( RESOURCE_BUNDLE_NAME, pLocale );

    return ResourceUtils.getMsgResource( pName,
                                         RESOURCE_BUNDLE_NAME,
                                         localeBundle );
  }

  /**
   * Gets the localized resource
   * @param pName Name of the resource to be retrieved
   * @param pLocale the locale of the resource 
   * @param pArgs a set of arguments
   * @return the localized resource
   **/
  protected String getResource ( String pName, Locale pLocale, Object[] pArgs )
  {
    ResourceBundle localeBundle = 
      ResourceUtils.getBundle( RESOURCE_BUNDLE_NAME, pLocale );

    return ResourceUtils.getMsgResource( pName,
                                         RESOURCE_BUNDLE_NAME,
                                         localeBundle, 
                                         pArgs );
  }

  //-------------------------------------
  /**
   * If we've got a success URL, we'll go there at the end of a 
   * successful handler method.
   * @param pSuccessURL if non-null, will redirect to this after successful
   * handler method
   * @param pRequest the request
   * @param pResponse the response
   * @return true if processing should continue
   * @exception IOException if an error occurred while reading the data
   * @exception ServletException if an error occurred
  **/  
  protected boolean checkFormSuccess ( String pSuccessURL, 
                                       DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse )
      throws IOException, ServletException 
  {
    // A null success URL means no redirect, and true lets the page continue. After a redirect,
    // false stops further page processing.
    if ( pSuccessURL != null ) 
    {
      if (isLoggingDebug())
        logDebug( "success - redirecting to: " + pSuccessURL );

      // Redirect to the success URL
      pResponse.sendLocalRedirect( pSuccessURL, pRequest );
      return false;
    }

    return true;
  }
}
