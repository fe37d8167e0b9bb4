package atg.epub.file;

import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.PageFragmentSubstituter;
import atg.servlet.ServletUtil;
import atg.servlet.SubstituterUtils;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.repository.JSPVirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFile;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Previews a repository virtual file through the WebAppMirroringCheckinListener whose source VFS
 * holds it. For the duration of the preview it is also registered as the request's page fragment
 * substituter, delegating fragment paths to the mirror for their context root.
 */
public class WebAppPreviewServlet
  extends DynamoServlet
  implements PageFragmentSubstituter
{
  //---------------------------------------- 
  /** Class version string **/
   
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/WebAppPreviewServlet.java#3 $$Change: 1174377 $";

    
  //---------------------------------------- 

  /** Constants for name of input and output attributes **/

  //---------------------------------------- 

  /**
   * Property: targetFile
   * The asset to preview.
   */
  public static final String ATTR_TARGET_FILE = "targetFile";

  /**
   * Property: targetAssetType
   * Used to look up the VFS for an asset when targetFile is not set.
   * See targetVirtualPath property.
   */
  public static final String ATTR_TARGET_ASSET_TYPE = "targetAssetType";

  /**
   * Property: targetVirtualPath
   * The virtual path of the asset.
   * Used in conjunction with targetAssetType.
   * See targetAssetType property.
   */
  public static final String ATTR_TARGET_PATH = "targetVirtualPath";

  /**
   * Property: targetProfileLogin
   * optional. The profile to use for preview, if anonymous, logged in user.
   */
  public static final String ATTR_TARGET_PROFILE_LOGIN = "targetProfileLogin";
  
  //---------------------------------------- 

  /**
   * An array of WebAppMirroringCheckinListener. It is used to produce 
   * mappings between different mirror nucleus based on the VFS they host.
   */
  WebAppMirroringCheckinListener [] mWebAppMirrors;

  /**
   * Set the property mWebAppMirrors
   * @param pWebAppMirrors the array of WebAppMirroringCheckinListener
   */
  public void setWebAppMirrors(WebAppMirroringCheckinListener [] pWebAppMirrors)
  {
    mWebAppMirrors = pWebAppMirrors;
  }

  /**
   * Get the property mWebAppMirrors
   * @return the array of WebAppMirroringCheckinListener
   */
  public WebAppMirroringCheckinListener [] getWebAppMirrors()
  {
    return mWebAppMirrors;
  }

  //---------------------------------------- 
  /**
   * Property: profileTools
   */
  ProfileTools mProfileTools;
  public void setProfileTools( ProfileTools pProfileTools ) { mProfileTools = pProfileTools; }
  public ProfileTools getProfileTools() { return mProfileTools; }

  //---------------------------------------- 
  /**
   * Property: profilePath
   */
  String mProfilePath = "/atg/userprofiling/Profile";
  public void setProfilePath( String pProfilePath ) { mProfilePath = pProfilePath; }
  public String getProfilePath() { return mProfilePath; }

  //---------------------------------------- 
  /**
   * Find a WebAppMirroringCheckinListener based on the 
   * VFS to which the file belongs.
   * @param pVirtualFile the repository virtual file.
   * @return a WebAppMirroringCheckinListener reference if found, null otherwise.
   * @see WebAppMirroringCheckinListener
   */
  public WebAppMirroringCheckinListener getWebAppMirrorForVF(RepositoryVirtualFile pVirtualFile)
  {
    if( isLoggingDebug() )
    {
      logDebug( "getWebAppMirrorForVF(" + pVirtualFile +")");
    }

    // pVirtualFile must not be null; the mirror search is done on its file system.
    VirtualFileSystem vfsTarget = pVirtualFile.getFileSystem();

    if( isLoggingDebug() )
    {
      logDebug( "vfsTarget=" + vfsTarget );
    }

    return getWebAppMirrorForVFS( vfsTarget );
  }


  //---------------------------------------- 
  /**
   * Find a WebAppMirroringCheckinListener based on the 
   * VFS to which the files belongs.
   * @param pVirtualFileSystem the VFS.
   * @return a WebAppMirroringCheckinListener reference if found, null otherwise.
   * @see WebAppMirroringCheckinListener
   */
  public WebAppMirroringCheckinListener getWebAppMirrorForVFS(VirtualFileSystem pVirtualFileSystem)
  {
    String strTargetWebAppName = null;
      
    VirtualFileSystem  vfsTarget = pVirtualFileSystem;

    // Only a JSPVirtualFileSystem yields a web app name. For any other VFS the name stays null,
    // and only an identical source VFS can match.
    if( vfsTarget instanceof JSPVirtualFileSystem )
    {
      strTargetWebAppName = 
        ( (JSPVirtualFileSystem) vfsTarget ).getWebAppName();
    }

    if( isLoggingDebug() )
    {
      logDebug( "target webAppName=" + strTargetWebAppName );
    }

    //-----------------------------------
    // look for target web app mirror
    //-----------------------------------
    WebAppMirroringCheckinListener [] mirrors = getWebAppMirrors();
    if( mirrors != null )
    {
      for( int i = 0; i < mirrors.length; i++ )
        {
          if( isLoggingDebug() )
          {
            logDebug( "sourceVFS=" + mirrors[i].getSourceVFS() );
          }

          // For each mirror, an identical source VFS is checked first and a matching web app name
          // second. The first mirror in array order that matches either way is returned. So an
          // earlier mirror that matches only by name wins over a later one with the identical VFS.
          if( mirrors[i].getSourceVFS() == vfsTarget )
          {
            if( isLoggingDebug() )
            {
              logDebug( "Found mirror " + mirrors[i].getAbsoluteName() );
            }
            
            return mirrors[i];
          }
          else if( strTargetWebAppName != null && 
                   mirrors[i].getSourceVFS() instanceof JSPVirtualFileSystem )
          {
            String strWebAppSource = ( (JSPVirtualFileSystem) mirrors[i].getSourceVFS() ).getWebAppName();

            if( isLoggingDebug() )
            {
              logDebug( "sourceWebApp=" + strWebAppSource );
            }

            if( strTargetWebAppName.equals( strWebAppSource ) )
            {
              if( isLoggingDebug() )
              {
                logDebug( "Found mirror " + mirrors[i].getAbsoluteName() );
              }
            
              return mirrors[i];          
            }
          }
        }
    }
    
    
    if( isLoggingDebug() )
    {
      logDebug( "Failed to find mirror" );
    }

    return null;
  }

  //---------------------------------------- 
  /**
   * Find the a WebAppMirroringCheckinListener instance for the 
   * specified target context path.
   * @param pContextPath the target context path. A null path
   * returns null.
   * @return a WebAppMirroringCheckinListener instance, null if not found.
   * @see WebAppMirroringCheckinListener
   */
  public WebAppMirroringCheckinListener getWebAppMirrorForContextPath(String pContextPath)
  {
    if( pContextPath == null )
    {
      return null;
    }
    
    //-----------------------------------
    // look for (target) web app mirror
    //-----------------------------------
    WebAppMirroringCheckinListener [] mirrors = getWebAppMirrors();
    if( mirrors != null )
    {
      for( int i = 0; i < mirrors.length; i++ )
      {
        // Exact, case-sensitive comparison with each mirror's target context root; the first match
        // in array order wins.
        if( pContextPath.equals( mirrors[i].getTargetContextRoot() ) )
        {
          if( isLoggingDebug() )
          {
            logDebug( "Found mirror " + mirrors[i].getAbsoluteName() +
                      " for context path " + pContextPath );
          }
            
          return mirrors[i];
        }
      }
    }

    if( isLoggingDebug() )
    {
      logDebug( "Failed to find mirror for context path " + pContextPath );
    }

    return null;
  }

  //---------------------------------------- 
  /**
   * Process the (page fragment) path and replace the context path prefix
   * with the specified one if necessary.
   * @param pRequest the current request
   * @param pPath the page fragment path to process
   * @param pContextRoot the context root of the target context.
   * @return the processed input path with an updated context path if necessary.
   */
  public String performPageSubstitution( DynamoHttpServletRequest pRequest, String pPath, String pContextRoot ) 
    throws ServletException
  {
    // With no context root given, the context path of the current request is used.
    if( pContextRoot == null )
    {
      pContextRoot = ServletUtil.getCurrentContextPath( pRequest );
    }

    WebAppMirroringCheckinListener webAppMirror = getWebAppMirrorForContextPath( pContextRoot );
    // With no mirror for the context, the path comes back unchanged, so substitution does nothing
    // outside mirrored web apps.
    if( webAppMirror == null )
    {
      if( isLoggingDebug() )
      {
        logDebug( "Failed to find WebAppMirroringCheckinListener for context path: " + pContextRoot );
      }

      return pPath;
    }

    return webAppMirror.performPageSubstitution( pRequest, pPath, pContextRoot );
  }

  //---------------------------------------- 
  /**
   * Preview the requested virtual file through the mirror of its web app.
   **/
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    //--------------------------------
    // if profile login specified. use it.
    //--------------------------------
    String strProfileLogin = (String) pRequest.getAttribute( ATTR_TARGET_PROFILE_LOGIN );
    RepositoryItem riProfile = null;
    RepositoryItem riProfileRestore = null;
    Profile profileCmpn = null;
    // A login that is empty, or that names no profile, leaves the current profile in use. An
    // unknown login is only logged and the preview still goes ahead.
    if( ! StringUtils.isEmpty( strProfileLogin ))
    {
      riProfile = getProfileTools().getItem( strProfileLogin, null );
      if( riProfile != null )
      {
        profileCmpn = (Profile) pRequest.resolveName( getProfilePath() );
        // Keeps the profile's current data source so the finally block can put it back after the
        // preview.
        riProfileRestore = profileCmpn.getDataSource();
      }
      else
      {
        logError( "Failed to find profile for '" + strProfileLogin + "'" );
      }
    }


    //--------------------------------
    // look for virtual file to preview.
    //--------------------------------
    RepositoryVirtualFile repoVirtualFile =
      (RepositoryVirtualFile) pRequest.getAttribute( ATTR_TARGET_FILE );
  
    // The asset type and path attributes are read only when no target file was given and at least
    // one mirror is configured. The length check also keeps index 0 below in range.
    if( repoVirtualFile == null && 
        getWebAppMirrors() != null && 
        getWebAppMirrors().length != 0 )
    { 
      //--------------------------------
      // target file not defined, use target asset info
      // as specified in ATTR_TARGET_ASSET_TYPE and ATTR_TARGET_PATH.
      //--------------------------------
      String targetAssetType = (String) pRequest.getAttribute( ATTR_TARGET_ASSET_TYPE );
      if( targetAssetType == null )
      {
        throw new ServletException( "Neither request attribute  '" + ATTR_TARGET_FILE + 
                                    "' nor attribute '" + ATTR_TARGET_ASSET_TYPE + "' were found.");
      }

      //-----------------------------------
      // lookup VFS for specified type.
      //-----------------------------------
      VirtualFileSystem vfsForAssetType =
        getWebAppMirrors()[0].getVFSForAssetType( targetAssetType );
          
      // The VFS for the asset type is obtained from the first mirror only; the other mirrors are
      // not consulted.
      if( vfsForAssetType != null )
      {
        //-----------------------------------
        // lookup file in source VFS
        //-----------------------------------
        String targetAssetPath = (String) pRequest.getAttribute( ATTR_TARGET_PATH );
        if( StringUtils.isEmpty( targetAssetPath ) )
        {
          throw new ServletException( "Attribute '" + ATTR_TARGET_PATH +
                                      "' must be defined when '" + ATTR_TARGET_ASSET_TYPE + "' is defined." );
        }
          
        repoVirtualFile =
          (RepositoryVirtualFile) vfsForAssetType.getFile( new VirtualPath( targetAssetPath, "/" ) );
          
        if( isLoggingDebug() )
        {
          logDebug( "Found repository virtual file: " + repoVirtualFile );
        }
      }
      else
      {
        throw new ServletException( "Could not find a VFS for asset type '" + targetAssetType + "'" ); 
      }
    }
      
      
    //--------------------------------
    // find the mirror for the VFS of the target file.
    //--------------------------------
    if( repoVirtualFile == null )
    {
      throw new ServletException( "Could not find a virtual file to preview." );
    }

    WebAppMirroringCheckinListener mirrorWebApp = getWebAppMirrorForVF( repoVirtualFile );
    

    // Without a mirror the request fails before the substituter is added or the profile is
    // switched, so there is nothing to undo.
    if( mirrorWebApp == null )
    {
      throw new ServletException( "Could not find WebAppMirroringCheckinListener for VFS '" + 
                                  repoVirtualFile.getFileSystem() + "' for file '" + repoVirtualFile + "'" );
    }
      
    
    //-----------------------------------
    // set page fragment substituter 
    // so that page fragments URLs 
    // can be adjusted if necessary.
    //-----------------------------------
    SubstituterUtils.addPageFragmentSubstituter( pRequest, this, true );

    // The substituter is registered before the try so the finally block always removes it. The
    // profile switch sits inside the try, so an exception thrown by the preview still restores the
    // original data source.
    try
    {

      //-----------------------------------
      // set profile to use for preview.
      //-----------------------------------
      if( riProfile != null )
      {
        // Set only when a profile was found; profileCmpn and riProfileRestore were assigned in the
        // same branch as riProfile.
        profileCmpn.setDataSource( riProfile );
      }

      if( isLoggingDebug() )
      {
        logDebug( "Previewing virtual file: " + repoVirtualFile );
      }

      //-----------------------------------
      // get (preview transformed) request and response to use
      // for display if any.
      //-----------------------------------
      HttpServletRequest request =
        (HttpServletRequest) pRequest.getAttribute( "pageRequest" );
      
      HttpServletResponse response =
        (HttpServletResponse) pRequest.getAttribute( "pageResponse" );

      // A request or response stored as "pageRequest" or "pageResponse" takes precedence. Each one
      // falls back separately to the one this servlet was called with.
      if( request == null )
      {
        request = pRequest;
      }
      
      if( response == null )
      {
        response = pResponse;
      }
      
      //-----------------------------------
      // preview virtual file.
      //-----------------------------------
      mirrorWebApp.previewVirtualFile( repoVirtualFile, request, response );

      if( isLoggingDebug() )
      {
        logDebug( "Done previewing virtual file: " + repoVirtualFile );
      }
    }
    finally
    {
      // Puts back the data source saved before the switch, also when the preview threw.
      if( riProfile != null )
      {
        profileCmpn.setDataSource( riProfileRestore );
      }
      
      //-----------------------------------
      // unset page fragment substituter
      //-----------------------------------
      SubstituterUtils.removePageFragmentSubstituter( pRequest, this );
    }
  }

}
