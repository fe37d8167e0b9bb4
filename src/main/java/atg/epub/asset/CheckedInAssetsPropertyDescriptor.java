package atg.epub.asset;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * A Repository item property descriptor, which is used to return the
 * set of AssetVersion objects changed in a checked-in project
 * workspace. The property value is always null. This property
 * definition should not be specified by the user; it should just be
 * included in the configuration file.
 *
 * Defined Properties:
 *  workspace - the Name of the versioning project for which the
 *              checked-in versions should be loaded
 *
 */

public class CheckedInAssetsPropertyDescriptor
  extends RepositoryPropertyDescriptor {

    //------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------

    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/asset/CheckedInAssetsPropertyDescriptor.java#3 $$Change: 1174377 $";

    /** Property type name */
    static final String TYPE_NAME = "checkedInAssets";


    /** Version manager property name */
    static final String VERSION_MANAGER = "versionManager";

    /** Project workspace property name */
    static final String PROJECT_WORKSPACE_PROPERTY = "workspace";



    //------------------------------------------------------------------
    // Non-property instance variables
    //------------------------------------------------------------------

    /** The Nucleus name of the version manager service */
    private String mVersionManagerName = null;

    /** The version manager */
    private transient VersionManager mVersionManager = null;



    //------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------

    /**
     * Default constructor
     */

    public CheckedInAssetsPropertyDescriptor() {

        super();

    }


    //-------------------------------------


    /**
     * Construct the property with the given name
     *
     */

    public CheckedInAssetsPropertyDescriptor(String pPropertyName) {

        super(pPropertyName);

    }


    //-------------------------------------


    /**
     * Construct the property with the given name, type, and
     * description.
     *
     */

    public CheckedInAssetsPropertyDescriptor(String pPropertyName, Class pPropertyType,
                                   String pShortDescription) {

        super(pPropertyName, pPropertyType, pShortDescription);

    }


    //------------------------------------------------------------------
    // Other public methods
    //------------------------------------------------------------------

    /**
     * Returns false to indicate that properties of this type
     * cannot be queried.
     *
     * @return true if this property can be queried
     */

   public boolean isQueryable() {
        // Nothing is stored for this property; the value is computed from the workspace on each
        // read, so there is nothing to query against.
        return(false);

    }


    //-------------------------------------


    /**
     * Returns false to indicate that property values cannot
     * be set.
     *
     * @return true if this property can be set
     */

   public boolean isWritable() {
        // Writes are refused because getPropertyValue ignores any stored value and pValue alike.
        return(false);

    }


    //-------------------------------------


    /**
     * Returns the versions changed in the given project workspace,
     * if that workspace has been checked in. The property value is
     * always null; no value should ever be stored for this slot.
     *
     * @param pItem the repository item for which the asset
     *         versions should be retrieved
     *
     * @param pValue unused; set to null
     *
     * @return a set of {@link AssetVersion} objects for assets which
     *         were changed in the given checked-in project workspace,
     *         or an empty set if none are found
     */

    public Object getPropertyValue(RepositoryItemImpl pItem,
                                   Object pValue) {

        // Get the version manager bean

        if (mVersionManager == null) {
            // Resolved once by Nucleus name and cached. The field is transient, so a deserialized
            // descriptor starts with null and resolves again here.
            mVersionManager = (VersionManager)
                Nucleus.getGlobalNucleus().resolveName(mVersionManagerName);
            // A failed lookup is not cached; every read retries it and meanwhile returns the empty
            // set.
            if (mVersionManager == null) return(Collections.EMPTY_SET);
        }


        // Get the workspace given by the workspace attribute

        String workspaceId = (String) pItem.getPropertyValue(PROJECT_WORKSPACE_PROPERTY);
        Workspace wksp = null;
        try {
            // A VersionException leaves wksp null, so the value is empty, the same as for an
            // unknown workspace name.
            wksp = mVersionManager.getWorkspaceByName(workspaceId);
        } catch (VersionException ve) {}

        if (wksp == null) return(Collections.EMPTY_SET);


        // Get the versions checked-in under this workspace

	Set versions = null;
	// A workspace that exists but is not yet checked in yields an empty set, not its pending
	// changes.
	if (wksp.isCheckedIn()) {
	  try {
	    // A VersionException here leaves versions null, so the value falls back to empty.
	    versions = wksp.getAssetsChanged();
	  } catch (VersionException ve) {}
	}
	// The default is the shared immutable Collections.EMPTY_SET; callers must not modify the
	// result.
	Set assets = Collections.EMPTY_SET;
	if (versions != null) {
	  // Copied into a new HashSet, so the caller gets a set separate from the one the workspace
	  // returned.
	  assets = new HashSet(versions);
	}
        return(assets);

    }


    //-------------------------------------


    /**
     * {@inheritDoc}
     *
     * <p>Sets this property's user-defined attributes.
     */

    public void setValue(String pAttributeName, Object pValue) {

        // The base class records every attribute first; only the version manager name is also kept
        // here.
        super.setValue(pAttributeName, pValue);

        // A null name or value leaves mVersionManagerName unchanged.
        if ((pValue == null) || (pAttributeName == null)) return;

        // Matched case-insensitively. Changing the name after the manager is cached does not
        // trigger a new lookup.
        if (pAttributeName.equalsIgnoreCase(VERSION_MANAGER)) {
            mVersionManagerName = pValue.toString();
        }

    }


    //-------------------------------------


    /**
     * Returns 'checkedInAssets' as the property type
     *
     */

    public String getTypeName() {
        return(TYPE_NAME);
    }


    //------------------------------------------------------------------
    // The following property methods should always
    // return the same value, and should throw an
    // exception if someone tries to set a different value.
    //------------------------------------------------------------------


    /**
     * Returns java.util.Set as the property type
     *
     */

    public Class getPropertyType() {
        // Fixed, whatever was passed to setPropertyType.
        return(Set.class);
    }


    //-------------------------------------


    /**
     * Does not let property type be set. Only java.util.Set
     * is allowed as the property type.
     *
     */

    public void setPropertyType(Class pClass) {

        // Any class other than Set, null included, is rejected.
        if (pClass != Set.class) {
            throw(new IllegalArgumentException(
                "assets properties must be a java.util.Set"));
        }

        // Set.class is forwarded so the base class agrees with getPropertyType.
        super.setPropertyType(pClass);

    }


    //-------------------------------------


    /**
     * Returns AssetVersion as the property component type
     *
     */

    public Class getComponentPropertyType() {
        // Fixed; setComponentPropertyType accepts only null.
        return(AssetVersion.class);
    }


    //-------------------------------------


    /**
     * Does not let component type be set. Only 'asset version objects'
     * is allowed as the component type.
     *
     */

    public void setComponentPropertyType(Class pClass) {

        // Only null is accepted, so the component type always comes from the getter above.
        if (pClass != null) {
            throw(new IllegalArgumentException(
                "assets properties must be scalars"));
        }

    }


    //-------------------------------------


    /**
     * Does not let item descriptor be set as this property
     * always returns scalars.
     *
     */

    public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc) {

        // Only null is accepted; the value holds version objects, not repository items.
        if (pDesc != null) {
            throw(new IllegalArgumentException(
                "assets properties must be a java.util.Set"));
        }

    }


    //-------------------------------------


    /**
     * Does not let item descriptor be set as this property
     * always returns scalars.
     *
     */

    public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc) {

        // Only null is accepted, for the same reason as setPropertyItemDescriptor.
        if (pDesc != null) {
            throw(new IllegalArgumentException(
                "assets properties must be scalars"));
        }

    }


}  // end of class
