package atg.deployment.server.ui;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.beans.DynamicBeans;
import atg.core.util.StringUtils;
import atg.deployment.agent.Switchable;
import atg.deployment.common.ClusterStatus;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.AgentRef;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.topology.AgentDef;
import atg.deployment.server.topology.OnlineTableMapping;
import atg.deployment.server.topology.PrincipalAssetEnum;
import atg.deployment.server.topology.SwitchTableMapping;
import atg.deployment.server.topology.TableMapping;
import atg.deployment.server.topology.TargetDef;
import atg.deployment.server.topology.TargetTypeEnum;
import atg.deployment.server.topology.TopologyDef;
import atg.deployment.server.topology.TopologyManager;
import atg.deployment.server.topology.TransportDef;
import atg.deployment.server.topology.TransportTypeEnum;
import atg.droplet.DropletException;
import atg.droplet.TransactionalFormHandler;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.nucleus.RepositoryRegistryService;
import atg.service.asset.AssetResolverImpl;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;
import atg.userprofiling.Profile;
import atg.versionmanager.VersionManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.sql.DataSource;

/**
 * <p> This form handler adds / removes / edits the targets, agents and
 * transports of the topology.
 */
public class TopologyEditFormHandler extends TransactionalFormHandler {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/ui/TopologyEditFormHandler.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

    /**
    * Enumeration constant - indicates deployment and replication for all 
    * versioned repositories and virtual file systems for targets/agent 
    * combination to which this enum is applied.
    */
    public static String ALL = "ALL";

    /**
    * Enumeration constant - indicates that neither deployment nor replication
    * should be performed for targets/agent combination to which this
    * enum is applied.
    */
    public static String NONE = "NONE";

    /**
    * Enumeration constant - indicates deployment and replication should only
    * be performed for virtual file systems for targets/agent combination
    * to which this enum is applied.
    */
    public static String VFS = "VFS";

    /**
    * Enumeration constant - indicates deployment and replication should only
    * be performed for versioned repositories for targets/agent combination
    * to which this enum is applied.
    */
    public static String REPOSITORY = "REPOSITORY";

    /**
    * Enumeration constant - indicates deployment and replication should be
    * performed for both versioned repositories and virtual file systems
    * for targets/agent combination to which this enum is applied.
    */
    public static String REPOSITORY_AND_VFS = "REPOSITORY_AND_VFS";

    /**
    * Constants representing transport type.
    */
    public static String TRANSPORT_TYPE_RMI = "RMI";

    /**
    * Constants representing transport type.
    */
    public static String TRANSPORT_TYPE_JNDI = "JNDI";

    // Conversion From List Back to Map    
    public static String KEY_DELIMITER = "$$";

    /**
     * Separates entries in the delimited strings, while KEY_DELIMITER splits key from value inside
     * one entry. Example: "/a$$/x||/b$$/y" holds two entries.
     */
    public static String MAPPING_DELIMITER = "||";

    /**
     * Separates the fields of one table mapping in the value part of an entry: six fields for a
     * switch mapping, two for an online mapping.
     */
    public static String FIELD_DELIMITER = "^^";

    static {
        // lets the MapOfArray properties be set from forms
        DynamicBeans.registerBeanTyper(MapOfArray.class, new MapOfArrayTyper());
    }

    // ---------------------------------------------------------------------
    // topology properties
    // ---------------------------------------------------------------------
    String mTargetID;

    /**
    * Sets the target ID
    *
    * @param pTargetID a <code>String</code> value
    */
    public void setTargetID(String pTargetID) {
        mTargetID = pTargetID;
    }

    /**
    * Returns the target ID
    *
    * @return a <code>String</code> value
    */
    public String getTargetID() {
        return mTargetID;
    }

    // DeploymentServer
    DeploymentServer mDeploymentServer;

    /**
    * <code>DeploymentServer</code> property.
    *
    * @return the current value.
    */
    public DeploymentServer getDeploymentServer() {
        return mDeploymentServer;
    }

    /**
    * Sets the DeploymentServer property.
    *
    * @param value a <code>DeploymentServer</code> value
    */
    public void setDeploymentServer(DeploymentServer value) {
        mDeploymentServer = value;
    }

    // Profile
    Profile mProfile;

    /**
    * <code>Profile</code> property.
    *
    * @return the current value.
    */
    public Profile getProfile() {
        return mProfile;
    }

    /**
    * Sets the Profile property.
    *
    * @param value a <code>Profile</code> value
    */
    public void setProfile(Profile value) {
        mProfile = value;
    }

    String mTargetDisplayName;

    /**
    * Sets the Display Name
    *
    * @param pTargetDisplayName a <code>String</code> value
    */
    public void setTargetDisplayName(String pTargetDisplayName) {
        mTargetDisplayName = pTargetDisplayName;
    }

    /**
    * Returns the target's display name.
    *
    * @return a <code>String</code> value
    */
    public String getTargetDisplayName() {
        return mTargetDisplayName;
    }

    String mDescription;

    /**
    * Sets the description for the target
    *
    * @param pDescription a <code>String</code> value
    */
    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    /**
    * Returns the target's description
    *
    * @return a <code>String</code> value
    */
    public String getDescription() {
        return mDescription;
    }

    // ---------------------------------------------------------------------
    // agent properties
    // ---------------------------------------------------------------------

    /**
    * Sets the agent ID
    *
    * @param pAgentID a <code>String</code> value
    */
    public void setAgentID(String pAgentID) {
        mAgentID = pAgentID;
    }

    /**
    * Returns the agent ID
    *
    * @return a <code>String</code> value
    */
    public String getAgentID() {
        return mAgentID;
    }

    String mAgentID;

    /**
    * Sets the Agent's display name.
    *
    * @param pAgentDisplayName a <code>String</code> value
    */
    public void setAgentDisplayName(String pAgentDisplayName) {
        mAgentDisplayName = pAgentDisplayName;
    }

    /**
    * Returns the Agent's Display Name.
    *
    * @return a <code>String</code> value
    */
    public String getAgentDisplayName() {
        return mAgentDisplayName;
    }

    String mAgentDisplayName;

    /*
    * Agent principalAssets property
    *
    */
    String mPrincipalAssets;

    /**
    * Sets the principal assets property
    *
    * @param pPrincipalAssets a <code>String</code> value
    */
    public void setPrincipalAssets(String pPrincipalAssets) {
        mPrincipalAssets = pPrincipalAssets;
    }

    /**
    * Returns the principal assets for the current agent.
    *
    * @return a <code>String</code> value
    */
    public String getPrincipalAssets() {
        return mPrincipalAssets;
    }

    /*
    * Agent transport ID property
    *
    */
    String mTransportID;

    /**
    * Sets the transport ID for the agent.
    *
    * @param pTransportID a <code>String</code> value
    */
    public void setTransportID(String pTransportID) {
        mTransportID = pTransportID;
    }

    /**
    * Returns the transport ID for the agent.
    *
    * @return a <code>String</code> value
    */
    public String getTransportID() {
        return mTransportID;
    }

    /*
    * Agent transport type property
    *
    */
    String mTransportType;

    /**
    * Sets the Agent's transport type.
    *
    * @param pTransportType a <code>String</code> value
    */
    public void setTransportType(String pTransportType) {
        mTransportType = pTransportType;
    }

    /**
    * Returns the Agent's transport type.
    *
    * @return a <code>String</code> value
    */
    public String getTransportType() {
        return mTransportType;
    }

    /*
    * Property indicates whether the agent is essential or not
    */
    Boolean mAgentEssential = Boolean.FALSE;

    /**
    * Indicates if the agent is essential.
    *
    * @param pAgentEssential a <code>Boolean</code> value
    */
    public void setAgentEssential(Boolean pAgentEssential) {
        mAgentEssential = pAgentEssential;
    }

    /**
    * Returns true if the agent is essential.
    *
    * @return a <code>Boolean</code> value
    */
    public Boolean getAgentEssential() {
        return mAgentEssential;
    }

    /**
    * Array of Agent ids selected for edit.
    */
    String[] mEditAgentIDs;

    /**
    * Agent IDs selected for edit.
    *
    * @param pEditAgentIDs a <code>String[]</code> value
    */
    public void setEditAgentIDs(String[] pEditAgentIDs) {
        mEditAgentIDs = pEditAgentIDs;
    }

    /**
    * Returns the array of Agent IDs selected for edit.
    *
    * @return a <code>String[]</code> value
    */
    public String[] getEditAgentIDs() {
        return mEditAgentIDs;
    }

    /*
    * Agent descriptions indexed by Agent ID.
    */
    Map mAgentToDescription = new HashMap();

    /**
    * <code>Map</code> property that maps map of agent IDs to description.
    *
    * @return the current value.
    */
    public Map getAgentToDescription() {
        return mAgentToDescription;
    }

    /**
    * Sets the Map that maps agent IDs to descriptions.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToDescription(Map value) {
        mAgentToDescription = value;
    }

    /*
    * Agent Display Names indexed by Agent ID.
    */
    Map mAgentToDisplayName = new HashMap();

    /**
    * <code>Map</code> property that maps map of agent IDs to display name.
    *
    * @return the current value.
    */
    public Map getAgentToDisplayName() {
        return mAgentToDisplayName;
    }

    /**
    * Sets the Map that maps agent IDs to display names.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToDisplayName(Map value) {
        mAgentToDisplayName = value;
    }

    /*
    * Agent tansport types indexed by Agent ID.
    */
    Map mAgentToTransportType = new HashMap();

    /**
    * <code>Map</code> property that maps map of agent IDs to transport type.
    *
    * @return the current value.
    */
    public Map getAgentToTransportType() {
        return mAgentToTransportType;
    }

    /**
    * Sets the Map that maps agent IDs to transport types.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToTransportType(Map value) {
        mAgentToTransportType = value;
    }

    /*
    * Agent tansport URLS indexed by Agent ID.
    */
    Map mAgentToTransportURL = new HashMap();

    /**
    * <code>Map</code> property that maps map of agent IDs to transport URL.
    *
    * @return the current value.
    */
    public Map getAgentToTransportURL() {
        return mAgentToTransportURL;
    }

    /**
    * Sets the Map that maps agent IDs to transport URL.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToTransportURL(Map value) {
        mAgentToTransportURL = value;
    }

    /*
    * Agent principals indexed by Agent ID.
    */
    Map mAgentToPrincipalAssets = new HashMap();

    /**
    * <code>Map</code> property that maps agent IDs to principals.
    *
    * @return the current value.
    */
    public Map getAgentToPrincipalAssets() {
        return mAgentToPrincipalAssets;
    }

    /**
    * Sets the Map that maps Agent IDs to principals.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToPrincipalAssets(Map value) {
        mAgentToPrincipalAssets = value;
    }

    /*
    * Exclude destination sets to asset destionation paths indexed by Agent ID.
    */
    MapOfArray mAgentToExcludeAssetDestinations = new MapOfArray();

    /**
    * <code>MapOfArray</code> property that maps map of agent IDs to exclude asset destinations.
    *
    * @return the current value.
    */
    public MapOfArray getAgentToExcludeAssetDestinations() {
        return mAgentToExcludeAssetDestinations;
    }

    /**
    * Sets the <code>Map</code> that maps Agent IDs to asset destinations exclude sets.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToExcludeAssetDestinations(MapOfArray value) {
        mAgentToExcludeAssetDestinations = value;
    }

    /*
    * Include destination sets to asset destionation paths indexed by Agent ID.
    */
    MapOfArray mAgentToIncludeAssetDestinations = new MapOfArray();

    /**
    * <code>MapOfArray</code> property that maps map of agent IDs to include asset destinations.
    *
    * @return the current value.
    */
    public MapOfArray getAgentToIncludeAssetDestinations() {
        return mAgentToIncludeAssetDestinations;
    }

    /**
    * Sets the <code>Map</code> that maps Agent IDs to asset destinations include sets.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToIncludeAssetDestinations(MapOfArray value) {
        mAgentToIncludeAssetDestinations = value;
    }

    Map mAgentToDelimitedDestinationMap = new HashMap();

    /**
    * <code>Map</code> property that maps map of agent IDs to Delimited Destination Info.
    *
    * @return the current value.
    */
    public Map getAgentToDelimitedDestinationMap() {
        return mAgentToDelimitedDestinationMap;
    }

    /**
    * Sets the <code>Map</code> that maps Agent IDs to delimited destination info.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToDelimitedDestinationMap(Map value) {
        mAgentToDelimitedDestinationMap = value;
    }

    /*
    * map of agent IDs to the agent essential flag.
    */
    Map mAgentToAgentEssential = new HashMap();

    /**
    * <code>Map</code> property that maps map of agent IDs to the agent essential flag.
    *
    * @return the current value.
    */
    public Map getAgentToAgentEssential() {
        return mAgentToAgentEssential;
    }

    /**
    * Sets the Map that maps agent IDs to the agent essential flag.
    *
    * @param value a <code>Map</code> value
    */
    public void setAgentToAgentEssential(Map value) {
        mAgentToAgentEssential = value;
    }

    String mDelimitedDestinationMap = "";

    /**
    * Sets the property from which the Destination Map will be created.
    *
    * @param pDelimitedDestinationMap a <code>String</code> value
    */
    public void setDelimitedDestinationMap(String pDelimitedDestinationMap) {
        mDelimitedDestinationMap = pDelimitedDestinationMap;
    }

    /**
    * Returns the delimited version of the destination map.
    *
    * @return a <code>String</code> value
    */
    public String getDelimitedDestinationMap() {
        return mDelimitedDestinationMap;
    }

    String[] mExcludeAssetDestinations;

    /**
    * Sets the excluded asset destinations.
    *
    * @param pExcludeAssetDestinations a <code>String[]</code> value
    */
    public void setExcludeAssetDestinations(String[] pExcludeAssetDestinations) {
        mExcludeAssetDestinations = pExcludeAssetDestinations;
    }

    /**
    * Returns the asset destination sourcepaths for the excluded destinations.
    *
    * @return a <code>String[]</code> value
    */
    public String[] getExcludeAssetDestinations() {
        return mExcludeAssetDestinations;
    }

    String[] mIncludeAssetDestinations;

    /**
    * Sets the included asset destinations.
    *
    * @param pIncludeAssetDestinations a <code>String[]</code> value
    */
    public void setIncludeAssetDestinations(String[] pIncludeAssetDestinations) {
        mIncludeAssetDestinations = pIncludeAssetDestinations;
    }

    /**
    * Returns the asset destination sourcepaths for the included destinations.
    *
    * @return a <code>String[]</code> value
    */
    public String[] getIncludeAssetDestinations() {
        return mIncludeAssetDestinations;
    }

    Map mDestinationMap;

    /**
    * Returns the Map with the asset destination sourcepaths and target asset
    * destination paths.
    *
    * @return a <code>Map</code> value
    */
    public Map getDestinationMap() {
        return mDestinationMap;
    }

    /**
    * Sets the Map with the asset destination sourcepaths and target asset
    * destination paths.
    *
    * @param value a <code>Map</code> value
    */
    public void setDestinationMap(Map value) {
        mDestinationMap = value;
    }

    // ---------------------------------------------------------------------
    // general properties
    // ---------------------------------------------------------------------

    /**
    * Sets a list of Agents that will later be deleted.
    *
    * @param pDeleteAgentIDs a <code>String[]</code> value
    */
    public void setDeleteAgentIDs(String[] pDeleteAgentIDs) {
        mDeleteAgentIDs = pDeleteAgentIDs;
    }

    /**
    * Returns a list of Agent IDs.
    *
    * @return a <code>String[]</code> value
    */
    public String[] getDeleteAgentIDs() {
        return mDeleteAgentIDs;
    }

    String[] mDeleteAgentIDs;

    /**
    * Sets a list of Target IDs that will later be deleted.
    *
    * @param pDeleteTargetIDs a <code>String[]</code> value
    */
    public void setDeleteTargetIDs(String[] pDeleteTargetIDs) {
        mDeleteTargetIDs = pDeleteTargetIDs;
    }

    /**
    * Returns a list of Target IDs.
    *
    * @return a <code>String[]</code> value
    */
    public String[] getDeleteTargetIDs() {
        return mDeleteTargetIDs;
    }

    String[] mDeleteTargetIDs;

    String mTransportURL;

    /**
    * Sets the URL of the transport used by the Agent.
    *
    * @param pTransportURL a <code>String</code> value
    */
    public void setTransportURL(String pTransportURL) {
        mTransportURL = pTransportURL;
    }

    /**
    * Returns the URL of the transport used by the Agent.
    *
    * @return a <code>String</code> value
    */
    public String getTransportURL() {
        return mTransportURL;
    }

    String mFailureURL;

    /**
    * Sets the URL to redirect to in case of a droplet exception/error.
    *
    * @param pFailureURL a <code>String</code> value
    */
    public void setFailureURL(String pFailureURL) {
        mFailureURL = pFailureURL;
    }

    /**
    * Returns the URL to redirect to in case of a droplet exception/error.
    *
    * @return a <code>String</code> value
    */
    public String getFailureURL() {
        return mFailureURL;
    }

    String mSuccessURL;

    /**
    * Sets the URL to redirect to in case of a successful form handler call.
    *
    * @param pSuccessURL a <code>String</code> value
    */
    public void setSuccessURL(String pSuccessURL) {
        mSuccessURL = pSuccessURL;
    }

    /**
    * Returns the URL to redirect to in case of a successful form handler call.
    *
    * @return a <code>String</code> value
    */
    public String getSuccessURL() {
        return mSuccessURL;
    }

    boolean mUseRequestLocale = true;

    /**
    * Whether or not to use the locale found in the request to determine
    * the bundle that is used when throwing a <code>DropletException</code>.
    *
    * @return a <code>boolean</code> value
    */
    public boolean isUseRequestLocale() {
        return mUseRequestLocale;
    }

    /**
    * Used to determine if the resource bundle file is chosen based
    * on the locale that is found in the request when running under
    * an HTTP server.
    *
    * @param pUseRequestLocale a <code>boolean</code> value
    */
    public void setUseRequestLocale(boolean pUseRequestLocale) {
        mUseRequestLocale = pUseRequestLocale;
    }

    boolean mStrictValidation;

    /**
    * Returns whether or not to strictly validate transport URLs. A strict
    * validation performs actual lookups for items such as RMI's URI.
    * Default is <code>false</code>.
    *
    * @return a <code>boolean</code> value
    */
    public boolean isStrictValidation() {
        return mStrictValidation;
    }

    /**
    * Sets whether or not to strictly validate transport URL entries.
    *
    * @param pStrictValidation a <code>boolean</code> value
    */
    public void setStrictValidation(boolean pStrictValidation) {
        mStrictValidation = pStrictValidation;
    }

    /**
    * Property that indicates whether or not agents of this target should
    * flag properties on initial deployment of this target's switchable /
    * versioned repositories.
    */
    Boolean mFlagAgents = new Boolean(false);

    /**
    * Indicates whether or not agents of this target should
    * flag properties on initial deployment of this target's switchable /
    * versioned repositories.
    *
    * @return - a boolean value
    */
    public Boolean getFlagAgents() {
        return mFlagAgents;
    }

    /**
    * Indicates whether or not agents of this target should
    * flag properties on initial deployment of this target's switchable /
    * versioned repositories.
    *
    * @param pFlagAgents a <code>boolean</code> value
    */
    public void setFlagAgents(Boolean pFlagAgents) {
        mFlagAgents = pFlagAgents;
    }

    /**
     * Property that indicates whether this target has One Off projects checked out.
     */
    Boolean mTargetOneOff = new Boolean(false);

    /**
     * Indicates whether this target has One Off projects checked out.
     *
     * @return - a boolean value
     */
    public Boolean getTargetOneOff() {
        return mTargetOneOff;
    }

    /**
     * Sets the boolean value that indicates whether this target has One Off projects checked out.
     *
     * @param pTargetOneOff a <code>boolean</code> value
     */
    public void setTargetOneOff(Boolean pTargetOneOff) {
        mTargetOneOff = pTargetOneOff;
    }

    /**
     * Map of surrogate target IDs to initialization options.
     */
    Map mSurrogateTargetIDToInitOptionMap = new HashMap();

    /**
     * <code>Map</code> property that maps maps surrogate target IDs to initialization options.
     *
     * @return the current value.
     */
    public Map getSurrogateTargetIDToInitOptionMap() {
        return mSurrogateTargetIDToInitOptionMap;
    }

    /**
     * Sets the Map that maps surrogate targets to initialization options.
     *
     * @param pTargetNameToInitOptionMap a <code>Map</code> value
     */

    public void setSurrogateTargetIDToInitOptionMap(Map pTargetNameToInitOptionMap) {
        mSurrogateTargetIDToInitOptionMap = pTargetNameToInitOptionMap;
    }

    /**
    * Property that indicates the uploaded topology definition.
    */
    UploadedFile mUploadedDefinitionFile;

    /**
    * Indicates the uploaded topology definition.
    *
    * @return - a <code>UploadedFile</code> value
    */
    public UploadedFile getUploadedDefinitionFile() {
        return mUploadedDefinitionFile;
    }

    /**
    * Indicates the uploaded topology definition.
    *
    * @param pUploadedDefinitionFile a <code>UploadedFile</code> value
    */
    public void setUploadedDefinitionFile(UploadedFile pUploadedDefinitionFile) {
        mUploadedDefinitionFile = pUploadedDefinitionFile;
    }

    /**
    * Property that indicates the index to which a specified target is to be moved.
    */
    int mTargetMoveIndex;

    /**
    * Indicates the index to which a specified target it to be moved.
    *
    * @return - a <code>int</code> value
    */
    public int getTargetMoveIndex() {
        return mTargetMoveIndex;
    }

    /**
    * Indicates the index to which a specified target it to be moved.
    *
    * @param pTargetMoveIndex a <code>int</code> value
    */
    public void setTargetMoveIndex(int pTargetMoveIndex) {
        mTargetMoveIndex = pTargetMoveIndex;
    }

    private String mDelimitedRepositoryMappings;

    /**
    * set the delimited repository mappings.
    *
    * @param pDelimitedRepositoryMappings
    */
    public void setDelimitedRepositoryMappings(String pDelimitedRepositoryMappings) {
        mDelimitedRepositoryMappings = pDelimitedRepositoryMappings;
    }

    /**
    * get delimited repository mappings.
    *
    * @return repository mappings, delimited.
    */
    public String getDelimitedRepositoryMappings() {
        return mDelimitedRepositoryMappings;
    }

    private String mSourceToDelimitedTableMappings;

    /**
    * Sets the source repository to its delimited mapping table map.
    *
    * @param pSourceRepositoryToDelimitedRepositoryTableMapping
    */
    public void setSourceToDelimitedTableMappings(String pSourceRepositoryToDelimitedRepositoryTableMapping) {
        mSourceToDelimitedTableMappings = pSourceRepositoryToDelimitedRepositoryTableMapping;
    }

    /**
    * return the source repository to its delimited mapping table map.
    *
    * @return source repository table mappings, delimited.
    */
    public String getSourceToDelimitedTableMappings() {
        return mSourceToDelimitedTableMappings;
    }

    private AssetResolverImpl mAssetResolver;

    /**
    * Sets the AssetResolverImpl that dictates what repositories are candidates for
    * dynamic mapping.
    */
    public void setAssetResolver(AssetResolverImpl pAssetResolver) {
        mAssetResolver = pAssetResolver;
    }

    /**
    * gets the AssetResolverImpl that dictates what repositories are candidates for
    * dynamic mapping.
    *
    * @return AssetResolverImpl
    */
    public AssetResolverImpl getAssetResolver() {
        return mAssetResolver;
    }

    String[] mExcludeFromPotentialTargetRepositories;

    /**
    * Sets a list of fully qualified repository paths that should be excluded
    * from the list of potential target repositories.
    */
    public void setExcludeFromPotentialTargetRepositories(String[] pExcludeFromPotentialTargetRepositories) {
        mExcludeFromPotentialTargetRepositories = pExcludeFromPotentialTargetRepositories;
    }

    /**
    * Returns a list of fully qualified repository paths that should be excluded
    * from the list of potential target repositories.
    *
    * @return String[]
    */
    public String[] getExcludeFromPotentialTargetRepositories() {
        return mExcludeFromPotentialTargetRepositories;
    }

    // ===========================================================
    // handler methods

    /**
    * Edits the properties of a target.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleUpdateTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            // Each check passes a null success URL, so it can end the handler on a form error but
            // never commits. Checking before the first step stops the handler when errors were
            // already recorded in this request.
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preUpdateTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            updateTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postUpdateTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            // An error from any step becomes a form error with a rollback request. The final
            // checkFormRedirect then runs without committing.
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Updates a target.
    * Called from handleUpdateTarget()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception IOException, ServletException, DeploymentException - depending on implementation
    */
    protected boolean updateTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();

        TargetDef ourTarget = manager.getTargetByID(getTargetID());

        ourTarget.prepareInstanceForWrite();
        ourTarget.setDisplayName(getTargetDisplayName());
        ourTarget.setDescription(getDescription());
        Map destinations = createMapFromDelimited(getDelimitedRepositoryMappings());
        ourTarget.setDestinations(destinations);
        ourTarget.validateRepositoryMappings();

        // With direct SQL replication, the posted table mappings replace the stored ones as a
        // whole and are then validated.
        if (getDeploymentServer().isUseDirectSQLReplication()) {
            String sourceRepositoryToDelimitedRepositoryTableMapping = getSourceToDelimitedTableMappings();
            Map repositoryTableMappings = createSourceToTableMappingMapFromDelimited(sourceRepositoryToDelimitedRepositoryTableMapping, ourTarget);
            ourTarget.setRepositoryTableMappings(repositoryTableMappings);
            ourTarget.validateRepositoryTableMappings();
        } else {
            // drop table mappings of repositories no longer mapped
            Map currentTableMappings = ourTarget.getRepositoryTableMappings();
            // Without direct SQL replication no table mappings are posted, so the stored ones are
            // kept except for repositories no longer in the destinations. Removing through the key
            // set's iterator changes the map itself. The map is set back on the target only when
            // something was removed.
            Set keySet = currentTableMappings.keySet();
            Iterator it = keySet.iterator();
            boolean changed = false;

            while (it.hasNext()) {
                Object key = it.next();
                // Example: destinations {/a=/x} with table mappings for /a and /b drops the
                // mapping for /b.
                if (destinations.get(key) == null) {
                    it.remove();
                    changed = true;
                }
            }

            if (changed)
                ourTarget.setRepositoryTableMappings(currentTableMappings);
        }

    
        // Replace the following with copying a generalized bean
        if (getFlagAgents() != null)
            ourTarget.setFlagAgents(getFlagAgents());

        // Both flags default to false and are copied only when non-null, so a null value leaves
        // the target's stored setting untouched.
        if (getTargetOneOff() != null)
            ourTarget.setOneOff(getTargetOneOff());

    
        ourTarget.writeInstance();

        // Returns
        return true;
    }

    /**
    * Validates input fields for updateTarget.
    * Called from handleUpdateTarget()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preUpdateTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // Validate the properties given
        validateTargetProperties(pRequest, pResponse);
    }

    /**
    * added for completeness of API.
    * Update target has no post processing
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postUpdateTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop.
    }

    /**
    * Edits the properties of an agent.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleUpdateAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preUpdateAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            updateAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postUpdateAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Updates an agent.
    * Called from handleUpdateAgent()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean updateAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();
        AgentDef agentDef = manager.getAgentByID(getAgentID());

        agentDef.prepareInstanceForWrite();

        agentDef.setDisplayName(getTargetDisplayName());
        agentDef.setDescription(getDescription());

        agentDef.setDescription(getDescription());

        agentDef.setDisplayName(getAgentDisplayName());

        // A null array stores the immutable empty set, not null.
        Set excludeSet = Collections.EMPTY_SET;
        if (getExcludeAssetDestinations() != null)
            excludeSet = new HashSet(Arrays.asList(getExcludeAssetDestinations()));

        Set includeSet = Collections.EMPTY_SET;
        if (getIncludeAssetDestinations() != null)
            includeSet = new HashSet(Arrays.asList(getIncludeAssetDestinations()));

        agentDef.setExcludeAssetDestinations(excludeSet);
        agentDef.setIncludeAssetDestinations(includeSet);

        Map destinationMap = Collections.EMPTY_MAP;
        // A null or empty posted map sets the immutable empty map. Otherwise a copy is filtered,
        // so the map held by this bean is left unchanged.
        if ((getDestinationMap() != null) && !getDestinationMap().isEmpty()) {
            destinationMap = new HashMap(getDestinationMap());

            // drop mappings of a destination onto itself
            Iterator entries = destinationMap.entrySet().iterator();
            Map.Entry mapping;

            while (entries.hasNext()) {
                mapping = (Map.Entry) entries.next();

                // Example: {/a=/a, /b=/c} becomes {/b=/c}.
                if (mapping.getKey().equals(mapping.getValue()))
                    entries.remove();
            }
        }

        agentDef.setDestinationMap(destinationMap);

        Set principalAssetSet = new HashSet();

        // agentEssential must be non-null here. Its default is FALSE, and updateMultipleAgents
        // sets it to null after each agent.
        boolean agentEssential = getAgentEssential().booleanValue();
        if (agentEssential)
            principalAssetSet.add(PrincipalAssetEnum.REPOSITORY);
        else
            principalAssetSet.add(PrincipalAssetEnum.NONE);

        String principalAssets = getPrincipalAssets();
        // A posted principalAssets value replaces the set derived from agentEssential. Example:
        // essential true with "VFS" gives {VFS}, not {REPOSITORY, VFS}. An unknown string leaves
        // the set empty, and validateAgentProperties rejects such values.
        if (principalAssets != null) {
            principalAssetSet = new HashSet();

            if (principalAssets.equals(ALL))
                principalAssetSet.add(PrincipalAssetEnum.ALL);
            else if (principalAssets.equals(NONE))
                principalAssetSet.add(PrincipalAssetEnum.NONE);
            else if (principalAssets.equals(REPOSITORY))
                principalAssetSet.add(PrincipalAssetEnum.REPOSITORY);
            else if (principalAssets.equals(VFS))
                principalAssetSet.add(PrincipalAssetEnum.VFS);
            else if (principalAssets.equals(REPOSITORY_AND_VFS)) {
                principalAssetSet.add(PrincipalAssetEnum.VFS);
                principalAssetSet.add(PrincipalAssetEnum.REPOSITORY);
            }
        }

        agentDef.setPrincipalAssets(principalAssetSet);

        agentDef.writeInstance();

        // Returns
        return true;
    }

    /**
    * Validates input fields for updateAgent.
    * Called from handleUpdateAgent()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception FinderException, DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preUpdateAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws FinderException, DeploymentException, ServletException, IOException {
        // Validate the properties given
        validateAgentProperties(pRequest, pResponse);

        // Transport checks run only when the agent checks recorded no error.
        if (!getFormError())
            validateTransportProperties(pRequest, pResponse);
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postUpdateAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop...
    }

    /**
    * Edits the properties of multiple agents.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleUpdateMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preUpdateMultipleAgents(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            updateMultipleAgents(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postUpdateMultipleAgents(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Updates multiple agents.
    * Called from handleUpdateMultipleAgents()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean updateMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        AgentDef agentDef = null;

        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();
        String[] agentIDs = getEditAgentIDs();
        for (int i = 0; agentIDs != null && i < agentIDs.length; i++) {
            String agentID = agentIDs[i];
            agentDef = manager.getAgentByID(agentID);

            // The single-agent properties act as per-agent input for updateAgent and
            // updateTransport. Each value comes from the maps keyed by agent ID.
            setAgentID(agentID);
            setAgentDisplayName((String) getAgentToDisplayName().get(agentID));
            setDescription((String) getAgentToDescription().get(agentID));

            setIncludeAssetDestinations((String[]) getAgentToIncludeAssetDestinations().get(agentID));
            setExcludeAssetDestinations((String[]) getAgentToExcludeAssetDestinations().get(agentID));
            setDestinationMap(createMapFromDelimited((String) getAgentToDelimitedDestinationMap().get(agentID)));
            // The essential flag arrives as a string: "true" in any case gives TRUE, and anything
            // else, including a missing entry, gives FALSE.
            setAgentEssential(new Boolean(((String) getAgentToAgentEssential().get(agentID))));
            setPrincipalAssets((String) getAgentToPrincipalAssets().get(agentID));

            // The transport type is not editable here. It is taken from the agent's stored
            // transport, so a JNDI agent stays JNDI.
            setTransportType(agentDef.getTransport().getTransportType().toString());
            setTransportURL((String) getAgentToTransportURL().get(agentID));

            if (!updateAgent(pRequest, pResponse))
                // to do : handle properly
                return false;

            if (!updateTransport(pRequest, pResponse))
                // to do : handle properly
                return false;

            // The batch stops at the first agent with a form error. Agents already written stay in
            // the transaction, which processException has marked for rollback.
            validateAgentProperties(pRequest, pResponse);
            if (getFormError())
                return false;

            validateTransportProperties(pRequest, pResponse);
            if (getFormError())
                return false;

            // Resets the shared properties. After the loop they are all null, including
            // agentEssential.
            setAgentID(null);
            setAgentDisplayName(null);
            setDescription(null);

            setIncludeAssetDestinations(null);
            setExcludeAssetDestinations(null);
            setDestinationMap(null);
            setAgentEssential(null);
            setPrincipalAssets(null);

            setTransportType(null);
            setTransportURL(null);
        }

        // Returns
        return true;
    }

    /**
    * Validates input fields for updateMultipleAgents.
    * Called from handleUpdateMultipleAgents()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception FinderException, DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preUpdateMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws FinderException, DeploymentException, ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postUpdateMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Edits the properties of a transport.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleUpdateTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preUpdateTransport(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            updateTransport(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postUpdateTransport(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Updates a transport.
    * Called from handleUpdateTransport()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception IOException, ServletException, DeploymentException - depending on implementation
    */
    protected boolean updateTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();

        TransportDef ourTransport = null;
        // With no transport ID, the agent's own transport is edited. This is the path
        // updateMultipleAgents uses, since it sets only the agent ID.
        if ( (getTransportID() == null) && (getAgentID() != null)) {
            AgentDef agentDef = manager.getAgentByID(getAgentID());
            ourTransport = agentDef.getTransport();
        } else
            ourTransport = manager.getTrasportByID(getTransportID());

        ourTransport.prepareInstanceForWrite();

        // Only one address is kept: setting one type clears the other field. An unknown type
        // changes nothing, but the instance is still written.
        if (TRANSPORT_TYPE_JNDI.equals(getTransportType())) {
            ourTransport.setTransportType(TransportTypeEnum.JNDI);
            ourTransport.setJndiName(getTransportURL());
            ourTransport.setRmiURI(null);
        } else if (TRANSPORT_TYPE_RMI.equals(getTransportType())) {
            ourTransport.setTransportType(TransportTypeEnum.RMI);
            ourTransport.setRmiURI(getTransportURL());
            ourTransport.setJndiName(null);
        }

        ourTransport.writeInstance();

        // Returns
        return true;
    }

    /**
    * Validates input fields for updateTransport.
    * Called from handleUpdateTransport()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void preUpdateTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // Validate the properties given
        validateTransportProperties(pRequest, pResponse);
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postUpdateTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Adds a new target.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleAddTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preUpdateTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            addTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postUpdateTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Adds a new target.
    * Called from handleAddTarget()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception DeploymentException if an error occurs
    */
    protected boolean addTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException {
        // Start the work
        // To do: get surrogate topology properly.
        TopologyManager manager = getDeploymentServer().getTopologyManager();

        TopologyDef topology = manager.getSurrogateTopology();
        // Targets are always added to the surrogate topology, and one is created when none exists
        // yet.
        if (topology == null) {
            topology = manager.createTopology();
            topology.makeSurrogate();
        }

        // Create target
        TargetDef targetDef = manager.createTarget();
        targetDef.setDescription(getDescription());

        // Stored trimmed. validateTargetProperties has already rejected a blank name and escaped <
        // and >.
        targetDef.setDisplayName(getTargetDisplayName().trim());

        Map destinations = createMapFromDelimited(getDelimitedRepositoryMappings());
        targetDef.setDestinations(destinations);
        targetDef.validateRepositoryMappings();

        if (getDeploymentServer().isUseDirectSQLReplication()) {
            String sourceRepositoryToDelimitedRepositoryTableMapping = getSourceToDelimitedTableMappings();
            Map repositoryTableMappings = createSourceToTableMappingMapFromDelimited(sourceRepositoryToDelimitedRepositoryTableMapping, targetDef);
            targetDef.setRepositoryTableMappings(repositoryTableMappings);
            targetDef.validateRepositoryTableMappings();
        }

        if (getFlagAgents() != null)
            targetDef.setFlagAgents((getFlagAgents()).booleanValue());

        if (getTargetOneOff() != null)
            targetDef.setOneOff((getTargetOneOff()).booleanValue());

        // The target is written before it joins the topology's target collection, and the topology
        // is written last.
        targetDef.writeInstance();

        // To do: improve store/writeInstance pattern.
        topology.prepareInstanceForWrite();

        Collection existingTarget = topology.getTargets();
        existingTarget.add(targetDef);
        topology.writeInstance();

        // The new target is put into the session map under "targetDef" when that component
        // resolves.
        Map session = (Map) pRequest.resolveName("/atg/web/ATGSession");
        if (session != null)
            session.put("targetDef", targetDef);

        // Returns
        return true;
    }

    /**
    * Transform the delimited repository table mappings into a table mapping 
    * map.
    * @param pDelimited delimited repository table mapping string
    * @param pTargetDef the target model bean
    * @return table mapping map
    * @throws DeploymentException if an error occurs
    */
    private Map createSourceToTableMappingMapFromDelimited(String pDelimited, TargetDef pTargetDef) throws DeploymentException {
        // A null string gives null, which the caller then sets as the target's table mappings.
        if (pDelimited == null)
            return null;

        String[] mappings = StringUtils.splitStringAtString(pDelimited, MAPPING_DELIMITER);

        if (mappings == null)
            return null;

        getDeploymentServer().getTopologyManager();
        Map repositoryTableMappings = new HashMap();
        String[] keyValue;
        for (int i = 0; i < mappings.length; i++) {
            // Each entry is "repositoryPath$$fields", and the fields part is split further by
            // FIELD_DELIMITER. Example: "/r$$ds1^^p1^^s1^^ds2^^p2^^s2" maps /r to a switch table
            // mapping.
            keyValue = StringUtils.splitStringAtString(mappings[i], KEY_DELIMITER);
            TableMapping tableMapping = createTableMappingFromDelimitedString(keyValue[1]);
            repositoryTableMappings.put(keyValue[0], tableMapping);
        }

        return repositoryTableMappings;
    }

    /**
    * Recreate a table mapping from a delimited table mapping for a given path string.
    * @param pDelimited delimited table mapping string
    * @return table mapping
    * @throws DeploymentException if an error occurs
    */
    private TableMapping createTableMappingFromDelimitedString(String pDelimited) throws DeploymentException {
        // Six fields give a switch mapping, in the order first data source, first prefix, first
        // suffix, second data source, second prefix, second suffix. Two fields give an online
        // mapping as prefix and suffix. Empty fields leave that property unset, and any other
        // count throws UnsupportedOperationException.
        String[] mappings = StringUtils.splitStringAtString(pDelimited, FIELD_DELIMITER);

        TopologyManager manager = getDeploymentServer().getTopologyManager();
        if (mappings.length == 6) {
            SwitchTableMapping tableMapping = manager.createSwitchTableMapping();

            if (!StringUtils.isEmpty(mappings[0]))
                tableMapping.setFirstDatasourceName(mappings[0]);
            if (!StringUtils.isEmpty(mappings[1]))
                tableMapping.setFirstPrefix(mappings[1]);
            if (!StringUtils.isEmpty(mappings[2]))
                tableMapping.setFirstSuffix(mappings[2]);

            if (!StringUtils.isEmpty(mappings[3]))
                tableMapping.setSecondDatasourceName(mappings[3]);
            if (!StringUtils.isEmpty(mappings[4]))
                tableMapping.setSecondPrefix(mappings[4]);
            if (!StringUtils.isEmpty(mappings[5]))
                tableMapping.setSecondSuffix(mappings[5]);
            tableMapping.writeInstance();
            return tableMapping;
        } else if (mappings.length == 2) {
            OnlineTableMapping tableMapping = manager.createOnlineTableMapping();
            if (!StringUtils.isEmpty(mappings[0]))
                tableMapping.setPrefix(mappings[0]);
            if (!StringUtils.isEmpty(mappings[1]))
                tableMapping.setSuffix(mappings[1]);
            tableMapping.writeInstance();
            return tableMapping;
        }

        throw new UnsupportedOperationException("This method only understands parameter lenghts of 2 and 6.");
    }

    /**
    * Initializes the topology.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleInitializeTopology(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preInitializeTopology(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            initializeTopology(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postInitializeTopology(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Initializes the topology.
    * 1) calls reinitializeTopology on the topology manager
    * 2) triggers the initial deployment on the added targets
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception Exception if an error occurs
    */
    protected boolean initializeTopology(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws Exception {
        // Commits whatever this request has done so far before reinitializing. A rollback
        // requested later in this method, for example by a mapping error, cannot undo that work.
        commitTransaction();

        TopologyManager manager = getDeploymentServer().getTopologyManager();

        // catch any faulty repository mapping before the topology is reinitialized
        Map destinationModifications = validateRepositoryMappings(pRequest, pResponse);
        // validateRepositoryMappings returns null after it reports a conflict. Returning here
        // keeps reinitializeTopology from running and keeps the null map away from the cluster
        // reset below.
        if (getFormError()) {
            return false;
        }

        Collection addedTargets = manager.reinitializeTopology();

        Iterator iter = addedTargets.iterator();
        // The login name of the current profile is passed to every initial deployment triggered
        // below.
        String loginName = (String) getProfile().getPropertyValue(getProfile().getProfileTools().getPropertyManager().getLoginPropertyName());
        while (iter.hasNext()) {
            TargetDef newTarget = (TargetDef) iter.next();
            Target t = getDeploymentServer().getTargetByID(newTarget.getID());

            TargetDef surrogate = newTarget.getSurrogate();

            Boolean flagAgents = null;

            // Options are keyed by the ID of the surrogate the new target came from. The value is
            // parsed with Boolean(String): "true" in any case gives true, and any other string
            // gives false. A missing entry leaves the target's stored flag unchanged.
            if (getSurrogateTargetIDToInitOptionMap() != null && !getSurrogateTargetIDToInitOptionMap().isEmpty() && surrogate != null) {
                String flagAgentsString = (String) getSurrogateTargetIDToInitOptionMap().get(surrogate.getID());

                if (flagAgentsString != null)
                    flagAgents = new Boolean(flagAgentsString);
            }

            if (flagAgents != null)
                newTarget.setFlagAgents(flagAgents.booleanValue());

            if (t != null && t.isAccessible()) {
                // Only accessible targets get an initial deployment. The first argument is the
                // negation of the target's flagAgents value, after any override from the surrogate
                // option map.
                Deployment d = t.deployInitial(!newTarget.isFlagAgents(), loginName);

                if (d != null && isLoggingDebug())
                    logDebug("TopologyEditFormHandler.initializeTopology(): Triggered initial deployment.");
            }
        }
        // reset destinations in agent clusters.
        try {
            // Keys are surrogate display names and are looked up as live target names. A failure
            // here is only logged as a warning: the reinitialization above stands and the method
            // still returns true.
            Set destinationMods = destinationModifications.entrySet();
            Iterator dItr = destinationMods.iterator();
            while (dItr.hasNext()) {
                Map.Entry e = (Map.Entry) dItr.next();
                String targetName = (String) e.getKey();
                Set destinations = (Set) e.getValue();
                Target target = getDeploymentServer().getTargetByName(targetName);

                if (target != null && target.isAccessible()) {
                    AgentRef[] agents = target.getAgents();
                    for (int i = 0; i < agents.length; i++)
                        agents[i].setClusterDestination(destinations);
                } else {
                    if (isLoggingWarning())
                        logWarning("The target '" + targetName + "' was not accessible during initialization. " + "Errors may occur during the next deployment if the target was not configured properly.");
                }
            }
        } catch (Exception e) {
            if (isLoggingWarning()) {
                logWarning("The exception " + e.toString() + " occurred while initializing the topology. " + "Errors may occur during the next deployment if the target was not configured properly.");
            }
        }

        return true;
    }
    /**
    * Topology may not contain partially incomplete entries, ie: no targets with no agents
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preInitializeTopology(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // Validate the properties given
        validateTopology(pRequest, pResponse);
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postInitializeTopology(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // Nop.
    }

    /**
    * Discards any changes made since the last handleInitializeTopology was successful.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleRevertTopologyChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preRevertTopologyChanges(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            revertTopologyChanges(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postRevertTopologyChanges(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Discards any changes made since the last handleInitializeTopology was successful.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean revertTopologyChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();

        manager.revertSurrogateChanges();

        // Returns
        return true;
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postRevertTopologyChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preRevertTopologyChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // nop
    }

    /**
    * Discards any changes made to a target since the last handleInitializeTopology was successful.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleRevertTargetChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preRevertTargetChanges(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            revertTargetChanges(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postRevertTargetChanges(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Discards any changes made to a target since the last handleInitializeTopology was successful.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean revertTargetChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();

        TargetDef target = manager.getTargetByID(getTargetID());
        manager.revertTargetChanges(target);

        // Returns
        return true;
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postRevertTargetChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preRevertTargetChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // nop
    }

    /**
    * Ensures that current topology has no partially complete entries.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException, DeploymentException
    */
    private void validateTopology(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException, DeploymentException {
        // Start the work
        TopologyDef topology = (getDeploymentServer().getTopologyManager()).getSurrogateTopology();
        List targets = topology.getTargets();
        Iterator iter = targets.iterator();
        List displayNameList = new ArrayList();
        while (iter.hasNext()) {
            TargetDef target = (TargetDef) iter.next();
            // added to check for duplicate target names 
            displayNameList.add(target.getDisplayName());
            // Checks run per target in list order and stop at the first failure, so only one error
            // is shown. Duplicate names are checked only after every target has passed.
            Set agents = target.getAgents();
            boolean essentialExists = false;
            // added to check that everytarget must have atleast one agent
            if (agents.size() == 0) {
                processException(null, "errorNoAgentForTarget", target.getDisplayName(), pRequest, pResponse);
                return;
            }
            Iterator iterAgent = agents.iterator();
            while (iterAgent.hasNext()) {
                AgentDef agent = (AgentDef) iterAgent.next();
                // added to check that every agent within a target has a transport def
                if (agent.getTransport() == null) {
                    processException(null, "errorNoTransportForAgent", agent.getDisplayName(), pRequest, pResponse);
                    return;
                }
                if (!essentialExists) {
                    Set princAssets = agent.getPrincipalAssets();
                    if (princAssets != null) {
                        Iterator pItr = princAssets.iterator();
                        for (; pItr.hasNext();) {
                            Object o = pItr.next();
                            PrincipalAssetEnum principal = (PrincipalAssetEnum) o;
                            // An agent counts as essential when it has any principal asset other
                            // than NONE, or a non-empty include list. Example: principals {NONE}
                            // with includes {/a} is essential, while {NONE} with no includes is
                            // not.
                            if (principal != PrincipalAssetEnum.NONE) {
                                essentialExists = true;
                                break;
                            }
                        }
                    }
                }
                if (!essentialExists) {
                    Set inclDest = agent.getIncludeAssetDestinations();
                    if (inclDest != null && inclDest.size() > 0)
                        essentialExists = true;
                }
            }
            // added to check that each target has one essential agent
            if (!essentialExists) {
                processException(null, "errorNoEssentialForTarget", target.getDisplayName(), pRequest, pResponse);
                return;
            }
        }
        // added to check for duplicate target names
        HashSet displayNameListSet = new HashSet(displayNameList);
        // Names are compared exactly: two targets named "X" fail, but "X" and "x" do not.
        if (displayNameList.size() != displayNameListSet.size()) {
            processException(null, "errorDuplicateTargetName", pRequest, pResponse);
            return;
        }
    }

    /**
    * Ensures that any unspecified destination mappings (repositories)
    * are not already owned by a 'clustering' target
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return map of surrogate target display names to their destination sets, or null on error
    * @exception ServletException, IOException, DeploymentException
    */
    private Map validateRepositoryMappings(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException, DeploymentException {
        Map modifiedTargetMappings = new Hashtable();

        Target[] liveTargets = getDeploymentServer().getTargets();

        // With no live targets there is nothing to conflict with. An empty map is returned, and
        // initializeTopology then resets no cluster destinations.
        if (liveTargets == null)
            return modifiedTargetMappings;

        TopologyDef surrogate = getDeploymentServer().getTopologyManager().getSurrogateTopology();

        // get all targets from the surrogate topology
        List surrogateTargets = surrogate.getTargets();

        Iterator tItr = surrogateTargets.iterator();
        while (tItr.hasNext()) {
            TargetDef surrogateTarget = (TargetDef) tItr.next();
            TargetDef primaryTarget = surrogateTarget.getSurrogateFor();

            // only verify pre-existing target cluster responsibilitites 
            if (primaryTarget == null)
                continue;

            Set diffs = getDestinationsDiff(primaryTarget, surrogateTarget);

            // A surrogate is skipped when it adds no destination and keeps the same number of
            // them. Example: primary {/a, /b} and surrogate {/a} give no diffs but different
            // sizes, so the surrogate is still recorded for the cluster reset.
            if (diffs.isEmpty() && (primaryTarget == null || surrogateTarget.getDestinations().keySet().size() == primaryTarget.getDestinations().keySet().size()))
                // the primary and surrogate have the same destinations. Skip this.
                continue;

            Target target = getDeploymentServer().getTargetByName(primaryTarget.getDisplayName());
            Iterator dItr = diffs.iterator();
            while (dItr.hasNext()) {
                String repository = (String) dItr.next();
                // Only newly added repositories are checked for ownership by another cluster.
                // Removed ones are not checked.
                String responsibleCluster = isTargetResponsibleForRepository(target, repository);
                if (responsibleCluster != null) {
                    String[] msgParams = new String[3];
                    msgParams[0] = repository;
                    msgParams[1] = target.getName();
                    msgParams[2] = responsibleCluster;

                    processException(null, "errorMultipleClustersForTargetRepository", msgParams, pRequest, pResponse);

                    return null; // exit after first error.
                }
            }

            // Stores a copy of the key set, so later edits to the surrogate's destinations do not
            // change the recorded set. Hashtable rejects null keys and values, so the display name
            // must be non-null.
            modifiedTargetMappings.put(surrogateTarget.getDisplayName(), new HashSet(surrogateTarget.getDestinations().keySet()));
        }

        return modifiedTargetMappings;
    }

    /**
    * Calculates the difference between two target def destination sets.
    *
    * @param pPrimary a <code>TargetDef</code> value
    * @param pSurrogate a <code>TargetDef</code> value
    * @return - Set of source paths in pSurrogate not in pPrimary
    * @exception DeploymentException if errors occur
    */
    private Set getDestinationsDiff(TargetDef pPrimary, TargetDef pSurrogate) throws DeploymentException {
        if (pPrimary == null && pSurrogate == null)
            return new HashSet();
        else if (pPrimary == null && pSurrogate != null)
            return new HashSet(pSurrogate.getDestinations().keySet());

        Set diffs = new HashSet();
        // Only additions count: the result is the surrogate's keys minus the primary's. Example:
        // primary {/a, /b} and surrogate {/b, /c} give {/c}, and the removal of /a is not
        // reported.
        Set dest1 = pSurrogate.getDestinations().keySet();
        Set dest2 = pPrimary.getDestinations().keySet();

        Iterator dItr = dest1.iterator();
        while (dItr.hasNext()) {
            String destination = (String) dItr.next();
            if (!dest2.contains(destination))
                diffs.add(destination);
        }

        return diffs;
    }

    /**
    * Determines if the specified repository is owned by another cluster of the
    * specified target, using the cluster status of the target's first agent.
    *
    * @param pTarget a <code>Target</code> value
    * @param pRepository a <code>String</code> value
    * @return the ID of the responsible cluster if found, null otherwise.
    */
    private String isTargetResponsibleForRepository(Target pTarget, String pRepository) {
        // An inaccessible target is reported as owning nothing, so it never blocks initialization.
        // Only a warning is logged.
        if (!pTarget.isAccessible()) {
            if (isLoggingWarning()) {
                logWarning("The target '" + pTarget.getName() + "' was not accessible during initialization. " + "Errors may occur during the next deployment if the target was not configured properly.");
            }

            return null;
        }

        AgentRef[] agents = pTarget.getAgents();
        // Cluster status is read from the first agent only. A null result means it could not be
        // fetched and is treated as no conflict.
        Collection allClusterStatus = agents[0].getAllClusterStatus();

        if (allClusterStatus == null) {
            if (isLoggingWarning()) {
                logWarning("A transport error may have occurred while communicating with " + pTarget.getName() + ". " + "Errors may occur during the next deployment if the target was not configured properly.");
            }

            return null;
        }

        Iterator cItr = allClusterStatus.iterator();
        Set dests;
        while (cItr.hasNext()) {
            ClusterStatus cStat = (ClusterStatus) cItr.next();
            // The cluster whose ID equals this server's cluster name is skipped. Only another
            // cluster holding the repository counts as a conflict.
            if (!getDeploymentServer().getClusterName().getClusterName().equals(cStat.getClusterID())) {
                dests = cStat.getAssetDestinations();

                Repository r = (Repository) Nucleus.getGlobalNucleus().resolveName(pRepository);

                // unwrap the securedrepository, if necessary
                r = Utils.unwrapSecuredRepository(r);

                // The comparison uses the absolute name of the unwrapped repository, not that of a
                // secured wrapper around it.
                String unwrapped = ((GenericService) r).getAbsoluteName();
                if (dests != null && dests.contains(unwrapped)) {
                    return cStat.getClusterID();
                }
            }
        }

        return null;
    }

    /**
    * finds the first topology.
    *
    * @return a <code>TopologyDef</code> value
    * @exception DeploymentException if an error occurs
    */
    private TopologyDef findTopology() throws DeploymentException {
        Collection all = getDeploymentServer().getTopologyManager().getAllTopologies();

        Iterator iter = all.iterator();

        if (iter.hasNext())
            return (TopologyDef) iter.next();

        return null;
    }

    /**
    * Validates input fields for addTarget.
    * Called from handleAddTarget()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preAddTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // Validate the properties given
        validateTargetProperties(pRequest, pResponse);
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postAddTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // Nop.
    }

    /**
    * Adds a new agent.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleAddAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            // Agents added through this handler always get an RMI transport, whatever
            // transportType was posted. Both validation and addAgent see RMI.
            setTransportType(TRANSPORT_TYPE_RMI);
            preAddAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            addAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postAddAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Adds a new agent.
    * Called from handleAddAgent()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception DeploymentException if an error occurs
    */
    protected boolean addAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();

        // Create agent
        AgentDef agent = manager.createAgent();
        agent.setDescription(getDescription());

        // Stored trimmed. validateAgentProperties has already rejected a null or blank name.
        agent.setDisplayName(getAgentDisplayName().trim());

        Set excludeSet = Collections.EMPTY_SET;
        if (getExcludeAssetDestinations() != null)
            excludeSet = new HashSet(Arrays.asList(getExcludeAssetDestinations()));

        Set includeSet = Collections.EMPTY_SET;
        if (getIncludeAssetDestinations() != null)
            includeSet = new HashSet(Arrays.asList(getIncludeAssetDestinations()));

        agent.setExcludeAssetDestinations(excludeSet);
        agent.setIncludeAssetDestinations(includeSet);

        Map destinationMap = Collections.EMPTY_MAP;
        // Only a non-empty parsed map is set. Otherwise the new agent keeps its default
        // destination map.
        if (getDelimitedDestinationMap() != null) {
            destinationMap = createMapFromDelimited(getDelimitedDestinationMap());

            if (!destinationMap.isEmpty())
                agent.setDestinationMap(destinationMap);
        }

        Set principalAssetSet = new HashSet();

        boolean agentEssential = getAgentEssential().booleanValue();
        if (agentEssential)
            principalAssetSet.add(PrincipalAssetEnum.REPOSITORY);
        else
            principalAssetSet.add(PrincipalAssetEnum.NONE);

        String principalAssets = getPrincipalAssets();
        if (principalAssets != null) {
            principalAssetSet = new HashSet();

            if (principalAssets.equals(ALL))
                principalAssetSet.add(PrincipalAssetEnum.ALL);
            else if (principalAssets.equals(NONE))
                principalAssetSet.add(PrincipalAssetEnum.NONE);
            else if (principalAssets.equals(REPOSITORY))
                principalAssetSet.add(PrincipalAssetEnum.REPOSITORY);
            else if (principalAssets.equals(VFS))
                principalAssetSet.add(PrincipalAssetEnum.VFS);
            else if (principalAssets.equals(REPOSITORY_AND_VFS)) {
                principalAssetSet.add(PrincipalAssetEnum.VFS);
                principalAssetSet.add(PrincipalAssetEnum.REPOSITORY);
            }
        }

        agent.setPrincipalAssets(principalAssetSet);

        // Create transport
        TransportDef transportDef = manager.createTransport();

        if (TRANSPORT_TYPE_JNDI.equals(getTransportType())) {
            transportDef.setTransportType(TransportTypeEnum.JNDI);
            transportDef.setJndiName(getTransportURL());
        } else if (TRANSPORT_TYPE_RMI.equals(getTransportType())) {
            transportDef.setTransportType(TransportTypeEnum.RMI);
            transportDef.setRmiURI(getTransportURL());
        }

        agent.setTransport(transportDef);

        // Save the instances
        transportDef.writeInstance();
        // The transport is written before the agent that refers to it, and the agent before the
        // target that lists it.
        agent.writeInstance();

        // To do: improve store/writeInstance pattern.
        TargetDef target = manager.getTargetByID(getTargetID());
        target.getAgents().add(agent);
        target.writeInstance();

        // Returns
        if (isLoggingDebug())
            logDebug("TopologyEditFormHandler.addAgent(): Agent added: " + agent);
        return true;
    }

    /**
    * Validates input fields for addAgent.
    * Called from handleAddAgent()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preAddAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // Validate the properties given
        validateAgentProperties(pRequest, pResponse);

        if (!getFormError())
            validateTransportProperties(pRequest, pResponse);
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postAddAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Adds a new transport.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleAddTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preAddTransport(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            addTransport(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postAddTransport(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (Exception ex) {
            // This handler has no separate DeploymentException branch, so such errors get the
            // general message.
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Adds a new transport.
    * Called from handleAddTransport()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception DeploymentException if an error occurs
    */
    protected boolean addTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();

        // Create transport
        TransportDef transport = manager.createTransport();

        if (TRANSPORT_TYPE_JNDI.equals(getTransportType())) {
            transport.setTransportType(TransportTypeEnum.JNDI);
            transport.setJndiName(getTransportURL());
        } else if (TRANSPORT_TYPE_RMI.equals(getTransportType())) {
            transport.setTransportType(TransportTypeEnum.RMI);
            transport.setRmiURI(getTransportURL());
        }

        // Save the instance
        transport.writeInstance();

        // Returns
        return true;
    }

    /**
    * Validates input fields for addTransport.
    * Called from handleAddTransport()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void preAddTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // Validate the properties given
        validateTransportProperties(pRequest, pResponse);
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postAddTransport(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Deletes an existing target.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleDeleteTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preDeleteTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            deleteTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postDeleteTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Deletes an existing target.
    * Called from handleDeleteTarget()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean deleteTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();
        TargetDef targetDef = manager.getTargetByID(getTargetID());

        if (targetDef.isPrimary()) {
            // a primary target can't be deleted from this form
            processException(null, "errorInvalidTarget", pRequest, pResponse);
            return false;
        }

        if (targetDef.getType() == TargetTypeEnum.WORKFLOW) {
            Target target = getDeploymentServer().getTargetByName(targetDef.getDisplayName());
            if (target != null && target.getCountOfDeployedActiveProjects() > 0) {
                // a workflow target with deployed active projects can't be deleted
                processException(null, "errorActiveProjectsTarget", pRequest, pResponse);
                return false;
            }
        }

        // to do : improve strorage pattern.
        TopologyDef surrogateTopology = manager.getSurrogateTopology();
        // The target leaves the surrogate topology's list before it is removed itself. The
        // topology is written after both steps.
        surrogateTopology.removeTarget(targetDef);

        targetDef.remove();
        surrogateTopology.writeInstance();

        // Returns
        return true;
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void preDeleteTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postDeleteTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Deletes an existing agent.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleDeleteAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preDeleteAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            deleteAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postDeleteAgent(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Deletes an existing agent.
    * Called from handleDeleteAgent()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean deleteAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        // Start the work
        TopologyManager manager = getDeploymentServer().getTopologyManager();
        AgentDef agent = manager.getAgentByID(getAgentID());

        if (agent.isPrimary()) {
            // a primary agent can't be deleted from this form
            processException(null, "errorInvalidAgent", pRequest, pResponse);
            return false;
        }

        // Only detaches the agent from its parent target and rewrites the parent. An agent with no
        // parent is left unchanged.
        TargetDef parent = agent.getParentTarget();
        if (parent != null) {
            parent.getAgents().remove(agent);
            parent.writeInstance();
        }

        // Returns
        return true;
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void preDeleteAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postDeleteAgent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Deletes multiple existing agents.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleDeleteMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preDeleteMultipleAgents(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            deleteMultipleAgents(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postDeleteMultipleAgents(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Deletes multiple existing agents.
    * Called from handleDeleteMultipleAgents()
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean deleteMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        String[] deleteAgentIDs = getDeleteAgentIDs();
        for (int i = 0; deleteAgentIDs != null && i < deleteAgentIDs.length; i++) {
            String agentID = deleteAgentIDs[i];
            setAgentID(agentID);
            // Stops at the first agent that cannot be deleted. processException has then requested
            // a rollback, so checkFormRedirect does not commit the agents removed earlier in the
            // batch.
            if (!deleteAgent(pRequest, pResponse))
                return false;
        }

        // Returns
        return true;
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void preDeleteMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postDeleteMultipleAgents(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Deletes multiple existing targets.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    */
    public boolean handleDeleteMultipleTargets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // open a transaction
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preDeleteMultipleTargets(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            deleteMultipleTargets(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postDeleteMultipleTargets(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Deletes multiple existing targets.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if a servlet errors occurs
    * @exception IOException if an IO erros occurs
    * @exception DeploymentException if errors occur
    */
    protected boolean deleteMultipleTargets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        String[] deleteTargetIDs = getDeleteTargetIDs();
        for (int i = 0; deleteTargetIDs != null && i < deleteTargetIDs.length; i++) {
            String targetID = deleteTargetIDs[i];
            setTargetID(targetID);
            // As for agents, the first refusal ends the batch. The rollback request keeps earlier
            // deletions from being committed.
            if (!deleteTarget(pRequest, pResponse))
                return false;
        }

        // Returns
        return true;
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void preDeleteMultipleTargets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postDeleteMultipleTargets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Imports an incremental topology definition into the server
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return a <code>boolean</code> value
    * @exception ServletException if an error occurs
    * @exception IOException if an error occurs
    */
    public boolean handleImportIncremental(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preImportIncremental(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            importIncremental(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postImportIncremental(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Imports an incremental topology definition into the server
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return a <code>boolean</code> value
    * @exception Exception if an error occurs
    */
    protected boolean importIncremental(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws Exception {
        if (getUploadedDefinitionFile() == null) {
            processException(null, "errorNoUploadedDefinitionFile", pRequest, pResponse);

            return false;
        }

        DeploymentServer server = getDeploymentServer();
        try {
            // Only an IOException gets the upload-specific message. Any other exception from the
            // import reaches handleImportIncremental and is reported there.
            server.importTopologyFromXML(getUploadedDefinitionFile().getInputStream());

            return true;
        } catch (IOException exc) {
            processException(null, "errorReadingUploadedDefinitionFile", pRequest, pResponse);

            return false;
        }
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preImportIncremental(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postImportIncremental(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Moves the target to the specified index in the Displayed List
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return a <code>boolean</code> value
    * @exception ServletException if an error occurs
    * @exception IOException if an error occurs
    */
    public boolean handleMoveTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        try {
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            preMoveTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            moveTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
            postMoveTarget(pRequest, pResponse);
            if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
                return false;
        } catch (DeploymentException ex) {
            processDeploymentException(ex, pRequest, pResponse);
        } catch (Exception ex) {
            processException(ex, "errorGeneral", pRequest, pResponse);
        }

        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
    }

    /**
    * Moves the specified target to the given index in the Topology Target List
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return a <code>boolean</code> value
    * @exception ServletException if an error occurs
    * @exception IOException if an error occurs
    * @exception DeploymentException if an error occurs
    */
    protected boolean moveTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException, DeploymentException {
        moveTarget(getTargetID(), getTargetMoveIndex(), pRequest, pResponse);

        return true;
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException, ServletException, IOException - depending on implementation
    */
    protected void preMoveTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // nop
    }

    /**
    * added for completeness of API.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException - depending on implementation
    */
    protected void postMoveTarget(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // nop
    }

    /**
    * Moves the target to the specified location in the Displayed List
    * @param pTargetID - the target to move
    * @param pLocation - 1 based index of where the target is to be moved.
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException if an error occurs
    * @exception IOException if an error occurs
    * @exception DeploymentException if an error occurs
    */
    private void moveTarget(String pTargetID, int pLocation, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        TopologyManager manager = getDeploymentServer().getTopologyManager();
        TopologyDef surrogate = manager.getSurrogateTopology();
        TargetDef targetToMove = manager.getTargetByID(pTargetID);

        surrogate.prepareInstanceForWrite();

        List targets = surrogate.getTargets();
        int indexOfMovingTarget = targets.indexOf(targetToMove);
        
        // A target ID that is not in the surrogate topology's list is reported as invalid.
        if (targetToMove == null || indexOfMovingTarget == -1) {
            processException(null, "errorInvalidTarget", pRequest, pResponse);
            return;
        }

        // pLocation is 1-based. A location of zero or less, or the target's current position, does
        // nothing.
        if (indexOfMovingTarget == pLocation - 1 || pLocation - 1 < 0) {
            // nothing to do if the target is already there or the location is not positive.
            return;
        }

        if (isLoggingDebug())
            logDebug("TopologyEditFormHandler.moveTarget(): moving target to index " + (pLocation - 1) + " from index " + indexOfMovingTarget);

        // Example: moving A to 3 in [A, B, C, D] removes A, giving [B, C, D], then inserts at
        // index 2 to give [B, C, A, D]. A location past the end appends: moving A to 10 gives [B,
        // C, D, A].
        targets.remove(targetToMove);
        // index 2 is the 3rd position in the list.
        targets.add( ( (pLocation > targets.size()) ? targets.size() : (pLocation - 1)), targetToMove);
        surrogate.writeInstance();
    }

    /**
    * Validates input fields on target change.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException, IOException, DeploymentException
    */
    protected void validateTargetProperties(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException, DeploymentException {
        // Start the work

        if (getTargetDisplayName() != null && !getTargetDisplayName().trim().equals("")) {
            // The stored display name is HTML-escaped: "A<B>" becomes "A&lt;B&gt;". Only < and >
            // are replaced. The escaped, trimmed name is what the duplicate check below compares.
            setTargetDisplayName(getTargetDisplayName().replace("<", "&lt;").replace(">", "&gt;"));

            TopologyManager topologyManager = getDeploymentServer().getTopologyManager();
            TopologyDef surrogate = topologyManager.getSurrogateTopology();
            if (surrogate != null) {
                Collection targets = surrogate.getTargets();
                Iterator iter = targets.iterator();
                while (iter.hasNext()) {
                    TargetDef targetCurrent = (TargetDef) iter.next();
                    if (getTargetID() != null) { // if !null, we're talking the same target.
                        if (getTargetID().equals(targetCurrent.getID())) {
                            // pop out thru while loop
                            continue;
                        }
                    }

                    // Each clashing target adds its own form error, because the loop does not stop
                    // at the first one.
                    if (targetCurrent.getDisplayName().equals(getTargetDisplayName().trim()))
                        processException(null, "errorDuplicateTargetName", pRequest, pResponse);
                }
            }
        } else
            processException(null, "errorDisplayNameRequired", pRequest, pResponse);
    }

    /**
    * Validates input fields for addAgent.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception DeploymentException if an error occurs
    * @exception ServletException if an error occurs
    * @exception IOException if an error occurs
    */
    protected void validateAgentProperties(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DeploymentException, ServletException, IOException {
        // Start the work
        if (getAgentDisplayName() != null && !getAgentDisplayName().trim().equals("")) {
            if (getTargetID() == null || getTargetID().equals("")) {
                processException(null, "errorTargetRequired", pRequest, pResponse);
                return;
            }

            TopologyManager topologyManager = getDeploymentServer().getTopologyManager();
            TargetDef target = topologyManager.getTargetByID(getTargetID());
            if (target == null) {
                processException(null, "errorInvalidTarget", pRequest, pResponse);
                return;
            }
            if (target.isPrimary()) {
                // actually, we can't add an agent to a primary target from this form
                processException(null, "errorInvalidTarget", pRequest, pResponse);
                return;
            }

            Collection agents = target.getAgents();

            Iterator iter = agents.iterator();
            while (iter.hasNext()) {
                AgentDef agent = (AgentDef) iter.next();

                if (getAgentID() != null) { // if !null, we're talking the same agent.
                    if (getAgentID().equals(agent.getID())) {
                        // pop out thru while loop
                        continue;
                    }
                }

                // Names are compared against the trimmed posted value, so " X " clashes with an
                // existing "X". The agent being edited is skipped so that it does not clash with
                // itself.
                if (agent.getDisplayName().equals(getAgentDisplayName().trim())) {
                    processException(null, "errorDuplicateAgentName", pRequest, pResponse);
                    return;
                }
                // Within one target, no two agents may share the same RMI URI.
                if (getTransportURL() != null && getTransportURL().trim().equals(agent.getTransport().getRmiURI())) {
                    processException(null, "errorDuplicateAgentTransport", pRequest, pResponse);
                    return;
                }
            }

            VersionManager versionManager = getDeploymentServer().getVersionManager();

            String[] excludedDestinations = getExcludeAssetDestinations();
            if (excludedDestinations != null) {
                String destination;
                Object resolved;
                for (int i = 0; i < excludedDestinations.length; i++) {
                    destination = excludedDestinations[i];
                    resolved = Nucleus.getGlobalNucleus().resolveName(destination);
                    if (resolved == null) {
                        processException(null, "errorInvalidExcludeDestination", destination, pRequest, pResponse);
                        return;
                    }
                    if (resolved instanceof VersionRepository) {
                        if (versionManager.getVersionedRepository( ((VersionRepository) resolved).getRepositoryName()) == null) {
                            processException(null, "errorInvalidExcludeDestination", destination, pRequest, pResponse);
                            return;
                        }
                    }
                }
            }

            String[] includedDestinations = getIncludeAssetDestinations();
            if (includedDestinations != null) {
                String destination;
                Object resolved;
                for (int i = 0; i < includedDestinations.length; i++) {
                    destination = includedDestinations[i];
                    resolved = Nucleus.getGlobalNucleus().resolveName(destination);
                    if (resolved == null) {
                        processException(null, "errorInvalidIncludeDestination", destination, pRequest, pResponse);
                        return;
                    }
                    if (resolved instanceof VersionRepository) {
                        if (versionManager.getVersionedRepository( ((VersionRepository) resolved).getRepositoryName()) == null) {
                            processException(null, "errorInvalidIncludeDestination", destination, pRequest, pResponse);
                            return;
                        }
                    }
                }
            }

            // a destination may not be both included and excluded
            List tempList = new ArrayList();
            if (getIncludeAssetDestinations() != null)
                tempList.addAll(new HashSet(Arrays.asList(getIncludeAssetDestinations())));
            if (getExcludeAssetDestinations() != null)
                tempList.addAll(new HashSet(Arrays.asList(getExcludeAssetDestinations())));

            Set tempSet = new HashSet();
            for (Iterator iter1 = tempList.iterator(); iter1.hasNext();) {
                Object element = iter1.next();
                // Each array was first turned into a set, so a repeat inside one array is not an
                // error. Only a path on both lists fails. Example: include [/a, /a] with exclude
                // [/b] passes, while include [/a] with exclude [/a] fails.
                if (!tempSet.add(element)) {
                    processException(null, "errorDestinationsHaveCommonEntry", pRequest, pResponse);
                    return;
                }
            }

            String principalAssets = getPrincipalAssets();
            if (principalAssets != null) {
                if (!principalAssets.equals(ALL) && !principalAssets.equals(NONE) && !principalAssets.equals(REPOSITORY) && !principalAssets.equals(VFS) && !principalAssets.equals(REPOSITORY_AND_VFS)) {
                    processException(null, "errorInvalidPrincipalAssets", pRequest, pResponse);
                    return;
                }
            }

            Map destinationMap = getDestinationMap();
            if (destinationMap != null) {
                Iterator keys = destinationMap.keySet().iterator();
                String source;
                boolean included;
                while (keys.hasNext()) {
                    included = false;
                    source = (String) keys.next();

                    // A mapped source that is in the include list is accepted without further
                    // checks. Any other source must not be excluded and must resolve in Nucleus.
                    // If it is a versioned repository, the version manager must also know it.
                    if (includedDestinations != null)
                        for (int i = 0; i < includedDestinations.length; i++) {
                            if (source.equals(includedDestinations[i]))
                                included = true;
                        }

                    if (included == false) {
                        if (excludedDestinations != null)
                            for (int i = 0; i < excludedDestinations.length; i++) {
                                if (source.equals(excludedDestinations[i])) {
                                    processException(null, "errorMappedDestinationNotIncluded", source, pRequest, pResponse);
                                    return;
                                }
                            }

                        Object resolved = Nucleus.getGlobalNucleus().resolveName(source);
                        if (resolved == null) {
                            processException(null, "errorInvalidMappedDestination", source, pRequest, pResponse);
                            return;
                        }
                        // a versioned repository source must be known to the version manager
                        if (resolved instanceof VersionRepository) {
                            if (versionManager.getVersionedRepository( ((VersionRepository) resolved).getRepositoryName()) == null) {
                                processException(null, "errorInvalidMappedDestination", source, pRequest, pResponse);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            processException(null, "errorDisplayNameRequired", pRequest, pResponse);
            return;
        }
    }

    /**
    * Validates input fields for updateTransport.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @exception ServletException if an error occurs
    * @exception IOException if an error occurs
    */
    protected void validateTransportProperties(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // Start the work
        if (TRANSPORT_TYPE_JNDI.equals(getTransportType())) {
            // JNDI validation.
            if (getTransportURL() == null || getTransportURL().trim().equals("")) {
                processException(null, "errorJNDINameRequired", pRequest, pResponse);
                return;
            }

            // Strict mode resolves the name through a default InitialContext. A NamingException
            // becomes a form error, and the method then ends.
            if (isStrictValidation()) {
                // attempt to look up the jndi resource.
                Context ctx = null;
                try {
                    ctx = new InitialContext();

                    ctx.lookup(getTransportURL());
                } catch (NamingException exp) {
                    processException(null, "errorInvalidJNDIName", pRequest, pResponse);
                } finally {
                    closeContext(ctx);
                }
            }
        } else if (TRANSPORT_TYPE_RMI.equals(getTransportType())) {
            // A blank or whitespace-only URI is rejected before parsing.
            if (getTransportURL() == null || getTransportURL().trim().equals("")) {
                processException(null, "errorRMIURIIsRequired", pRequest, pResponse);
                return;
            }

            try {
                URI uri = new URI(getTransportURL());
                if (uri.getScheme() == null || (!uri.getScheme().equalsIgnoreCase("rmi"))) {
                    processException(null, "errorRMIURINotStartingWithRMI", pRequest, pResponse);
                    return;
                }

                checkRMIURLFormat(uri); // only the URL format matters here; the remote server may not be running yet.
            } catch (URISyntaxException exp) {
                processException(null, "errorMalformedRMIURL", pRequest, pResponse);
                return;
            } catch (MalformedURLException exp) {
                processException(null, "errorMalformedRMIURL", pRequest, pResponse);
                return;
            }

            // Strict mode also looks the URI up through a default InitialContext, which contacts
            // the naming service. Without strict mode only the syntax is checked.
            if (isStrictValidation()) {
                Context ctx = null;
                try {
                    ctx = new InitialContext();
                    ctx.lookup(getTransportURL());
                } catch (NamingException e) {
                    processException(null, "errorInvalidRMIURI", pRequest, pResponse);
                } finally {
                    closeContext(ctx);
                }
            }
        } else
            processException(null, "errorInvalidTransportType", pRequest, pResponse);
    }

    /**
    * Closes the given naming context, if any, ignoring errors on close.
    *
    * @param pContext the context to close, may be null
    */
    private void closeContext(Context pContext) {
        if (pContext == null)
            return;
        try {
            pContext.close();
        } catch (NamingException e) {
            if (isLoggingDebug())
                logDebug(e);
        }
    }

    /**
    * Checks that the given URI has the form of an RMI URL, without contacting
    * the registry it names.
    *
    * @param pURI the parsed RMI URL
    * @exception URISyntaxException if the authority is not a valid host and port
    * @exception MalformedURLException if the URL is not a valid RMI URL
    */
    private void checkRMIURLFormat(URI pURI) throws URISyntaxException, MalformedURLException {
        // Rejects an opaque URI such as "rmi:host" (no //). Also rejects any query, fragment or
        // user info.
        if (pURI.isOpaque() || pURI.getQuery() != null || pURI.getFragment() != null || pURI.getUserInfo() != null)
            throw new MalformedURLException("invalid RMI URL: " + pURI);

        pURI.parseServerAuthority();
    }

    /**
    * If the previous process of this FormHandler succeeded
    * we try to commit the uncomitted transaction without error
    * to be certain that the transaction is okay.
    * @see TransactionalFormHandler#checkFormRedirect
    * @see TransactionalFormHandler#commitTransaction
    */
    @Override
    public boolean checkFormRedirect(String pSuccessURL, String pFailureURL, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // If there is a success url, the transaction is not about to be rolled back
        // and there have been no form errors
        // commit the transaction now.
        if (pSuccessURL != null && !isRollbackTransaction() && !getFormError())
            commitTransaction();

        // Only a call with a non-null success URL can commit, and only when no rollback was
        // requested and no form error exists. Every handler passes null at each step, so those
        // checks never commit. The final call with getSuccessURL() is the only one that can.
        return super.checkFormRedirect(pSuccessURL, pFailureURL, pRequest, pResponse);
    }

    /**
    * Override processException to create a localized user exception.
    * @param pException The original exception ( may be null )
    * @param pMsgId     The user exception repositoyr Id
    */
    public void processException(Exception pException, String pMsgId, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        // Every processException variant records a form exception and requests a rollback. After
        // any of them has run, checkFormRedirect never commits.
        Locale userLocale = ResourceUtil.getUserLocale(pRequest, isUseRequestLocale());
        String msg = ResourceUtil.getStringResource(pMsgId, userLocale);
        addFormException(new DropletException(msg, pException, pMsgId));
        if (isLoggingError() && pException != null)
            logError(pException);

        setRollbackTransaction(true);
    }

    /**
    * Override processException to create a localized user exception.
    * @param pMsg     The exception message
    */
    public void processException(String pMsg) throws ServletException, IOException {
        addFormException(new DropletException(pMsg));

        // Clearout all data
        setRollbackTransaction(true);
    }

    /**
    * Override processException to create a localized user exception.
    * @param pException The original exception ( may be null )
    * @param pMsgId     The user exception repositoyr Id
    */
    public void processException(Exception pException, String pMsgId, String pParam, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        Locale userLocale = ResourceUtil.getUserLocale(pRequest, isUseRequestLocale());
        String msg = ResourceUtil.format(ResourceUtil.getStringResource(pMsgId), pParam, userLocale);

        addFormException(new DropletException(msg, pException, pMsgId));
        if (isLoggingError() && pException != null)
            logError(pException);

        setRollbackTransaction(true);
    }

    /**
    * Override processException to create a localized user exception.
    * @param pException The original exception ( may be null )
    * @param pMsgId     The user exception repositoyr Id
    * @param pParams    The message has arguments
    */
    public void processException(Exception pException, String pMsgId, String[] pParams, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        Locale userLocale = ResourceUtil.getUserLocale(pRequest, isUseRequestLocale());
        String msg = null;
        // TODO Figure out how todo this generically
        switch(pParams.length) {
            case 1:
                msg = ResourceUtil.format(ResourceUtil.getStringResource(pMsgId), pParams[0], userLocale);
                break;
            case 2:
                msg = ResourceUtil.format(ResourceUtil.getStringResource(pMsgId), pParams[0], pParams[1], userLocale);
                break;
            case 3:
                msg = ResourceUtil.format(ResourceUtil.getStringResource(pMsgId), pParams[0], pParams[1], pParams[2], userLocale);
                break;
        }

        addFormException(new DropletException(msg, pException, pMsgId));
        if (isLoggingError() && pException != null)
            logError(pException);

        setRollbackTransaction(true);
    }

    /**
    * Override processDeploymentException to create a localized exception.
    * @param pException The deployment exception
    */
    public void processDeploymentException(DeploymentException pException, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        Locale userLocale = ResourceUtil.getUserLocale(pRequest, isUseRequestLocale());
        String msg = null;

        // if the message has resource bundle name, use that to generate a user message
        if (pException.getResourceBundleName() != null && pException.getResourceKey() != null)
            msg = pException.createUserMessage(userLocale);
        else
            msg = pException.getMessage();

        // if no error message is available
        if (StringUtils.isBlank(msg)) {
            processException(pException, "errorGeneral", pRequest, pResponse);
        } else {
            addFormException(new DropletException(msg, pException.getCause()));

            // Only an exception with a cause is logged here.
            if (isLoggingError() && pException.getCause() != null)
                logError(pException);
        }

        // Rollback is requested in both branches. In the blank case processException has already
        // requested it.
        setRollbackTransaction(true);
    }

    // ---------------------------------------------------------------------

    /**
    * Populates the bean with data needed for an agent edit.
    *
    * @param pRequest a <code>DynamoHttpServletRequest</code> value
    * @param pResponse a <code>DynamoHttpServletResponse</code> value
    * @return - whether to continue with page evaluation
    * @exception ServletException if an error occurs
    * @exception IOException if an error occurs
    */
    public boolean handlePopulateBeanWithAgentData(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        try {
            // Start the work
            TopologyManager manager = getDeploymentServer().getTopologyManager();
            String[] agentIDs = getEditAgentIDs();
            for (int i = 0; agentIDs != null && i < agentIDs.length; i++) {
                String agentID = agentIDs[i];
                AgentDef agentDef = manager.getAgentByID(agentID);
                if (agentDef != null) {
                    setAgentID(agentID);
                    getAgentToDisplayName().put(agentID, agentDef.getDisplayName());
                    getAgentToDescription().put(agentID, agentDef.getDescription());

                    Collection principalAssets = agentDef.getPrincipalAssets();
                    Iterator iter = principalAssets.iterator();
                    String ourType = null;
                    boolean vfsSeen = false;
                    boolean repositorySeen = false;

                    // The loop folds the stored set back into one form value. VFS and REPOSITORY
                    // together give REPOSITORY_AND_VFS in either iteration order. When ALL or NONE
                    // is in the set, the result depends on which element the set yields last.
                    while (iter.hasNext()) {
                        PrincipalAssetEnum principal = (PrincipalAssetEnum) iter.next();

                        if (principal == PrincipalAssetEnum.ALL)
                            ourType = ALL;
                        else if (principal == PrincipalAssetEnum.NONE)
                            ourType = NONE;
                        else if (principal == PrincipalAssetEnum.REPOSITORY) {
                            if (vfsSeen == true)
                                ourType = REPOSITORY_AND_VFS;
                            else
                                ourType = REPOSITORY;
                            repositorySeen = true;
                        } else if (principal == PrincipalAssetEnum.VFS) {
                            if (repositorySeen == true)
                                ourType = REPOSITORY_AND_VFS;
                            else
                                ourType = VFS;
                            vfsSeen = true;
                        } else {
                            if (isLoggingError())
                                logError("No such principal asset type known: " + principal + " assuming ALL type.");

                            ourType = ALL;
                        }
                    }
                    
                    // Runs after ourType is known. For ALL and VFS the include list offered is
                    // rebuilt from the versioned file systems rather than read from the agent.
                    populateAgentIncludeDestinations(agentID, agentDef.getIncludeAssetDestinations(),
                            agentDef.getExcludeAssetDestinations(), agentDef.getDestinationMap(), ourType);
                    
                    // The essential flag is derived: every type except NONE counts as essential.
                    getAgentToAgentEssential().put(agentID, ourType.equals(NONE) ? Boolean.FALSE : Boolean.TRUE);
                    getAgentToPrincipalAssets().put(agentID, ourType);

                    TransportDef transport = agentDef.getTransport();
                    if (transport != null) {
                        TransportTypeEnum transportType = agentDef.getTransport().getTransportType();
                        if (transportType != null) {
                            getAgentToTransportType().put(agentID, agentDef.getTransport().getTransportType().toString());
                            
                            // The form shows one URL per agent: the RMI URI for RMI transports and
                            // the JNDI name for JNDI ones. An agent with no transport or no type
                            // gets no entry in either map.
                            if (transportType == TransportTypeEnum.RMI)
                                getAgentToTransportURL().put(agentID, agentDef.getTransport().getRmiURI());
                            else if (transportType == TransportTypeEnum.JNDI)
                                getAgentToTransportURL().put(agentID, agentDef.getTransport().getJndiName());
                        }
                    }                        
                }
            }

            // Returns
            return true;
        } catch (Exception e) {
            // Failures become a general form error with a rollback request, and the page then
            // follows the failure URL if one is set.
            processException(e, "errorGeneral", pRequest, pResponse);

            return checkFormRedirect(null, getFailureURL(), pRequest, pResponse);
        }
    }

    /**
    * Return a collection of the versioned repositories currently in the
    * deployment server.
    *
    * @return a <code>Collection</code> value
    */
    public Collection getVersionedRepositories() {
        // Only version containers that have both version types and deployable types are listed.
        // The TreeSet sorts the paths and drops repeats.
        Set versionedRepositories = mDeploymentServer.getVersionManager().getVersionedRepositoriesOnlySet();

        TreeSet vrPaths = new TreeSet();
        Iterator i = versionedRepositories.iterator();
        Repository r = null;
        while (i.hasNext()) {
            r = (Repository) i.next();
            if (r instanceof RepositoryVersionContainer) {
                RepositoryVersionContainer rvc = (RepositoryVersionContainer) r;

                List versionTypeNames = rvc.getVersionTypeNames();
                List deployableTypeNames = rvc.getDeployableTypeNames();

                if (!(versionTypeNames == null || versionTypeNames.isEmpty())) {
                    if (!(deployableTypeNames == null || deployableTypeNames.isEmpty())) {
                        vrPaths.add(((GenericService) r).getAbsoluteName());
                    }
                }
            }
        }

        return vrPaths;
    }

    /**
    * Return a collection of the versioned virtual file system paths.
    *
    * @return a <code>Collection</code> value
    */
    public Collection getVersionedVirtualFileSystems() {
        Set vvfss = mDeploymentServer.getVersionManager().getVersionedVirtualFileSystemsSet();
        ArrayList vfsPaths = new ArrayList();

        Iterator i = vvfss.iterator();
        while (i.hasNext()) {
            GenericService gs = (GenericService) i.next();
            vfsPaths.add(gs.getAbsoluteName());
        }

        return vfsPaths;
    }

    /**
    * Returns a map of potential target repository to an empty table mapping.<br>
    * The key of the map is the target repository path and the value is the repository table mapping.<br>
    * Only GSA repositories are included; repositories with a switching data source
    * get a switch table mapping, the others an online table mapping.
    *
    * @return Map as detailed above.
    */
    public Map getPotentialTargetRepositoriesToEmptyTableMapping() {
        Map returnMap = new HashMap();

        Collection targetRepositories = getPotentialTargetRepositories();
        Iterator it = targetRepositories.iterator();
        Repository r = null;
        while (it.hasNext()) {
            String path = (String) it.next();

            r = (Repository) Nucleus.getGlobalNucleus().resolveName(path);
            // A secured wrapper is unwrapped so that its GSA repository and data source can be
            // inspected. Repositories that are not GSA get no entry.
            if (r instanceof GenericSecuredRepository) {
                GenericSecuredRepository genericSecuredRepository = (GenericSecuredRepository) r;
                r = genericSecuredRepository.getRepository();
            }
            if (r != null && r instanceof GSARepository) {
                DataSource dataSource = ((GSARepository) r).getDataSource();
                if (dataSource instanceof Switchable) {
                    Switchable switchable = (Switchable) dataSource;
                    String[] dataStoreNames = switchable.getDataStoreNames();
                    // Example: store names ["b", "a"] make "a" the first data source and "b" the
                    // second. The returned array is sorted in place.
                    Arrays.sort(dataStoreNames); // gives the data stores a fixed first / second order.

                    SwitchTableMapping switchTableMapping = new DummySwitchTableMapping();
                    switchTableMapping.setFirstDatasourceName(dataStoreNames[0]);
                    switchTableMapping.setSecondDatasourceName(dataStoreNames[1]);

                    returnMap.put(path, switchTableMapping);
                } else {
                    OnlineTableMapping onlineTableMapping = new DummyOnlineTableMapping();
                    returnMap.put(path, onlineTableMapping);
                }
            }
        }

        return returnMap;
    }

    /**
    * Return a list of repository paths for repositories that could exist on a target.
    * The InitialRepositories are at 
    * <code>/atg/registry/ContentRepositories</code>. 
    * The additional repositories are the additional asset sources of the asset resolver.
    * Versioned repositories and the paths in excludeFromPotentialTargetRepositories
    * are left out.
    *
    * @return a <code>Collection</code> value
    */
    public Collection getPotentialTargetRepositories() {
        RepositoryRegistryService r = (RepositoryRegistryService) Nucleus.getGlobalNucleus().resolveName("/atg/registry/ContentRepositories");
        if (r == null) {
            if (isLoggingWarning())
                logWarning("TopologyEditFormHandler.getPotentialTargetRepositories(): '/atg/registry/ContentRepositories' resolved to null.");

            // A missing registry gives an empty, immutable list rather than an error.
            return Collections.EMPTY_LIST;
        }

        // Starts from the registry's initial repositories. Additional asset sources are resolved
        // through this component's resolveName and added only when they are repositories not
        // already listed.
        ArrayList repositories = new ArrayList(Arrays.asList(r.getInitialRepositories()));

        if (mAssetResolver != null && mAssetResolver.getAdditionalAssetSources() != null) {
            String[] additionalAssetSources = mAssetResolver.getAdditionalAssetSources();
            if (additionalAssetSources != null && additionalAssetSources.length != 0) {
                Object o;
                for (int j = 0; j < additionalAssetSources.length; j++) {
                    o = resolveName(additionalAssetSources[j]);
                    if (o != null && (o instanceof Repository) && !repositories.contains(o))
                        repositories.add(o);
                }
            }
        }

        Set excludedRepositoryPaths;

        if (getExcludeFromPotentialTargetRepositories() != null)
            excludedRepositoryPaths = new HashSet(Arrays.asList(getExcludeFromPotentialTargetRepositories()));
        else
            excludedRepositoryPaths = Collections.EMPTY_SET;

        // The TreeSet returns the paths sorted and without repeats.
        TreeSet<String> repoPaths = new TreeSet<>();
        Iterator repoItr = repositories.iterator();
        boolean addToList;
        Object repository;
        while (repoItr.hasNext()) {
            repository = repoItr.next();
            addToList = true;
            if (repository instanceof GenericSecuredRepository && repository instanceof RepositoryVersionContainer)
                addToList = false;
            // Versioned repositories are never offered as targets, and neither is any path in
            // excludeFromPotentialTargetRepositories.
            if (repository instanceof RepositoryVersionContainer)
                addToList = false;
            if (repository instanceof GenericService) {
                GenericService rep = (GenericService) repository;
                String path = rep.getAbsoluteName();
                if (excludedRepositoryPaths.contains(path))
                    addToList = false;
            }

            if (addToList) {
                GenericService gs = (GenericService) repository;
                if (gs != null)
                    repoPaths.add(gs.getAbsoluteName());
            }
        }

        return repoPaths;
    }

    /**
    * Creates a Map from a delimited string.
    *
    * @param pDelimited a <code>String</code> value
    * @return a <code>Map</code> value
    */
    private Map createMapFromDelimited(String pDelimited) {
        // A null input gives null, not an empty map.
        if (pDelimited == null)
            return null;

        String[] mappings = StringUtils.splitStringAtString(pDelimited, MAPPING_DELIMITER);

        if (mappings == null)
            return null;

        Map targetRepositories = new HashMap();

        String[] keyValue;
        // Entries are split by MAPPING_DELIMITER, and key and value by KEY_DELIMITER. Example:
        // "/a$$/x||/b$$/y" gives {/a=/x, /b=/y}. A repeated key keeps its last value.
        for (int i = 0; i < mappings.length; i++) {
            keyValue = StringUtils.splitStringAtString(mappings[i], KEY_DELIMITER);
            targetRepositories.put(keyValue[0], keyValue[1]);
        }

        return targetRepositories;
    }

    /**
    * creates the delimited string from the destination map
    *
    * @param pMap a <code>Map</code> value
    * @return a <code>String</code> value
    */
    private String createDelimitedFromMap(Map pMap) {
        Iterator keys = pMap.keySet().iterator();

        String key;
        String value;
        String delimited = null;
        while (keys.hasNext()) {
            key = (String) keys.next();
            value = (String) pMap.get(key);

            // Builds the inverse of createMapFromDelimited. Entry order follows the map's
            // iteration order, and an empty map gives null rather than an empty string.
            if (delimited == null)
                delimited = key + KEY_DELIMITER + value;
            else
                delimited += MAPPING_DELIMITER + key + KEY_DELIMITER + value;
        }

        return delimited;
    }

    private Collection getAvailableAgentVersionedDestinations() {
        Collection all = getVersionedVirtualFileSystems();

        return all;
    }

    /**
    * Populates the agent's include asset destinations using the type.
    */
    private void populateAgentIncludeDestinations(String pAssetID, Set pIncludeDest, Set pExcludeDest, Map pDestinationMap, String pType) {

        // ALL and VFS ignore the stored include set and offer every versioned file system minus
        // the agent's excludes. NONE, REPOSITORY and any other type keep the stored includes with
        // repositories removed.
        if (pType.equals(ALL)) {
            Collection all = getAvailableAgentVersionedDestinations();
            all = excludeDestinations(all, pExcludeDest);
            mAgentToIncludeAssetDestinations.put(pAssetID, all.toArray(new String[0]));
        } else if (pType.equals(NONE)) {
            pIncludeDest = verifyIncludeDestinations(pIncludeDest);
            mAgentToIncludeAssetDestinations.put(pAssetID, pIncludeDest.toArray(new String[0]));
        } else if (pType.equals(REPOSITORY)) {
            pIncludeDest = verifyIncludeDestinations(pIncludeDest);
            mAgentToIncludeAssetDestinations.put(pAssetID, pIncludeDest.toArray(new String[0]));
        } else if (pType.equals(VFS)) {
            Collection vfss = getVersionedVirtualFileSystems();
            vfss = excludeDestinations(vfss, pExcludeDest);
            mAgentToIncludeAssetDestinations.put(pAssetID, vfss.toArray(new String[0]));
        } else {
            pIncludeDest = verifyIncludeDestinations(pIncludeDest);
            mAgentToIncludeAssetDestinations.put(pAssetID, pIncludeDest.toArray(new String[0]));
        }

        String[] include = (String[]) mAgentToIncludeAssetDestinations.get(pAssetID);
        // Only mappings whose source is in the include list are kept. The delimited form is stored
        // only when at least one remains, so an agent with none leaves any earlier entry for that
        // ID in place.
        Map trimmed = trimDestinationMap(pDestinationMap, include);

        if (trimmed != null && !trimmed.isEmpty())
            mAgentToDelimitedDestinationMap.put(pAssetID, createDelimitedFromMap(trimmed));
    }

    /**
    * Removes all the excluded sources from the collection
    *
    * @param pAll a <code>Collection</code> value
    * @param pToExclude a <code>Set</code> value
    * @return a <code>Collection</code> value
    */
    private Collection excludeDestinations(Collection pAll, Set pToExclude) {
        // pAll is changed in place and returned. Callers pass the fresh list built by
        // getVersionedVirtualFileSystems.
        if (pToExclude == null)
            return pAll;

        Iterator itr = pToExclude.iterator();
        while (itr.hasNext()) {
            String excludedDest = (String) itr.next();

            if (pAll.contains(excludedDest))
                pAll.remove(excludedDest);
        }

        return pAll;
    }

    /**
    * returns the entries of the destination map whose keys are in the include list.
    *
    * @param pDestMap a <code>Map</code> value
    * @param pToInclude a <code>String[]</code> value
    * @return a <code>Map</code> value
    */
    private Map trimDestinationMap(Map pDestMap, String[] pToInclude) {
        Map trimmed = new HashMap();

        if (pToInclude != null && pDestMap != null) {
            String key;
            for (int i = 0; i < pToInclude.length; i++) {
                key = pToInclude[i];
                // Sources mapped to null are dropped, along with sources not in the include list.
                if (pDestMap.get(key) != null)
                    trimmed.put(key, pDestMap.get(key));
            }

        }

        return trimmed;
    }

    /**
    * ensures that the specified include destinations do not include repositories.
    *
    * @param pToInclude a <code>Set</code> value
    * @return a <code>Set</code> value
    */
    private Set verifyIncludeDestinations(Set pToInclude) {
        if (pToInclude != null) {
            Iterator itr = pToInclude.iterator();
            while (itr.hasNext()) {
                String path = (String) itr.next();
                Object o = Nucleus.getGlobalNucleus().resolveName(path);

                // Removes entries from the given set in place. A path that does not resolve is
                // kept, because only a resolved Repository is removed.
                if (o instanceof Repository)
                    itr.remove();
            }
        }

        return pToInclude;
    }

}
