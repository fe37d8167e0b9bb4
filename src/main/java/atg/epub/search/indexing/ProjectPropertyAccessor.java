package atg.epub.search.indexing;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.nucleus.GenericService;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IndexingException;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.PropertyAccessor;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;
import atg.security.AccessControlEntry;
import atg.security.AccessControlListParser;
import atg.security.AccessRight;
import atg.security.SecurityConfiguration;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * PropertyAccessor implementation that pulls property values from project items stored by the publishing services. The project item describing the
 * particular project is loaded from the repository for the workspace that is currently making use of repository items being indexed.
 */
public class ProjectPropertyAccessor extends GenericService implements PropertyAccessor {

	/** The RCS identifying string for this version of the class */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/search/indexing/ProjectPropertyAccessor.java#3 $$Change: 1174377 $";

	/** The attribute name prefix for values stored on indexing contexts */
	public static final String CONTEXT_ATTR_PREFIX = "ProjectPropertyAccessor";

	/** The attribute name for the property value cache stored on indexing contexts */
	public static final String CACHE_ATTR_NAME = CONTEXT_ATTR_PREFIX + ".Cache";

	/**
	 * The attribute name for the flag to prevent re-attempting loading the same project name if it's not found the first time in the Indexing Context
	 */
	public static final String ATTEMPTED_LOAD_ATTR_NAME = CONTEXT_ATTR_PREFIX + ".AttemptedLoad";

	/** The attribute name for project items stored on indexing contexts */
	public static final String PROJECT_ATTR_NAME = CONTEXT_ATTR_PREFIX + ".Project";

	/** The attribute name for the development line values stored on indexing contexts */
	public static final String DEVLINE_ATTR_NAME = CONTEXT_ATTR_PREFIX + ".DevLine";

	/** The resource bundle name for this class. */
	public static final String RESOURCES = "atg.epub.search.indexing.Resources";

	/** The property name that provides the access control list. */
	public static final String PROP_ACL = "$ACL";

	/** Resource bundle for this class. */
	static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCES, LangLicense.getLicensedDefault());

	/** The default project roles needed to read a project's property values. */
	public static final String[] DEFAULT_PROJECT_ACCESS_RIGHTS = { "read", "list" };

	/** The project roles needed to read a project's property values. */
	private String[] mProjectAccessRights = DEFAULT_PROJECT_ACCESS_RIGHTS;

	/**
	 * The project roles needed to read a project's property values.
	 * 
	 * @param pProjectAccessRights
	 *            The new project roles.
	 */
	public void setProjectAccessRights(String[] pProjectAccessRights) {
		// The array is stored as given. A null or empty array makes hasNamedAccessRights false for
		// every entry, so "$ACL" then yields an empty role array.
		mProjectAccessRights = pProjectAccessRights;
	}

	/**
	 * The project roles needed to read a project's property values.
	 * 
	 * @return The current project roles.
	 */
	public String[] getProjectAccessRights() {
		return mProjectAccessRights;
	}

	/**
	 * Returns the (cached) value of the named project property for the workspace currently being indexed. If a value cannot be derived (null), the
	 * corresponding property is not indexed.
	 * 
	 * @param pContext
	 *            - The indexing context allows stored information to persist through the indexing phases (e.g., auto-incrementing values).
	 * @param pItem
	 *            - The item into which the property value is stored.
	 * @param pPropertyName
	 *            - The property name (derived from the property path or property type name)
	 * @return An Object that represents the property value. A value of null indicates the property does not have a value.
	 * @see atg.repository.search.indexing.specifier.PropertyTypeEnum
	 */
	public Object getTextPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName) {

		// Text, meta and sub-item lookups share one cache per context, keyed by property name
		// alone. The value found for the first item is returned for every later item indexed under
		// the same development line.
		return (getCachedPropertyValue(pContext, pItem, pPropertyName, null));
	}

	/**
	 * Returns the (cached) value of the named project property for the workspace currently being indexed. If a value cannot be derived (null), the
	 * corresponding property is not indexed.
	 * 
	 * @param pContext
	 *            - The indexing context allows stored information to persist through the indexing phases (e.g., auto-incrementing values).
	 * @param pItem
	 *            - The item into which the property value is stored.
	 * @param pPropertyName
	 *            - The property name (derived from the property path or property type name)
	 * @param pType
	 *            - The property type if it has already been determined from the index specification or the SearchEngine query sort which may specify type.
	 * @return An Object that represents the property value. A value of null indicates the property does not have a value.
	 * @see atg.repository.search.indexing.specifier.PropertyTypeEnum
	 */
	public Object getMetaPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType) {

		return (getCachedPropertyValue(pContext, pItem, pPropertyName, pType));
	}

	/**
	 * Invoked prior to indexing any item. This implementation does nothing.
	 * 
	 * @param pIndexingOutputConfig
	 *            - The indexing output config instance whose indexing job is being initialized.
	 * @param pItemTypes
	 *            - The names supplied for the indexing job.
	 * @throws IndexingException
	 *             - Thrown if a problem is encountered initializing resources for indexing items.
	 */
	public void onIndexingInitialization(IndexingOutputConfig pIndexingOutputConfig, Set<String> pItemTypes) throws IndexingException {
	}

	/**
	 * Invoked after all items are indexed. This implementation does nothing.
	 * 
	 * @param pIndexingOutputConfig
	 *            - The indexing output config instance whose indexing job is being terminated.
	 * @param pItemTypes
	 *            - The names supplied for the indexing job.
	 * @throws IndexingException
	 *             - Thrown if a problem is encountered that is sufficient to prevent continuation.
	 */
	public void onIndexingTermination(IndexingOutputConfig pIndexingOutputConfig, Set<String> pItemTypes) throws IndexingException {
	}

	/**
	 * Handles get property value requests for sub-property items. A sub-item is a repository item that is related to an item (referred to as a super-item)
	 * that is being indexed.
	 * 
	 * @param pContext
	 *            - The indexing context allows stored information to persist through the indexing phases (e.g., auto-incrementing values).
	 * @param pSubItem
	 *            - The item into which the property value is stored.
	 * @param pPropertyName
	 *            - The property name from the property path used to access the property through a relationship from the super-item.
	 * @return An Object that represents the property value. A value of null indicates the property does not have a value.
	 * @see atg.repository.search.indexing.specifier.PropertyTypeEnum
	 */
	public Object getSubItemPropertyValue(Context pContext, RepositoryItem pSubItem, String pPropertyName) {

		return (getCachedPropertyValue(pContext, pSubItem, pPropertyName, null));
	}

	/**
	 * Provides a way to override the default security constraints. This implementation returns the supplied constraints unchanged.
	 * 
	 * @param pContext
	 *            - The indexing context allows stored information to persist through the indexing phases (e.g., auto-incrementing values).
	 * @param pItem
	 *            - The item into which the property value is stored.
	 * @param pPropertyName
	 *            - The property name (derived from the property path or property type name)
	 * @param pType
	 *            - The property type if it has already been determined from the index specification or the SearchEngine query sort which may specify type.
	 * @param pValue
	 *            - The value derived from a previous call to get meta property value.
	 * @param pSecurityConstraints
	 *            - The stored instance of SecurityConstraints created from the attributes of the item's associated descriptor (can be null if item's
	 *            descriptor is insecure).
	 * @return The supplied SecurityConstraints.
	 * @see atg.repository.search.indexing.specifier.SecurityConstraints
	 * @see atg.repository.RepositoryItemDescriptor
	 */
	public SecurityConstraints getMetaSecurityConstraint(Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType, Object pValue,
			SecurityConstraints pSecurityConstraints) {

		// By default, provide no change to supplied SecurityConstraints settings
		return (pSecurityConstraints);
	}

	/**
	 * Provides a way to override the default security constraints. This implementation returns the supplied constraints unchanged.
	 * 
	 * @param pContext
	 *            - The indexing context allows stored information to persist through the indexing phases (e.g., auto-incrementing values).
	 * @param pItem
	 *            - The item into which the property value is stored.
	 * @param pPropertyName
	 *            - The property name (derived from the property path or property type name)
	 * @param pValue
	 *            - The value derived from a previous call to get text property value.
	 * @param pSecurityConstraints
	 *            - The stored instance of SecurityConstraints created from the attributes of the item's associated descriptor (can be null if item's
	 *            descriptor is insecure).
	 * @return The supplied SecurityConstraints.
	 * @see atg.repository.search.indexing.specifier.SecurityConstraints
	 * @see atg.repository.RepositoryItemDescriptor
	 */
	public SecurityConstraints getTextSecurityConstraint(Context pContext, RepositoryItem pItem, String pPropertyName, Object pValue,
			SecurityConstraints pSecurityConstraints) {

		// By default, provide no change to supplied SecurityConstraints settings
		return (pSecurityConstraints);
	}

	// -------------------------------------
	// instance properties
	// -------------------------------------

	/**
	 * Returns the map of property values cached for the indexing pipeline.
	 * 
	 * @param pContext
	 *            is the active indexing context
	 * @return current property value cache (created if necessary and stored into the indexing context)
	 */
	protected Map getPropertyValueCache(Context pContext) {

		// Get the cached value attribute from the indexing context
		Map cache = (Map) pContext.getAttribute(CACHE_ATTR_NAME);

		// The cache is stored as a context attribute so that it lasts across calls on the same
		// context. resetCachedValues drops it, and the next call creates a fresh map.
		if (cache == null) {

			// Provide a hash map to cache property values
			cache = new HashMap<String, Object>();

			// Create a cache attribute in the indexing context and set it
			pContext.setAttribute(CACHE_ATTR_NAME, cache);
		}

		// Return the value cache
		return (cache);
	}

	/**
	 * Sets attribute values accessible through indexing contexts to cause value caches to be re-initialized.
	 * 
	 * @param pContext
	 *            is the active indexing context
	 */
	protected void resetCachedValues(Context pContext) {

		// Remove the load attempted flag
		pContext.removeAttribute(ATTEMPTED_LOAD_ATTR_NAME);

		// Remove the value cache
		pContext.removeAttribute(CACHE_ATTR_NAME);

		// Remove cached project
		pContext.removeAttribute(PROJECT_ATTR_NAME);
	}

	/**
	 * Returns cached version of property value.
	 * 
	 * @param pContext
	 *            is the active indexing context
	 * @param pItem
	 *            is the item being indexed
	 * @param pPropertyName
	 *            is the property cached for being returned
	 * @param pType
	 *            is the type of field being targeted (if provided)
	 * @return value for named property
	 */
	protected Object getCachedPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType) {

		// Initialize a null value
		Object value = null;

		// Get information relating the current indexing operation's development line
		DevelopmentLine dl = WorkingContext.getCurrentDevelopmentLine();

		// If we're indexing a workspace
		if (dl instanceof Workspace) {

			// If we're indexing for another development line
			if (dl != pContext.getAttribute(DEVLINE_ATTR_NAME)) {

				// Reset values (this is the first time or we're indexing during a different task)
				resetCachedValues(pContext);

				// Set the development line in the indexing context
				pContext.setAttribute(DEVLINE_ATTR_NAME, dl);
			}

			// Access the cache from the context
			value = getPropertyValueCache(pContext).get(pPropertyName);

			// If no cached value is found
			if (value == null) {

				// If the property has not been cached yet
				if (!getPropertyValueCache(pContext).containsKey(pPropertyName)) {

					// Each property name is looked up at most once per development line. The
					// result is cached even when it is null, including after a
					// RepositoryException, so a missing value is not retried until the development
					// line changes. The development line is compared by reference. Outside a
					// Workspace nothing is cached and null is returned.
					try {

						// Get the named workspace's project
						RepositoryItem project = getWorkspaceProject(pContext, dl.getName());

						// If the workspace project is found
						if (project != null) {

							// Strip the first path segment from the property name
							String[] parts = pPropertyName.split("\\.");
							// A name with no dot yields null. Only the first segment is dropped
							// and its text is never checked. For example, "x.$name" passes
							// "$name", and "x.$creator.login" passes "$creator.login".
							if (parts.length > 1) {
								value = getProjectPropertyValue(pContext, project, pItem, pPropertyName.substring(parts[0].length() + 1));
							}
						}
					} catch (RepositoryException re) {

						// If logging is enabled, log a warning
						if (isLoggingWarning()) {

							// Log the details
							logWarning(ResourceUtils.getMsgResource("errorReadingProjectData", RESOURCES, sResourceBundle), re);
						}
					}

					// Add the value to the cache (we get null but we also don't keep trying to find it)
					getPropertyValueCache(pContext).put(pPropertyName, value);
				}
			}
		}

		// Return the cached value found
		return (value);
	}

	/**
	 * Gets the project associated with the workspace.
	 * 
	 * @param pContext
	 *            - The indexing context allows stored information to persist through the indexing phases (e.g., auto-incrementing values).
	 * @param pWorkspaceName
	 *            - The name of the workspace of interest
	 * @return An item describing the workspace's project (may not be found)
	 */
	protected RepositoryItem getWorkspaceProject(Context pContext, String pWorkspaceName) {

		// Lookup the project
		RepositoryItem project = (RepositoryItem) pContext.getAttribute(PROJECT_ATTR_NAME);

		// If the project has not been previously loaded
		if (project == null && !pContext.getAttributes().containsKey(PROJECT_ATTR_NAME)) {

			// Get the repository used to publish assets
			Repository repository = PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();

			// The project is looked up at most once per context until a reset. The attribute is
			// set even when the project is null, so a workspace with no project, or a failed
			// query, is not queried again. The containsKey check tells "looked up, not found"
			// apart from "never looked up".
			try {

				// Get the view of the projects in the repository
				RepositoryView projectView = repository.getView("project");

				// Create a query checking the workspace property
				QueryBuilder qb = projectView.getQueryBuilder();

				// Find the projects whose workspace matches (comparison operator 4)
				RepositoryItem[] projects = projectView.executeQuery(qb.createComparisonQuery(qb.createPropertyQueryExpression("workspace"),
						qb.createConstantQueryExpression(pWorkspaceName), 4));

				// Zero matches and several matches both leave the project null.
				if (projects != null && projects.length == 1) {

					// Use the single matching project
					project = projects[0];
				}
			} catch (RepositoryException re) {

				if (isLoggingWarning()) {

					// Log the details
					logWarning(ResourceUtils.getMsgResource("noProjectForWorkspace", RESOURCES, sResourceBundle, pWorkspaceName), re);
				}
			}

			// Add the project to the cache
			pContext.setAttribute(PROJECT_ATTR_NAME, project);
		}

		return (project);
	}

	/**
	 * Gets the project property associated with the given property name.
	 * 
	 * @param pContext
	 *            - The indexing context allows stored information to persist through the indexing phases (e.g., auto-incrementing values).
	 * @param pProject
	 *            - The project item containing the property
	 * @param pItem
	 *            - The item being indexed
	 * @param pFullPropertyName
	 *            - The name of the property, prefixed with "$"
	 * @return The property's value
	 */
	protected Object getProjectPropertyValue(Context pContext, RepositoryItem pProject, RepositoryItem pItem, String pFullPropertyName)
			throws RepositoryException {

		Object result = null;

		// A name without a leading "$" yields null.
		if (pFullPropertyName.startsWith("$")) {
			// The match ignores case, so "$acl" also returns role names rather than a project
			// property.
			if (PROP_ACL.equalsIgnoreCase(pFullPropertyName)) {
				result = getRolesWithRights(pProject);
			} else {

				// See if propertyName has dot
				int idxPeriod = pFullPropertyName.indexOf(".");
				try {
					// "$name" reads the project property "name".
					if (idxPeriod == -1) {
						result = BeanUtils.getPropertyValue(pProject, pFullPropertyName.substring(1));
					} else {
						// Only the first dot splits the name. For "$creator.login", "creator" is
						// read from the project, and the rest of the path, "login", is read from
						// that value.
						result = BeanUtils.getPropertyValue(pProject, pFullPropertyName.substring(1, idxPeriod));
						result = DynamicBeans.getPropertyValue(result, pFullPropertyName.substring(idxPeriod + 1));
					}
				} catch (ItemNotFoundException e) {
					// These are rethrown unchecked rather than as RepositoryException. They pass
					// through getCachedPropertyValue's handler, so nothing is cached for that name
					// and the caller sees the exception.
					throw new RuntimeException(e);
				} catch (PropertyNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return (result);
	}

	/**
	 * Determine which roles have project access rights.
	 * 
	 * @param pProject
	 *            - The project item whose access control list is read.
	 * @return An array of strings that are roles with project access rights.
	 */
	protected String[] getRolesWithRights(RepositoryItem pProject) {
		SecurityConfiguration sc = PublishingConfiguration.getPublishingConfiguration().getSecuredPublishingRepository().getSecurityConfiguration();
		// The security configuration comes from the publishing configuration, so its access rights
		// map is replaced for every holder of that object, on every call.
		sc.setAccessRightsMap(new HashMap());
		// Add the access control entries to the role names list.
		LinkedList roles = new LinkedList();
		// Any exception, including a missing or malformed ACL, is logged, and the roles collected
		// so far are returned. This method never throws. A null project gives an empty array.
		try {
			if (pProject != null) {
				AccessControlListParser aclp = new AccessControlListParser((String) pProject.getPropertyValue("acl"), sc);
				aclp.setManufactureAccessRights(true);
				AccessControlEntry[] ace = aclp.parse();
				for (int ii = 0; ii < ace.length; ii++) {
					// A role is added only if its entry holds every configured right. With the
					// defaults {"read", "list"}, an entry with only "read" is left out. Duplicate
					// persona names are kept.
					if (hasNamedAccessRights(ace[ii].getAccessRights(), getProjectAccessRights())) {
						roles.add(ace[ii].getPersona().getName());
					}
				}
			}
		} catch (Exception ee) {
			// Log a warning and continue.
			if (isLoggingWarning()) {
				logWarning(ResourceUtils.getMsgResource("errorGettingProjectRoles", RESOURCES, sResourceBundle), ee);
			}
		}
		return ((String[]) roles.toArray(new String[roles.size()]));
	}

	/**
	 * Accepts a list of rights names and an array of atg.security.AccessRight. Returns true if and only if every name in the list matches one of the access
	 * rights.
	 * 
	 * @param pRights
	 *            - An array atg.security.AccessRight[] to check.
	 * @param pRightsNames
	 *            - An array of names to check.
	 * @return True if and only if the list is non-empty and every name in it matches one of the access rights.
	 */
	protected boolean hasNamedAccessRights(AccessRight[] pRights, String[] pRightsNames) {
		// A null or empty name list gives false, so with no configured rights no role qualifies.
		// The loop stops at the first name that is missing.
		boolean hasRights = (pRightsNames != null) && (pRightsNames.length > 0);
		for (int ii = 0; hasRights && ii < pRightsNames.length; ii++) {
			hasRights &= hasNamedAccessRight(pRights, pRightsNames[ii]);
		}
		return (hasRights);
	}

	/**
	 * Returns true if and only if the list of atg.security.AccessRight[] contains the specified name.
	 * 
	 * @param pRights
	 *            - An array atg.security.AccessRight[] to check.
	 * @param pRightsName
	 *            - The name to check.
	 * @return True if one of the access rights has the given name (ignoring case), false otherwise.
	 */
	protected boolean hasNamedAccessRight(AccessRight[] pRights, String pRightsName) {
		boolean hasRight = false;
		// Names are compared ignoring case, and the loop stops at the first match. An empty rights
		// array gives false. The array must be non-null.
		for (int ii = 0; !hasRight && ii < pRights.length; ii++) {
			hasRight = pRights[ii].getName().equalsIgnoreCase(pRightsName);
		}
		return (hasRight);
	}
}
