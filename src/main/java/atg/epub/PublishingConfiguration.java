/*
 * Holds the shared settings and service references that the publishing framework reads, as
 * getter/setter pairs, and also acts as a NameResolver that looks components up through the
 * current request or, when no request is being served, through the global Nucleus. The first
 * instance constructed registers itself in a static field, so other code can reach it through
 * getPublishingConfiguration without being handed a reference. Most properties are plain fields:
 * they are filled through their setters and returned unchanged. The workflow getters are
 * different: they resolve their configured path through resolveName on every call. The deployment
 * server and version manager are looked up once by name in the global Nucleus and then cached.
 * Setting the excluded-properties string also splits it into a set of names that callers can query
 * directly.
 */
package atg.epub;

import atg.deployment.server.DeploymentServer;
import atg.epub.messaging.PublishingMessageSource;
import atg.epub.servlet.VersioningLayerTools;
import atg.naming.NameResolver;
import atg.nucleus.Nucleus;
import atg.process.ProcessManager;
import atg.repository.Repository;
import atg.repository.SecuredRepository;
import atg.repository.nucleus.RegistryService;
import atg.service.asset.AssetResolver;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.userprofiling.ProfileTools;
import atg.versionmanager.VersionManager;
import atg.vfs.VirtualFileSystem;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowSubjectAccess;
import atg.workflow.WorkflowView;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.transaction.TransactionManager;

/**
 * This class defines methods to get global objects used
 * to support the publishing framework.  It is a convenient location
 * to centralize the location of these objects.
 *
 */
public class PublishingConfiguration implements NameResolver {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/PublishingConfiguration.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // Accessor to this class
    //-------------------------------------
    static PublishingConfiguration mPublishingConfiguration = null;
    /**
     * Returns the first instance ever constructed, or null if no instance has been created yet, so
     * callers must cope with a null result if they run before construction.
     */
    public static PublishingConfiguration getPublishingConfiguration() {
        return mPublishingConfiguration;
    }// getPublishingConfiguration

    //-------------------------------------
    // Constructor
    //-------------------------------------
    public PublishingConfiguration() {
        // Only the first constructed instance is recorded. Later instances leave the static
        // reference pointing at the first one, so a second configuration object is never the one
        // returned by getPublishingConfiguration.
        if (mPublishingConfiguration == null)
            mPublishingConfiguration = this;
    }// Constructor

    //-------------------------------------
    // Business Routines
    /**
     * Used to resolve names in the context of the currently
     * running request.
     * If there is no current request, the returned object will
     * be relative to the global Nucleus.
     */
    public Object resolveName(String pName) {
        // The current request is tried first so that names resolve relative to the request being
        // served on this thread. The workflow getters below therefore may return a different
        // component depending on whether they run inside a request.
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if (req != null) return req.resolveName(pName);
        // With no current request, for example on a thread that is not serving one, lookups go
        // only to the global Nucleus.
        return Nucleus.getGlobalNucleus().resolveName(pName);
    }// resolveName()

    //-------------------------------------
    // property: VFSContextRoot
    private String mVFSContextRoot = "/vfs";

    public String getVFSContextRoot() {
        return mVFSContextRoot;
    }// getVFSContextRoot()

    public void setVFSContextRoot(String pVFSContextRoot) {
        mVFSContextRoot = pVFSContextRoot;
    }// setVFSContextRoot()

    //-------------------------------------
    // property: EncodeParameters
    private boolean mEncodeParameters = true;

    /**
     * Defaults to true. The flag is only stored and returned here, so its effect lies entirely
     * with the code that reads it.
     */
    public boolean getEncodeParameters() {
        return mEncodeParameters;
    }// getEncodeParameters()

    public void setEncodeParameters(boolean pEncodeParameters) {
        mEncodeParameters = pEncodeParameters;
    }// setEncodeParameters()

    //-------------------------------------
    // property: HomePage
    private String mHomePage = "home.jsp";

    public String getHomePage() {
        return mHomePage;
    }// getHomePage()

    public void setHomePage(String pHomePage) {
        mHomePage = pHomePage;
    }// setHomePage()

    //-------------------------------------
    // property: ErrorPage
    private String mErrorPage = "/components/error.jsp";

    public String getErrorPage() {
        return mErrorPage;
    }// getErrorPage()

    public void setErrorPage(String pErrorPage) {
        mErrorPage = pErrorPage;
    }// setErrorPage()

    //-------------------------------------
    // property: ProjectHistorySize
    private int mProjectHistorySize = 5;

    /**
     * Defaults to 5. The setter stores any int as given, including zero or a negative number, with
     * no range check.
     */
    public int getProjectHistorySize() {
        return mProjectHistorySize;
    }// getProjectHistorySize()

    public void setProjectHistorySize(int pProjectHistorySize) {
        mProjectHistorySize = pProjectHistorySize;
    }// setProjectHistorySize()

    //-------------------------------------
    // property: WorkflowManagerPath
    private String mWorkflowManagerPath = null;

    /**
     * Starts as null. getWorkflowManager resolves whatever path is stored here, so this has to be
     * set for that lookup to have a name.
     */
    public String getWorkflowManagerPath() {
        return mWorkflowManagerPath;
    }// getWorkflowManagerPath()

    public void setWorkflowManagerPath(String pWorkflowManagerPath) {
        mWorkflowManagerPath = pWorkflowManagerPath;
    }// setWorkflowManagerPath()

    /**
     * Nothing is cached: each call resolves the path again through resolveName, so inside a
     * request the result may differ from the globally scoped one. If a component of another type
     * sits at that path, the cast throws ClassCastException.
     */
    public WorkflowManager getWorkflowManager() {
        return (WorkflowManager)
            resolveName(getWorkflowManagerPath());
    }// getWorkflowManager()

    //-------------------------------------
    // property: WorkflowProcessManagerPath
    private String mWorkflowProcessManagerPath = null;

    public String getWorkflowProcessManagerPath() {
        return mWorkflowProcessManagerPath;
    }// getWorkflowProcessManagerPath()

    public void
    setWorkflowProcessManagerPath(String pWorkflowProcessManagerPath) {
        mWorkflowProcessManagerPath = pWorkflowProcessManagerPath;
    }// setWorkflowProcessManagerPath()

    /**
     * Follows the same uncached pattern as getWorkflowManager. Each call resolves the stored
     * process-manager path through resolveName and casts the result to ProcessManager.
     */
    public ProcessManager getWorkflowProcessManager() {
        return (ProcessManager)
            resolveName(getWorkflowProcessManagerPath());
    }// getWorkflowProcessManager()

    //-------------------------------------
    // property: WorkflowSubjectAccessPath
    private String mWorkflowSubjectAccessPath = null;

    public String getWorkflowSubjectAccessPath() {
        return mWorkflowSubjectAccessPath;
    }// getWorkflowSubjectAccessPath()

    public void setWorkflowSubjectAccessPath
        (String pWorkflowSubjectAccessPath) {
        mWorkflowSubjectAccessPath = pWorkflowSubjectAccessPath;
    }// setWorkflowSubjectAccessPath()

    /**
     * Resolved through resolveName on every call. The path, like the other two workflow paths
     * above, defaults to null and must be set before the lookup has a name to resolve.
     */
    public WorkflowSubjectAccess getWorkflowSubjectAccess() {
        return (WorkflowSubjectAccess)
            resolveName(getWorkflowSubjectAccessPath());
    }// getWorkflowSubjectAccess()

    //-------------------------------------
    // property: WorkflowViewPath
    private String mWorkflowViewPath =
        "/atg/epub/pws/workflow/WorkflowView";

    /**
     * Unlike the other workflow paths, this one has a built-in default. getWorkflowView can
     * therefore resolve a component even when the setter was never called.
     */
    public String getWorkflowViewPath() {
        return mWorkflowViewPath;
    }// getWorkflowViewPath()

    public void setWorkflowViewPath(String pWorkflowViewPath) {
        mWorkflowViewPath = pWorkflowViewPath;
    }// setWorkflowViewPath()

    public WorkflowView getWorkflowView() {
        return (WorkflowView)
            resolveName(getWorkflowViewPath());
    }// getWorkflowView()

    //-------------------------------------
    // property: QueryWorkflowTargetByID
    private boolean mQueryWorkflowTargetByID = false;

    /**
     * Defaults to false and is only stored here. The class itself never consults it when resolving
     * workflow components.
     */
    public boolean getQueryWorkflowTargetByID() {
        return mQueryWorkflowTargetByID;
    }// getQueryWorkflowTargetByID()

    public void setQueryWorkflowTargetByID(boolean pQueryWorkflowTargetByID) {
        mQueryWorkflowTargetByID = pQueryWorkflowTargetByID;
    }// setQueryWorkflowTargetByID()

    //-------------------------------------
    // property: PreviewProjectParameter
    private String mPreviewProjectParameter = "previewProject";

    /**
     * Holds the parameter name, defaulting to previewProject. The value is returned exactly as
     * set, with no validation.
     */
    public String getPreviewProjectParameter() {
        return mPreviewProjectParameter;
    }// getPreviewProjectParameter()

    public void setPreviewProjectParameter(String pPreviewProjectParameter) {
        mPreviewProjectParameter = pPreviewProjectParameter;
    }// setPreviewProjectParameter()

    //-------------------------------------
    // property: ExcludedProperties
    private String mExcludedProperties = "version";
    /**
     * Holds the individual names split out of the excluded-properties string.
     * setExcludedProperties is the only code in this class that adds to it.
     */
    private Set mExcludedPropertiesSet = new HashSet();

    public String getExcludedProperties() {
        return mExcludedProperties;
    }// getExcludedProperties()

    /**
     * Each call adds the new tokens to the set without removing earlier ones, so names from a
     * previous call remain. Tokens are not trimmed: "version, id" yields "version" and " id" with
     * a leading space. A null argument makes the StringTokenizer constructor throw
     * NullPointerException after the string field has already been replaced.
     */
    public void setExcludedProperties(String pExcludedProperties) {
        mExcludedProperties = pExcludedProperties;

        // Break the comma separated list of excluded properties
        // and add them each to the list
        StringTokenizer st =
            new StringTokenizer(mExcludedProperties, ",", false);
        // With returnDelims false the commas never become tokens, and empty segments are skipped,
        // so "a,,b" adds just "a" and "b". Because the target is a HashSet, "a,a" adds a single
        // entry.
        while(st.hasMoreTokens())
            mExcludedPropertiesSet.add(st.nextToken());
    }// setExcludedProperties()

    /**
     * Returns the set object itself, so any change a caller makes to it is seen by every later
     * reader of this configuration.
     */
    public Set getExcludedPropertiesSet() {
        return mExcludedPropertiesSet;
    }// getExcludedPropertiesSet()

    //-------------------------------------
    // property: SecuredPublishingRepository
    private SecuredRepository mSecuredPublishingRepository = null;

    /**
     * This and the repository references that follow default to null and are only stored. Nothing
     * in this class resolves them by name, so each stays null unless its setter is called.
     */
    public SecuredRepository getSecuredPublishingRepository() {
        return mSecuredPublishingRepository;
    }// getSecuredPublishingRepository()

    public void setSecuredPublishingRepository
        (SecuredRepository pSecuredPublishingRepository) {
        mSecuredPublishingRepository = pSecuredPublishingRepository;
    }// setSecuredPublishingRepository()

    //-------------------------------------
    // property: PublishingRepository
    private Repository mPublishingRepository = null;

    public Repository getPublishingRepository() {
        return mPublishingRepository;
    }// getPublishingRepository()

    public void setPublishingRepository(Repository pPublishingRepository) {
        mPublishingRepository = pPublishingRepository;
    }// setPublishingRepository()

    //-------------------------------------
    // property: ProcessDataRepository
    private Repository mProcessDataRepository = null;

    public Repository getProcessDataRepository() {
        return mProcessDataRepository;
    }// getProcessDataRepository()

    public void setProcessDataRepository(Repository pProcessDataRepository) {
        mProcessDataRepository = pProcessDataRepository;
    }// setProcessDataRepository()

    //-------------------------------------
    // property: PublishingFileRepository
    private Repository mPublishingFileRepository = null;

    public Repository getPublishingFileRepository() {
        return mPublishingFileRepository;
    }// getPublishingFileRepository()

    public void setPublishingFileRepository(Repository pPublishingFileRepository) {
        mPublishingFileRepository = pPublishingFileRepository;
    }// setPublishingFileRepository()

    //-------------------------------------
    // property: ProfileRepository
    private Repository mProfileRepository = null;

    public Repository getProfileRepository() {
        return mProfileRepository;
    }// getProfileRepository()

    public void setProfileRepository(Repository pProfileRepository) {
        mProfileRepository = pProfileRepository;
    }// setProfileRepository()

    //-------------------------------------
    // property: ProfileTools
    private ProfileTools mProfileTools = null;
    /**
     * Kept as a separate string beside the tools reference. Nothing in this class turns it into a
     * component or relates it to mProfileTools.
     */
    private String mProfilePath;

    public ProfileTools getProfileTools() {
        return mProfileTools;
    }// getProfileTools()

    public void setProfileTools(ProfileTools pProfileTools) {
        mProfileTools = pProfileTools;
    }// setProfileTools()

    public String getProfilePath() {
        return mProfilePath;
    }

    public void setProfilePath(String pProfilePath) {
        mProfilePath = pProfilePath;
    }

    //-------------------------------------
    // property: RegistryService
    private RegistryService mRegistryService = null;

    public RegistryService getRegistryService() {
        return mRegistryService;
    }// getRegistryService()

    public void setRegistryService(RegistryService pRegistryService) {
        mRegistryService = pRegistryService;
    }// setRegistryService()

    //-------------------------------------
    // property: BackgroundingService
    private PublishingBackgroundingService mBackgroundingService = null;

    /**
     * Held as a direct reference, not as a path, so getBackgroundingService returns whatever
     * object was last set, or null.
     */
    public PublishingBackgroundingService getBackgroundingService() {
        return mBackgroundingService;
    }// getBackgroundingService()

    public void setBackgroundingService(PublishingBackgroundingService pBackgroundingService) {
        mBackgroundingService = pBackgroundingService;
    }// setBackgroundingService()

    //-------------------------------------
    // property: TransactionManager
    private TransactionManager mTransactionManager = null;

    /**
     * Stored as given. The class itself begins no transaction and reads no other setting from this
     * manager.
     */
    public TransactionManager getTransactionManager() {
        return mTransactionManager;
    }// getTransactionManager()

    public void setTransactionManager(TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }// setTransactionManager()

    //-------------------------------------
    // property: MessageSource
    private PublishingMessageSource mMessageSource = null;

    public PublishingMessageSource getMessageSource() {
        return mMessageSource;
    }// getMessageSource()

    public void setMessageSource(PublishingMessageSource pMessageSource) {
        mMessageSource = pMessageSource;
    }// setMessageSource()

    //-------------------------------------
    // property: UserDirectory
    private UserDirectory mUserDirectory = null;

    public UserDirectory getUserDirectory() {
        return mUserDirectory;
    }// getUserDirectory()

    public void setUserDirectory(UserDirectory pUserDirectory) {
        mUserDirectory = pUserDirectory;
    }// setUserDirectory()

    //-------------------------------------
    // property: UserDirectoryUserAuthority
    private UserDirectoryUserAuthority mUserDirectoryUserAuthority = null;

    public UserDirectoryUserAuthority getUserDirectoryUserAuthority() {
        return mUserDirectoryUserAuthority;
    }// getUserDirectoryUserAuthority()

    public void setUserDirectoryUserAuthority(
      UserDirectoryUserAuthority pUserDirectoryUserAuthority) {
        mUserDirectoryUserAuthority = pUserDirectoryUserAuthority;
    }// setUserDirectoryUserAuthority()

    //-------------------------------------
    // property: PublishingFileSystem
    private VirtualFileSystem mPublishingFileSystem = null;

    /**
     * One of three independent VirtualFileSystem references, each null by default. Setting one
     * never affects the others.
     */
    public VirtualFileSystem getPublishingFileSystem() {
        return mPublishingFileSystem;
    }// getPublishingFileSystem()

    public void setPublishingFileSystem(VirtualFileSystem pPublishingFileSystem) {
        mPublishingFileSystem = pPublishingFileSystem;
    }// setPublishingFileSystem()

    //-------------------------------------
    // property: ConfigurationFileSystem
    private VirtualFileSystem mConfigurationFileSystem = null;

    public VirtualFileSystem getConfigurationFileSystem() {
        return mConfigurationFileSystem;
    }// getConfigurationFileSystem()

    public void setConfigurationFileSystem
        (VirtualFileSystem pConfigurationFileSystem) {
        mConfigurationFileSystem = pConfigurationFileSystem;
    }// setConfigurationFileSystem()

    //-------------------------------------
    // property: WebFileSystem
    private VirtualFileSystem mWebFileSystem = null;

    public VirtualFileSystem getWebFileSystem() {
        return mWebFileSystem;
    }// getWebFileSystem()

    public void setWebFileSystem(VirtualFileSystem pWebFileSystem) {
        mWebFileSystem = pWebFileSystem;
    }// setWebFileSystem()

    //-------------------------------------
    // property: ProcessResources
    private String mProcessResources =
        "atg.epub.project.ProcessResources";

    /**
     * These bundle properties hold only base names as strings. Nothing here loads the bundles, so
     * a wrong name goes unnoticed in this class.
     */
    public String getProcessResources() {
        return mProcessResources;
    }// getProcessResources()

    public void setProcessResources(String pProcessResources) {
        mProcessResources = pProcessResources;
    }// setProcessResources()

    //-------------------------------------
    // property: ProjectResources
    private String mProjectResources =
        "atg.epub.project.ProjectResources";

    public String getProjectResources() {
        return mProjectResources;
    }// getProjectResources()

    public void setProjectResources(String pProjectResources) {
        mProjectResources = pProjectResources;
    }// setProjectResources()

    //-------------------------------------
    // property: BindingResources
    private String mBindingResources =
        "atg.epub.project.BindingResources";

    public String getBindingResources() {
        return mBindingResources;
    }// getBindingResources()

    public void setBindingResources(String pBindingResources) {
        mBindingResources = pBindingResources;
    }// setBindingResources()

    //-------------------------------------
    // property: HistoryResources
    private String mHistoryResources =
        "atg.epub.project.HistoryResources";

    public String getHistoryResources() {
        return mHistoryResources;
    }// getHistoryResources()

    public void setHistoryResources(String pHistoryResources) {
        mHistoryResources = pHistoryResources;
    }// setHistoryResources()

    //-------------------------------------
    // property: SpellCheckActive
    private String mSpellCheckActive = "";

    /**
     * The spell-check settings are kept as strings rather than booleans. Each is returned exactly
     * as it was configured.
     */
    public String getSpellCheckActive() {
        return mSpellCheckActive;
    }// getSpellCheckActive()

    public void setSpellCheckActive(String pSpellCheckActive) {
        mSpellCheckActive = pSpellCheckActive;
    }// setSpellCheckActive()

    //-------------------------------------
    // property: SpellCheckEnableLearn
    private String mSpellCheckEnableLearn = "";

    public String getSpellCheckEnableLearn() {
        return mSpellCheckEnableLearn;
    }// getSpellCheckEnableLearn()

    public void setSpellCheckEnableLearn(String pSpellCheckEnableLearn) {
        mSpellCheckEnableLearn = pSpellCheckEnableLearn;
    }// setSpellCheckEnableLearn()

    //-------------------------------------
    // property: SpellCheckPropEditHtmlEdit
    private String mSpellCheckPropEditHtmlEdit = "";

    public String getSpellCheckPropEditHtmlEdit() {
        return mSpellCheckPropEditHtmlEdit;
    }// getSpellCheckPropEditHtmlEdit()

    public void setSpellCheckPropEditHtmlEdit(String pSpellCheckPropEditHtmlEdit) {
        mSpellCheckPropEditHtmlEdit = pSpellCheckPropEditHtmlEdit;
    }// setSpellCheckPropEditHtmlEdit()

    //-------------------------------------
    // property: SpellCheckPropEditStringEdit
    private String mSpellCheckPropEditStringEdit = "";

    public String getSpellCheckPropEditStringEdit() {
        return mSpellCheckPropEditStringEdit;
    }// getSpellCheckPropEditStringEdit()

    public void setSpellCheckPropEditStringEdit(String pSpellCheckPropEditStringEdit) {
        mSpellCheckPropEditStringEdit = pSpellCheckPropEditStringEdit;
    }// setSpellCheckPropEditStringEdit()


    //-------------------------------------
    // property: DeploymentServer
    String mDeploymentServerName;
    /**
     * Caches the resolved deployment server. It is filled either by setDeploymentServer or lazily
     * from mDeploymentServerName on a getDeploymentServer call that finds a component.
     */
    private DeploymentServer mDeploymentServer;

    public String getDeploymentServerName() {
	return mDeploymentServerName;
    }


    /**
     * Changing the name after the server has been resolved has no effect. getDeploymentServer
     * looks the name up only while the cached reference is null.
     */
    public void setDeploymentServerName(String pDeploymentServerName) {
	mDeploymentServerName = pDeploymentServerName;
    }

    /**
     * The lookup goes straight to the global Nucleus, not through resolveName, so the result never
     * depends on the current request. For example, with only a name set, the first call resolves
     * and stores the component and later calls return the stored object. If the lookup yields
     * null, the next call tries again. With neither a server nor a name set, null is returned.
     */
    public DeploymentServer getDeploymentServer () {
	if (mDeploymentServer == null && mDeploymentServerName != null)
	    mDeploymentServer =
		(DeploymentServer) Nucleus.getGlobalNucleus().resolveName (mDeploymentServerName);
	return mDeploymentServer;
    }// getDeploymentServer()

    /**
     * An injected server wins over the name, since the lazy lookup runs only while this reference
     * is null. Setting null here lets the next getter call resolve by name again.
     */
    public void setDeploymentServer(DeploymentServer pDeploymentServer) {
        mDeploymentServer = pDeploymentServer;
    }// setDeploymentServer()

    //-------------------------------------
    // property: VersioningLayerTools
    private VersioningLayerTools mVersioningLayerTools = null;
    /**
     * Package-visible, so code in atg.epub can read it without the getter. getVersionManager uses
     * it only while no manager is cached.
     */
    String mVersionManagerName;

    /**
     * Returned as stored. Unlike the version manager, this reference has no name-based fallback
     * lookup.
     */
    public VersioningLayerTools getVersioningLayerTools() {
	return mVersioningLayerTools;
    }// getVersioningLayerTools()

    public void setVersioningLayerTools(
            VersioningLayerTools pVersioningLayerTools) {
        mVersioningLayerTools = pVersioningLayerTools;
    }// setVersioningLayerTools

    public String getVersionManagerName () {
        return mVersionManagerName;
    }// getVersionManagerName()

    public void setVersionManagerName (String pManagerName) {
        mVersionManagerName = pManagerName;
    } // setVersionManagerName()


    //-------------------------------------
    // property: VersionManager
    private VersionManager mVersionManager = null;

    /**
     * Uses the same lazy cache as getDeploymentServer. The first call that finds a component under
     * mVersionManagerName in the global Nucleus stores it, and later calls skip the lookup. A null
     * lookup result is retried on the next call.
     */
    public VersionManager getVersionManager () {
        if (mVersionManager == null && mVersionManagerName != null)
	        mVersionManager =
                (VersionManager)Nucleus.getGlobalNucleus().resolveName(mVersionManagerName);
        return mVersionManager;
    }// getVersionManager()

    /**
     * A manager set here is returned as is and suppresses the lookup by name, because the lookup
     * runs only while the field is null.
     */
    public void setVersionManager(VersionManager pVersionManager)
    {
	mVersionManager = pVersionManager;
    }// setVersionManager()

    //-------------------------------------
    // property: AssetResolver
    private AssetResolver mAssetResolver = null;

    /**
     * Stored and returned as given, null by default. This class does not resolve assets itself.
     */
    public AssetResolver getAssetResolver() {
        return mAssetResolver;
    }// getAssetResolver()

    public void setAssetResolver(AssetResolver pAssetResolver) {
        mAssetResolver = pAssetResolver;
    }// setAssetResolver()

    //-------------------------------------
    // property: slot item type
    private String mSlotItemType = "slot";

    /**
     * This and the following item-type properties default to the strings shown. They are returned
     * as configured, and nothing here checks them against any repository definition.
     */
    public String getSlotItemType() {
	return mSlotItemType;
    }// getSlotItemType()

    public void setSlotItemType(String pSlotItemType) {
	mSlotItemType = pSlotItemType;
    } // setSlotItemType()

    //-------------------------------------
    // property: targeter item type
    private String mTargeterItemType = "targeter";

    public String getTargeterItemType() {
        return mTargeterItemType;
    }// getTargeterItemType()

    public void setTargeterItemType(String pTargeterItemType) {
        mTargeterItemType = pTargeterItemType;
    } // setTargeterItemType()

    //-------------------------------------
    // property: content group item type
    private String mContentGroupItemType = "contentGroup";

    public String getContentGroupItemType() {
        return mContentGroupItemType;
    }// getContentGroupItemType()

    public void setContentGroupItemType(String pContentGroupItemType) {
        mContentGroupItemType = pContentGroupItemType;
    }// setContentGroupItemType()


    //-------------------------------------
    // property: ProfileGroupItemType
    private String mProfileGroupItemType = "profileGroup";

    public String getProfileGroupItemType () {
        return mProfileGroupItemType;
    }// getProfileGroupItemType()

    public void setProfileGroupItemType(String pProfileGroupItemType) {
        mProfileGroupItemType = pProfileGroupItemType;
    }// setProfileGroupItemType()

    //-------------------------------------
    // property: ScenarioItemType
    private String mScenarioItemType = "scenario";

    public String getScenarioItemType() {
        return mScenarioItemType;
    }// getScenarioItemType()

    public void setScenarioItemType(String pScenarioItemType) {
        mScenarioItemType = pScenarioItemType;
    }// setScenarioItemType()

    //-------------------------------------
    // property: SegmentItemType
    private String mSegmentItemType = "segment";

    public String getSegmentItemType() {
        return mSegmentItemType;
    }// getSegmentItemType()

    public void setSegmentItemType(String pSegmentItemType) {
        mSegmentItemType = pSegmentItemType;
    }// setSegmentItemType()

    //-------------------------------------
    // property: UtilityItemType
    private String mUtilityItemType = "utility";

    public String getUtilityItemType () {
        return mUtilityItemType;
    }// getUtilityItemType()

    public void setUtilityItemType(String pUtilityItemType) {
        mUtilityItemType = pUtilityItemType;
    }// setUtilityItemType()

    //-------------------------------------
    // property: AllowApplets
    private boolean mAllowApplets = true;

    /**
     * Defaults to true and is only stored here. Its effect depends on the code that reads it.
     */
    public boolean getAllowApplets() {
        return mAllowApplets;
    }// getAllowApplets()

    public void setAllowApplets(boolean pAllowApplets) {
        mAllowApplets = pAllowApplets;
    }// setAllowApplets()

    //-------------------------------------
    // property: AcquireAssetLocksOnCheckin
    private boolean mAcquireAssetLocksOnCheckin = true;

    /**
     * Defaults to true. The class keeps the flag but takes no locks itself.
     */
    public boolean getAcquireAssetLocksOnCheckin() {
        return mAcquireAssetLocksOnCheckin;
    }// getAcquireAssetLocksOnCheckin()

    public void setAcquireAssetLocksOnCheckin(boolean pAcquireAssetLocksOnCheckin) {
        mAcquireAssetLocksOnCheckin = pAcquireAssetLocksOnCheckin;
    }// setAcquireAssetLocksOnCheckin()


    //-------------------------------------
    // property: UseSmartProjectDependencyCheck
    private boolean mUseSmartProjectDependencyCheck = true;

    /**
     * Unlike the other boolean properties here, which use get-prefixed readers, this one is read
     * through an is-prefixed method. Callers must use that exact name.
     */
    public boolean isUseSmartProjectDependencyCheck() {
	return mUseSmartProjectDependencyCheck;
    }// isUseSmartProjectDependencyCheck()

    public void setUseSmartProjectDependencyCheck(boolean pUseSmartProjectDependencyCheck) {
        mUseSmartProjectDependencyCheck = pUseSmartProjectDependencyCheck;
    }// setUseSmartProjectDependencyCheck()


    //-------------------------------------
    // property: SuperAdminRole
    private String mSuperAdminRole = "/EPublishing/EPub-Super-Admin";

    /**
     * Holds a role path, defaulting to the value shown. It is returned unchanged, with no check
     * that such a role exists.
     */
    public String getSuperAdminRole() {
        return mSuperAdminRole;
    }// getSuperAdminRole()

    public void setSuperAdminRole(String pSuperAdminRole) {
        mSuperAdminRole = pSuperAdminRole;
    }// setSuperAdminRole()

    //-------------------------------------
    // property: RemoteHosts
    private String[] mRemoteHosts = null;

    /**
     * Returns the stored array itself rather than a copy, so a caller that changes its elements
     * alters this configuration. All three remote arrays start as null.
     */
    public String[] getRemoteHosts() {
        return mRemoteHosts;
    }// getRemoteHosts()

    /**
     * The caller's array is stored by reference. The host and port arrays are set independently,
     * and nothing here checks that their lengths match.
     */
    public void setRemoteHosts(String [] pRemoteHosts) {
        mRemoteHosts = pRemoteHosts;
    }// setRemoteHosts()

    //-------------------------------------
    // property: RemotePorts
    private int[] mRemotePorts = null;

    public int[] getRemotePorts() {
        return mRemotePorts;
    }// getRemotePorts()

    public void setRemotePorts(int [] pRemotePorts) {
        mRemotePorts = pRemotePorts;
    }// setRemotePorts()

    //-------------------------------------
    // property: RemoteRMIPorts
    private int[] mRemoteRMIPorts = null;

    public int[] getRemoteRMIPorts() {
        return mRemoteRMIPorts;
    }// getRemoteRMIPorts()

    public void setRemoteRMIPorts(int [] pRemoteRMIPorts) {
        mRemoteRMIPorts = pRemoteRMIPorts;
    }// setRemoteRMIPorts


    //-------------------------------------
    // property: AdditionalProjectAcls
    private String mAdditionalProjectAcls = null;

    /**
     * Null by default and kept as a single unparsed string. Unlike the excluded properties, no set
     * is derived from it.
     */
    public String getAdditionalProjectAcls() {
        return mAdditionalProjectAcls;
    }// getAdditionalProjectAcls()

    public void setAdditionalProjectAcls(String pAdditionalProjectAcls) {
        mAdditionalProjectAcls = pAdditionalProjectAcls;
    }// setAdditionalProjectAcls()


    //-------------------------------------
    // property: AutoConflictResolutionSkipCount
    int mAutoConflictResolutionSkipCount = 120;

    /**
     * Defaults to 120. The field is package-visible, so classes in atg.epub can read or change it
     * directly. The setter accepts any int without a range check.
     */
    public int getAutoConflictResolutionSkipCount() {
	return mAutoConflictResolutionSkipCount;
    }// getAutoConflictResolutionSkipCount()

    public void setAutoConflictResolutionSkipCount(
	int pAutoConflictResolutionSkipCount) {
	mAutoConflictResolutionSkipCount = pAutoConflictResolutionSkipCount;
    }// setAutoConflictResolutionSkipCount()

}
