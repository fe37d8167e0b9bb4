package atg.epub.asset;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * A Repository item property descriptor, which is used to return
 * the set of working versions of a project workspace. The
 * property value is always null. This property definition should
 * not be specified by the user; it should just be included in the
 * configuration file.
 *
 * Defined Properties:
 *  workspace - the Name of the versioning project for which the
 *              working versions should be loaded
 *
 */

public class AssetPropertyDescriptor
  extends RepositoryPropertyDescriptor {

    //------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------

    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/asset/AssetPropertyDescriptor.java#3 $$Change: 1174377 $";

    /** Property type name */
    static final String TYPE_NAME = "assets";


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

    public AssetPropertyDescriptor() {

        super();

    }


    //-------------------------------------


    /**
     * Construct the property with the given name
     *
     */

    public AssetPropertyDescriptor(String pPropertyName) {

        super(pPropertyName);

    }


    //-------------------------------------


    /**
     * Construct the property with the given name, type, and
     * description.
     *
     */

    public AssetPropertyDescriptor(String pPropertyName, Class pPropertyType,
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
     * Returns all working versions of the project workspace named
     * by the item's workspace property. The property value is
     * always null; no value should ever be stored for this
     * slot.
     *
     * @param pItem the repository item for which the asset
     *         versions should be retrieved
     *
     * @param pValue unused; set to null
     *
     * @return a set of {@link WorkingVersion} objects of the given
     *         project workspace, or an empty set if none are found
     */

    public Object getPropertyValue(RepositoryItemImpl pItem,
                                   Object pValue) {

        // Get the version manager bean

        if (mVersionManager == null) {
            // The manager is looked up once by its Nucleus name and cached. The field is
            // transient, so after deserialization it is null again and this lookup repeats.
            mVersionManager = (VersionManager)
                Nucleus.getGlobalNucleus().resolveName(mVersionManagerName);
            // A failed lookup is not cached, so the next read tries again. Until then the value
            // reads as the shared immutable Collections.EMPTY_SET, which callers must not modify.
            if (mVersionManager == null) return(Collections.EMPTY_SET);
        }


        // Get the workspace given by the workspace attribute

        String workspaceId = (String) pItem.getPropertyValue(PROJECT_WORKSPACE_PROPERTY);
        Workspace wksp = null;
        try {
            // A VersionException is treated the same as an unknown workspace name: wksp stays null
            // and the value is empty.
            wksp = mVersionManager.getWorkspaceByName(workspaceId);
        } catch (VersionException ve) {}

        if (wksp == null) return(Collections.EMPTY_SET);


        // Get the working versions in the workspace

        Set workingVersions = wksp.getWorkingVersions();

        // A workspace without working versions reads as an empty set rather than null.
        if (workingVersions == null) return(Collections.EMPTY_SET);

        // The workspace's set is copied into a new HashSet, as the checked-in descriptor does.
        return(new HashSet(workingVersions));

    }


    //-------------------------------------


    /**
     * {@inheritDoc}
     *
     * <p>Sets this property's user-defined attributes.
     */

    public void setValue(String pAttributeName, Object pValue) {

        // The base class records every attribute first; this override only additionally captures
        // the version manager name.
        super.setValue(pAttributeName, pValue);

        // A null name or value leaves mVersionManagerName as it was.
        if ((pValue == null) || (pAttributeName == null)) return;

        // The match is case-insensitive, so "VersionManager" also sets the name. Only the name is
        // stored; a manager already cached is not resolved again.
        if (pAttributeName.equalsIgnoreCase(VERSION_MANAGER)) {
            mVersionManagerName = pValue.toString();
        }

    }


    //-------------------------------------


    /**
     * Returns 'assets' as the property type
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

        // Any other class, null included, is rejected before reaching the base class.
        if (pClass != Set.class) {
            throw(new IllegalArgumentException(
                "assets properties must be a java.util.Set"));
        }

        // Set.class is still passed on so the base class holds the same type this getter reports.
        super.setPropertyType(pClass);

    }


    //-------------------------------------


    /**
     * Returns WorkingVersion as the property component type
     *
     */

    public Class getComponentPropertyType() {
        // Fixed; setComponentPropertyType accepts only null, so no other component type can be
        // recorded.
        return(WorkingVersion.class);
    }


    //-------------------------------------


    /**
     * Does not let component type be set. Only 'working version objects'
     * is allowed as the component type.
     *
     */

    public void setComponentPropertyType(Class pClass) {

        // Only null is accepted, which leaves the component type to the getter above.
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

        // Only null is accepted; the value is a set of version objects, not repository items.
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
