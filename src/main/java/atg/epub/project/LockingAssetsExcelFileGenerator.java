package atg.epub.project;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.deployment.server.DeploymentServer;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.servlet.ServletUtil;
import atg.servlet.file.FileGenerator;
import atg.userprofiling.ProfileTools;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * This class implements {@link atg.servlet.file.FileGenerator} to write to Excel
 * format.
 * <p>
 * This class must be created as a Dynamo Component and then configured to
 * write out the excel file through a file link. The project id must be passed in
 * as a servlet parameter to identify the owning project for the given link.
 */

public class LockingAssetsExcelFileGenerator 
  extends GenericService 
  implements FileGenerator {

  //-----------------------------------
  // Constants
  //-----------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/LockingAssetsExcelFileGenerator.java#3 $$Change: 1174377 $";

/** Name of the resource bundle file for this class */
  protected static final String sResourceBundleName = 
      "atg.epub.project.LockingAssetsResources";
  /** Handle to the resource bundle for this class */
  protected static ResourceBundle sResourceBundle = ResourceBundle
      .getBundle(sResourceBundleName);

  /**
   * Request parameter name read by both getFileName and generateFile. The file link must pass the
   * project id under this name.
   */
  public static final String CURRENT_PROJECT_ID = "projectId";
  public static final String FILE_NAME_PREFIX = "lockedAssets";
  public static final String FILE_NAME_EXTENSION = ".xls";
  public static final String PAGE_ONE = "Locked Assets";

  /** FileGenerator property */
  String mContentType;

  //-----------------------------------
  // Public Methods
  //-----------------------------------
  /**
   * Sets the ContentType property.
   * 
   * @beaninfo description: Filegenerator property for Excel 
   * content type.
   */

  public void setContentType(String pContentType) {
    mContentType = pContentType;
  }

  /**
   * Gets the ContentType property.
   * 
   * @return java.lang.String
   */
  public String getContentType() {
    return mContentType;
  }

  /** FileGenerator property */
  String mFileName = FILE_NAME_PREFIX;

  /** FileGenerator property */
  Map mHeaders;

  /** Property to hold the handle to the Deployment server */
  DeploymentServer mServer;
  /** Property to hold the handle to the Profile Tools component */
  ProfileTools mProfileTools;

  /**
   * Sets the FileName property.
   * 
   * @beaninfo description: filegenerator property for Excel filename
   */
  public void setFileName(String pFileName) {
    mFileName = pFileName;
  }

  /**
   *  Check to see if the file link has a parameter for the project.
   * 
   * @return the excel filename "lockedAssets-{projectId}.xls"
   */
  public String getFileName() {
	// Outside a request there is no parameter, so the name falls back to the plain form. For
	// example, "lockedAssets" with projectId "prj123" gives "lockedAssets-prj123.xls", and
	// "lockedAssets.xls" when the id is absent. setFileName replaces the "lockedAssets" default.
	String projectId = null;
	if (ServletUtil.getCurrentRequest() != null) {
		projectId = ServletUtil.getCurrentRequest().getParameter(CURRENT_PROJECT_ID);
	}
    if (StringUtils.isEmpty(projectId))
    {
      return mFileName + FILE_NAME_EXTENSION;
    }
    else
    {
      return mFileName + "-" + projectId + FILE_NAME_EXTENSION;
    }
  }

  /**
   * Sets the Headers property.
   * 
   * @beaninfo description: filegenerator property for file headers
   */
  public void setHeaders(Map pHeaders) {
    mHeaders = pHeaders;
  }

  /**
   * Gets the Headers property.
   * 
   * @return java.util.Map
   */
  public Map getHeaders() {
    return mHeaders;
  }


  /**
   * Sets the Server property.
   */
  public void setServer(DeploymentServer pServer) {
    mServer = pServer;
  }

  /** 
   * Gets the Server property 
   * @return DeploymentServer
   */
  public DeploymentServer getServer() {
    return mServer;
  }

  /** Version manager */
  VersionManager mVersionManager;

  /** 
   * Sets the VersionManager property 
   */
  public void setVersionManager (VersionManager pVersionManager)
  {
    mVersionManager=pVersionManager;
  }

  /** Gets the VersionManager property
   * 
   */
  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }

  /** 
   * sets the ProfileTools property 
   *
   * @beaninfo description: hold the handle to the Profile Tools
   */
  public void setProfileTools(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  /**
   * Gets the ProfileTools reference
   * 
   */
  public ProfileTools getProfileTools() {
    return mProfileTools;
  }


  //-----------------------------------
  // FileGenerator Contract Methods
  //-----------------------------------

  /**
   * This method will query the version manager to find all assets
   * in the project that are checked out. It will then discover 
   * all the projects and excel will write out a line for each asset
   * for each locking asset in a different project. This information
   * includes asset name and asset type, base and current versions,
   * and working version status.
   */
  public void generateFile(HttpServletRequest pRequest,
                           HttpServletResponse pResponse)
      throws IOException, ServletException {

    // Everything goes to one sheet. Every exit path, including the early returns after an error
    // label, reaches the finally block that writes the workbook. The response therefore always
    // carries a workbook, possibly with no cells.
    ServletOutputStream out = null;
    WritableWorkbook workbook = null;
    WritableSheet sheet = null;

    try {
      // Create the workbook
      out = pResponse.getOutputStream();
      workbook = createWriteableWorkbook(pResponse.getOutputStream());
      sheet = workbook.createSheet(PAGE_ONE, 0);
      
      // Get the current project Id
      String projectId = pRequest.getParameter(CURRENT_PROJECT_ID);
      // if projectId is null then we have a problem :(
      if (StringUtils.isEmpty(projectId))
      {
        String errorMsg = 
                  ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.projectIdNull",
                                               sResourceBundleName,
                                               getResourceBundle());
        
        // The error goes to cell A1 as well as the log, so the user sees it in the downloaded
        // file.
        handleError(errorMsg, sheet);
        return;
      }

      Project project = ProjectConstants.getPersistentHomes().getProjectHome().findById(projectId);
      // if no project then we have a problem :(
      if (project == null)
      {
        String errorMsg = 
                  ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.projectNotFoundForId",
                                               sResourceBundleName,
                                               getResourceBundle(),
                                               projectId);
        
        handleError(errorMsg, sheet);
        return;
      }

      // if project is deployed, there should be no locked items
      if (project.isCheckedIn())
        {
          // A checked-in project yields an empty sheet with no header row.
          return;
        }
      
      //only checked out assets are in this list so we are good here.
      Set <ManagedElement> assets = (Set <ManagedElement>) project.getAssets();
      // A null or empty asset set yields a one-cell message instead of a table.
      if (assets == null || assets.isEmpty()) {
        String msg =
          ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.noOpenAssets",
                                       sResourceBundleName,
                                       getResourceBundle(),
                                       project.getDisplayName());
        try {
            // Create the first label and add it to the sheet
            if (sheet != null) {  
              Label error = createLabel(0,0,msg);
              sheet.addCell(error);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        return;
      }

      // OK. We have the assets. let's see if they are checked out by other projects.
      String [] assetColumnHeaders = 
        {ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.assetNameColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle()),
         ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.projectColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle()),
         ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.sourceColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle()),
         ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.typeColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle()),
         ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.baseVersionColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle()),
         ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.currentVersionColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle()),
         ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.statusColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle()),
         ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.projectCreatorColumnHeader",
                                      sResourceBundleName,
                                      getResourceBundle())
        };


      // Maps each asset of the project to the workspace that holds its lock. The project's own
      // workspace can be among the values.
      Map <ManagedElement,Workspace> assetToWorkspaceMap = mVersionManager.lockedBy(assets);
  
      // Collect all the projects
      List <Project> lockingProjects = new ArrayList <Project> ();
      for (Workspace lockingWorkspace : new java.util.LinkedHashSet<Workspace>(assetToWorkspaceMap.values()))
        {
          Project lockingProject =
           ProjectConstants.getPersistentHomes().getProjectHome().findProjectByWorkspaceName(lockingWorkspace.getName());
          // Workspaces with no owning project are only logged; they never appear in the sheet.
          if(lockingProject == null) {
            if(isLoggingError()) {
              logError(ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.projectNotFoundForWorkspace",
                                                    sResourceBundleName,
                                                    getResourceBundle(),
                                                    lockingWorkspace.getName()));
            }
            continue;
          }
          // The project's own workspace is skipped so that only other projects are listed.
          if (lockingProject.getId().equals(projectId))
            continue;
          lockingProjects.add(lockingProject);           
                
        }            

      // When only the project itself or unmapped workspaces hold locks, a single message replaces
      // the table.
      if (lockingProjects.isEmpty())
        {
          String msg = 
            ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.noLockingProjects",
                                         sResourceBundleName,
                                         getResourceBundle(),
                                         project.getDisplayName());
          Label nada = createLabel(0,0,msg);
          sheet.addCell(nada);
          return;
        }

      // Row 0 holds the headers. Their order must match the column indices 0 to 7 used for the
      // data cells below.
      for(int cIdx=0; cIdx<assetColumnHeaders.length; cIdx++) {  
        Label assetHeaderCell = createLabel(cIdx,0,assetColumnHeaders[cIdx]);
        sheet.addCell(assetHeaderCell);
      }    
  
      // Data rows start directly under the header row.
      int rowIdx = 1;
      // Now iterate through all the projects, and then through their assets creating 
      // the appropriate lines is the spreadsheet as we go.

      for (Project lockingProject : lockingProjects)
      {
        String projectName = lockingProject.getDisplayName();

        // Push the right workspace
        Workspace ws =
          getVersionManager().getWorkspaceByName(lockingProject.getWorkspace());
        try 
        {
          // Pushing the locking project's workspace lets its asset versions resolve in that
          // development line. The finally block pops it even when an asset throws, restoring the
          // thread's working context.
          WorkingContext.pushDevelopmentLine(ws);

          // Now go find all locking assets
          Set <ManagedElement> lockedAssets = mServer.getLockedAssets(projectId, lockingProject.getId());

          for (ManagedElement asset : lockedAssets)
          {
            try 
            {
              AssetVersion av = (AssetVersion) asset;
              RepositoryItem item = av.getRepositoryItem();
              // File assets show their path; repository items show their display name.
              Label assetNameCell = createLabel(0,rowIdx, (av.getVirtualFile() != null) ? av.getVirtualFile().getAbsolutePath() : item.getItemDisplayName());
              Label projectNameCell = createLabel(1,rowIdx,projectName);
              // The source is the file system component's Nucleus name, or else the repository
              // name.
              Label sourceCell = createLabel(2, rowIdx, (av.getVirtualFileSystem() != null) ? ((GenericService) av.getVirtualFileSystem()).getAbsoluteName() : item.getRepository().getRepositoryName());
              Label assetTypeCell = createLabel(3,rowIdx,item.getItemDescriptor().getItemDescriptorName());
              // Blank when the parent version has no version number.
              Label assetBaseVersionCell = createLabel(4,rowIdx,(av.getParentVersion().getVersion() != null) ? av.getParentVersion().getVersion().toString() : "");
              Label assetCurVersionCell = createLabel(5,rowIdx,(av.getVersion() != null) ? av.getVersion().toString() : "");
                  
              String status;
              // Deleted takes precedence over added; anything else is reported as modified.
              if (av.isDeleted()) 
              {
                status = ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.statusDeleted",
                                                      sResourceBundleName,
                                                      getResourceBundle());
              }
              else if (av instanceof WorkingVersion && ((WorkingVersion) av).isAdded())
              {
                status = ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.statusCreated",
                                                      sResourceBundleName,
                                                      getResourceBundle());
              }
              else 
              {
                status = ResourceUtils.getMsgResource("lockingAssetsExcelFileGenerator.statusModified",
                                                      sResourceBundleName,
                                                      getResourceBundle());
              }
              Label assetStatusCell = createLabel(6,rowIdx,status);
              // The creator's login comes from the login property named by the ProfileTools
              // property manager. It is blank when the project has no creator.
              Label projectCreator = 
                createLabel(7,rowIdx,
                            ((lockingProject.getCreator() != null) ? 
                            (String)lockingProject.getCreator().getPropertyValue(
                               mProfileTools.getPropertyManager().getLoginPropertyName()): ""));  
              // All eight cells are built before any is added. An asset that throws midway
              // therefore leaves no partial row and does not advance rowIdx.
              sheet.addCell(assetNameCell);
              sheet.addCell(projectNameCell);
              sheet.addCell(sourceCell);
              sheet.addCell(assetTypeCell);
              sheet.addCell(assetBaseVersionCell);
              sheet.addCell(assetCurVersionCell);
              sheet.addCell(assetStatusCell);
              sheet.addCell(projectCreator);  
              rowIdx++;
            } 
            catch (VersionException ve)
            {
              // Skip assets the current user is not allowed to access.
              if (!(ve.getCause() instanceof RepositorySecurityException))
              {
               // Any other version error leaves the loop and reaches the outer handler, which
               // writes the message into cell A1.
               throw ve;
              }
            }
          }

        }
        finally {

          // Pop the workspace
          WorkingContext.popDevelopmentLine();
        }

      }
    //set the column widths so that we don't get #### for large paths
    //please note, if the paths are longer than the width, we are still
    //going to get ####.
    sheet.setColumnView(0, 20);
    // Widths are in characters. Column 2 is wider because it holds component paths.
    sheet.setColumnView(1, 20);
    sheet.setColumnView(2, 35);
    sheet.setColumnView(3, 20);
    sheet.setColumnView(4, 15);
    sheet.setColumnView(5, 15);
    sheet.setColumnView(6, 10);
    sheet.setColumnView(7, 15);


    }
    catch (Exception e) {
      if ((e.getMessage() != null ) && (e.getMessage() != ""))
      {
          handleError(e.toString(), sheet);
      }
      else {
          handleError(e.toString(), sheet);
      }
      // The finally block still runs after this return, so the error cell is written to the
      // response.
      return;
    }
    finally {
      // always write and close the workbook
      if (workbook != null) {
        try {
          // Content reaches the stream only on write, so write must come before close. A write
          // failure is logged, and the stream is closed anyway.
          workbook.write();
          workbook.close();
        } catch (WriteException we) {
          if(isLoggingError())
            logError(we);
        }
      }
      if (out != null) out.close();
    }
  }

  /**
   * This method creates a WriteableWorkbook object
   * 
   * @return WriteableWorkbook object
   */
  protected WritableWorkbook createWriteableWorkbook(OutputStream pOut)
      throws Exception {
    // Protected hook so that a subclass can supply a differently configured workbook.
    return Workbook.createWorkbook(pOut);
  }

  /**
   * This method creates a label entry (cell data) to be added into
   * the table 
   * 
   *@return Label object
   */
  protected Label createLabel(int pColumnIndex, int pRowIndex, String pCellData)
      throws Exception {
    // Column comes first, then row; both are zero-based.
    return new Label(pColumnIndex, pRowIndex, pCellData);
  }

  /**
   * This method handles an error
   */
  protected void handleError(String pErrorMsg, WritableSheet pSheet) {

    // Logs the message and puts it in A1. A failure to add the cell is printed, not thrown, so
    // reporting an error cannot itself abort generateFile.
    if(isLoggingError())
      logError(pErrorMsg);

    try {
      // Create the first label and add it to the sheet
      if (pSheet != null) {
        Label error = createLabel(0,0,pErrorMsg);
        pSheet.addCell(error);
      }
    }
    catch (Exception ee) {
      ee.printStackTrace();
    }
    return;
  }

  /**
   * Get the ResourceBundle for the appropriate locale
   * 
   * @return The resource bundle
   */
  protected ResourceBundle getResourceBundle() {
    // The bundle is reloaded whenever the cached one's locale differs from the user's. Because the
    // field is static, all instances share it and it follows the last locale requested.
    Locale reqLocale = ServletUtil.getUserLocale();
    ResourceBundle bundle = sResourceBundle;
    if (bundle == null || bundle.getLocale() == null
        || bundle.getLocale().equals(reqLocale) == false) {
      sResourceBundle = bundle =
          ResourceBundle
              .getBundle(sResourceBundleName,
                         reqLocale);
    }
    return bundle;
  }

}
