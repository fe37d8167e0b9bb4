/*
 * Renders an HTML admin table listing, for each active project, the assets that still reference an
 * asset deleted in another project. printAdmin calls the security manager, turns off the
 * secured-repository check, and calls printReferencesAdmin. That method asks each active project
 * for its cross-project delete dependencies, keeps only those where the project is the referencing
 * side, and passes them to printDependencies. For each reference, printDependencies picks the
 * properties on the referencing item's descriptor whose item type matches the deleted item's type.
 * It then reads those values under the referencing version's development line and prints each
 * match, with the deleted entry in bold.
 */
package atg.epub.deployment;

import atg.adapter.secure.SecuredVersionRepositoryUtils;
import atg.beans.DynamicPropertyDescriptor;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.epub.project.VirtualCrossProjectReference;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin servlet for {@link CrossProjectReferencesToDeletions}.
 * 
 */
class CrossProjectReferencesServiceAdminServlet extends ServiceAdminServlet {

	private static final long serialVersionUID = 6932551305515505323L;

	/**
	 * Constructor.
	 * 
	 * @param pService
	 * @param pNucleus
	 */
	public CrossProjectReferencesServiceAdminServlet(
			CrossProjectReferencesToDeletions pService, Nucleus pNucleus) {
		super(pService, pNucleus);
	}

	/**
	 * Prints the admin.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void printAdmin(HttpServletRequest pRequest,
			HttpServletResponse pResponse, ServletOutputStream pOut)
			throws ServletException, IOException {
		// The cast expects mService to hold the CrossProjectReferencesToDeletions given to the
		// constructor; any other type would throw ClassCastException here.
		CrossProjectReferencesToDeletions service = (CrossProjectReferencesToDeletions) mService;
		// The security manager call and the disabled check wrap every project and asset read
		// below. The finally block undoes them in reverse order even if printing throws, so the
		// relaxed state does not outlast this request.
		try {
			atg.deployment.server.SecurityManager.becomeTheSuperDood();
			SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();
			printReferencesAdmin(pRequest, pOut, service);
		} finally {
			SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
			atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
		}
		// The standard service admin output comes after the references table and runs only after
		// security has been restored.
		super.printAdmin(pRequest, pResponse, pOut);
	}

	/**
	 * Prints the references admin.
	 * 
	 * @param pRequest
	 * @param pOut
	 * @param pService
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void printReferencesAdmin(HttpServletRequest pRequest,
			ServletOutputStream pOut,
			CrossProjectReferencesToDeletions pService)
			throws ServletException, IOException {

		ProjectHome projectHome = ProjectConstants.getPersistentHomes()
				.getProjectHome();
		try {
			// The same active collection is both iterated and passed to each project as the set to
			// search for delete dependencies against.
			Collection actives = projectHome.findActive(0, -1);
			Iterator activeIter = actives.iterator();
			pOut.println("<table border='1'>");
			pOut.println("<th>Referencing Project</th><th>&nbsp;</th>");
			// Records whether any project produced a row, so an empty result still gives one
			// explanatory row instead of a bare header.
			boolean printedDependencies = false;
			while (activeIter.hasNext()) {
				Project activeElement = (Project) activeIter.next();

				Collection dependencies = activeElement
						.findCrossProjectDeleteDependencies(actives);

				// Only references whose referencing project equals this project are kept, so each
				// reference is listed under the project holding the referencing asset.
				dependencies = filterDependencies(dependencies, activeElement);
				if (!dependencies.isEmpty()) {
					printDependencies(activeElement, dependencies, pOut);
					printedDependencies = true;
				}
			}
			if (!printedDependencies) {
				pOut
						.println("<tr halign='center'>");
				pOut
						.println("<td colspan='2' halign='center'>");
				pOut
						.println("No project with assets holding a reference to an asset deleted in another project was found.");
				pOut.println("</td>");
				pOut.println("</tr>");
			}
			pOut.println("</table>");
		} catch (EJBException ex) {
			throw new ServletException(ex);
		} catch (FinderException ex) {
			throw new ServletException(ex);
		} catch (TransactionDemarcationException ex) {
			throw new ServletException(ex);
		} catch (VersionException ex) {
			throw new ServletException(ex);
		} catch (RepositoryException ex) {
			throw new ServletException(ex);
		}
	}

	/**
	 * Prints the dependencies.
	 * 
	 * @param pProject
	 * @param pDependencies
	 * @param pOut
	 * @throws IOException
	 * @throws EJBException
	 * @throws VersionException
	 * @throws RepositoryException
	 */
	void printDependencies(Project pProject, Collection pDependencies,
			ServletOutputStream pOut) throws IOException, EJBException,
			VersionException, RepositoryException {
		pOut.println("<tr>");
		pOut.println("<td valign='top'>");
		pOut.println("Name=" + pProject.getDisplayName() + " ID="
				+ pProject.getId());
		pOut.println("</td>");
		pOut.println("<td>");
		pOut.println("<table border='1'>");

		pOut
				.println("<th>Referencing Asset</th><th>Referencing Properties</th><th>Deleted Asset</th><th>Deleted Asset's Project</th>");

		Iterator iter = pDependencies.iterator();

		int count = 1;
		while (iter.hasNext()) {
			VirtualCrossProjectReference ref = (VirtualCrossProjectReference) iter
					.next();

			WorkingVersion referencingVersion = ref.getReferencingVersion();
			WorkingVersion referencedVersion = ref.getReferencedVersion();

			// count++ tests the old value: the first row sees 1 and gets class odd, the second
			// sees 2 and gets even, alternating from there.
			if (count++ % 2 == 0) {
				pOut.println("<tr valign='top' class=\"even\">");
			} else {
				pOut.println("<tr valign='top' class=\"odd\">");
			}

			pOut.println("<td valign='top'>");
			pOut.println(toQualifiedItemString(referencingVersion
					.getRepositoryItem()));
			pOut.println("</td>");
			pOut.println("<td valign='top'>");

			// Candidates come from the item descriptor's declared types, not from values; only
			// those whose current value actually holds the deleted item are printed below.
			Collection<RepositoryPropertyDescriptor> properties = findPotentialReferenceProperties(ref);

			Iterator propIter = properties.iterator();
			try {
				// Property values are read with the referencing version's development line pushed;
				// popping in finally keeps pushes and pops balanced if a read or print throws.
				WorkingContext.pushDevelopmentLine(referencingVersion
						.getDevelopmentLine());
				while (propIter.hasNext()) {
					RepositoryPropertyDescriptor referencingProperty = (RepositoryPropertyDescriptor) propIter
							.next();

					Object propertyValue = referencingVersion
							.getRepositoryItem().getPropertyValue(
									referencingProperty.getName());
					boolean hasReference = hasReferenceTo(propertyValue,
							referencingProperty, referencedVersion);
					if (hasReference) {
						pOut.println("Property= " + "<i>"
								+ referencingProperty.getName() + "</i>");
						printReferenceProperty(propertyValue,
								referencingProperty, referencedVersion, pOut);
						pOut.println("</br>");
					}
				}
			} finally {
				WorkingContext.popDevelopmentLine();
			}
			pOut.println("</td>");
			pOut.println("<td valign='top'>");
			pOut.println(toQualifiedItemString(referencedVersion
					.getRepositoryItem()));
			pOut.println("</td>");
			pOut.println("<td valign='top'>");

			Project referencedProject = ref.getReferencedProject();
			pOut.println("Name=" + referencedProject.getDisplayName() + " ID="
					+ referencedProject.getId());
			pOut.println("</td>");
			pOut.println("</tr>");
		}
		pOut.println("</table>");
		pOut.println("</td>");
		pOut.println("</tr>");
	}

	/**
	 * Builds a label of repository name, item descriptor name and repository ID separated by
	 * <br/>. If the descriptor lookup throws RepositoryException, it falls back to the item's
	 * string form.
	 */
	private String toQualifiedItemString(RepositoryItem pSourceItem) {
		Repository repository = pSourceItem.getRepository();
		String repName = getName(repository);

		try {
			return "Repository=" + repName + "<br/> Item Descriptor="
					+ pSourceItem.getItemDescriptor().getItemDescriptorName()
					+ "<br/> Repository ID=" + pSourceItem.getRepositoryId();
		} catch (RepositoryException e) {
			return pSourceItem + "";
		}
	}

	/**
	 * Nucleus components are named by their absolute component path; any other repository is named
	 * by getRepositoryName.
	 */
	private String getName(Repository repository) {
		String repName = "";
		if (repository instanceof GenericService) {
			GenericService service = (GenericService) repository;
			repName = service.getAbsoluteName();
		} else {
			repName = repository.getRepositoryName();
		}
		return repName;
	}

	/**
	 * Chooses a branch by testing, in order, whether List, Set, Map or RepositoryItem is
	 * assignable to the declared property type. Elements equal to the deleted item are wrapped in
	 * <b>. For example, a list holding items a, x and b, with x deleted, prints "[a-id,
	 * <b>x-id</b>, b-id]" using repository IDs.
	 */
	private void printReferenceProperty(Object pPropertyValue,
			RepositoryPropertyDescriptor pPropDesc,
			AssetVersion pReferencedVersion, ServletOutputStream pOut)
			throws RepositoryException, VersionException, IOException {
		RepositoryItem referencedItem = pReferencedVersion.getRepositoryItem();
		StringBuffer buf = new StringBuffer();
		if (pPropDesc.getPropertyType().isAssignableFrom(List.class)) {
			List list = (List) pPropertyValue;
			buf.append("[");
			for (Iterator i = list.iterator(); i.hasNext();) {
				Object o = i.next();
				boolean b = o != null && o.equals(referencedItem);
				if (b) {
					buf.append("<b>");
				}
				buf.append(o == this ? "(this Collection)"
						: printItemIdIfItem(o));
				if (b) {
					buf.append("</b>");
				}
				if (i.hasNext()) {
					buf.append(", ");
				}
			}
			buf.append("]");
		} else {
			if (pPropDesc.getPropertyType().isAssignableFrom(Set.class)) {
				Set set = (Set) pPropertyValue;
				buf.append("[");
				for (Iterator i = set.iterator(); i.hasNext();) {
					Object o = i.next();
					boolean b = o != null && o.equals(referencedItem);
					if (b) {
						buf.append("<b>");
					}
					buf.append(o == this ? "(this Collection)"
							: printItemIdIfItem(o));
					if (b) {
						buf.append("</b>");
					}
					if (i.hasNext()) {
						buf.append(", ");
					}
				}
				buf.append("]");
			} else {
				// For maps, only values are compared with the deleted item; keys are printed with
				// String.valueOf and never bolded.
				if (pPropDesc.getPropertyType().isAssignableFrom(Map.class)) {
					Map map = (Map) pPropertyValue;
					buf.append("[");
					for (Iterator i = map.keySet().iterator(); i.hasNext();) {
						Object key = i.next();
						Object o = map.get(key);
						boolean b = o != null && o.equals(referencedItem);
						buf.append(key == this ? "(this Map)" : String
								.valueOf(key));
						buf.append("=");

						if (b) {
							buf.append("<b>");
						}
						buf.append(o == this ? "(this Map)"
								: printItemIdIfItem(o));
						if (b) {
							buf.append("</b>");
						}
						if (i.hasNext()) {
							buf.append(", ");
						}
					}
					buf.append("]");
				} else {
					if (pPropDesc.getPropertyType().isAssignableFrom(
							RepositoryItem.class)) {
						boolean b = ((RepositoryItem) pPropertyValue)
								.equals(referencedItem);
						if (b) {
							buf.append("<b>");
						}
						buf.append(printItemIdIfItem(referencedItem) + "");
						if (b) {
							buf.append("</b>");
						}
					} else {
						// A type matching none of the four branches prints through string
						// concatenation, which gives "null" for a null value.
						buf.append(pPropertyValue + "");
					}
				}
			}
		}
		pOut.println(buf.toString());
	}

	/**
	 * Repository items print as their repository ID; anything else, including null, goes through
	 * String.valueOf.
	 */
	private String printItemIdIfItem(Object pItem) {
		if (pItem instanceof RepositoryItem) {
			RepositoryItem item = (RepositoryItem) pItem;
			return item.getRepositoryId();
		}
		return String.valueOf(pItem);
	}

	/**
	 * Uses the same type order as printReferenceProperty, so a property printed there is one this
	 * method already matched. Maps are searched by value only. A null value, or a type matching
	 * none of the four checks, returns false.
	 */
	private boolean hasReferenceTo(Object pPropertyValue,
			DynamicPropertyDescriptor pPropDesc,
			WorkingVersion pReferencedVersion) throws RepositoryException,
			VersionException {
		if (pPropertyValue != null) {
			if (pPropDesc.getPropertyType().isAssignableFrom(List.class)) {
				return ((List) pPropertyValue).contains(pReferencedVersion
						.getRepositoryItem());
			}
			if (pPropDesc.getPropertyType().isAssignableFrom(Set.class)) {
				return ((Set) pPropertyValue).contains(pReferencedVersion
						.getRepositoryItem());
			}
			if (pPropDesc.getPropertyType().isAssignableFrom(Map.class)) {
				return ((Map) pPropertyValue).containsValue(pReferencedVersion
						.getRepositoryItem());
			}
			if (pPropDesc.getPropertyType().isAssignableFrom(
					RepositoryItem.class)) {
				return ((RepositoryItem) pPropertyValue)
						.equals(pReferencedVersion.getRepositoryItem());
			}
		}
		return false;
	}

	/**
	 * Finds the potential reference properties.
	 * 
	 * @param pRef
	 * @return the properties of the referencing item whose type may hold a
	 *         reference to the deleted <code>WorkingVersion</code>
	 * @throws RepositoryException
	 */
	protected Collection<RepositoryPropertyDescriptor> findPotentialReferenceProperties(
			VirtualCrossProjectReference pRef) throws RepositoryException {
		WorkingVersion referencingVersion = pRef.getReferencingVersion();
		WorkingVersion referencedVersion = pRef.getReferencedVersion();

		RepositoryItemDescriptor refrencingItemDescriptor = getItemDescriptor(referencingVersion);
		RepositoryItemDescriptor referencedItemDescriptor = getItemDescriptor(referencedVersion);

		Collection<RepositoryPropertyDescriptor> properties = new HashSet<RepositoryPropertyDescriptor>();

		DynamicPropertyDescriptor[] pds = refrencingItemDescriptor
				.getPropertyDescriptors();

		for (int i = 0; i < pds.length; i++) {
			RepositoryPropertyDescriptor rp = (RepositoryPropertyDescriptor) pds[i];

			// When a property has no single-item descriptor, the component item descriptor is used
			// instead, so properties whose elements are items are also considered.
			RepositoryItemDescriptor refid = rp.getPropertyItemDescriptor();

			if (refid == null) {
				refid = rp.getComponentItemDescriptor();
			}
			// The property's item type must belong to the very same repository instance (compared
			// with ==) and must accept the deleted item's descriptor through areInstances.
			// Properties with no item type at all are skipped.
			if (refid != null
					&& refid.getRepository() == referencedItemDescriptor.getRepository()
					&& refid.areInstances(referencedItemDescriptor)) {
				properties.add(rp);
			}
		}
		return properties;
	}

	/**
	 * Returns the item descriptor for the <code>RepositoryItem</code>
	 * underlying the <code>WorkingVersion</code>.
	 * 
	 * @param pVersion
	 * @return the item descriptor for the <code>RepositoryItem</code>
	 *         underlying the <code>WorkingVersion</code>
	 * @throws RepositoryException
	 */
	private RepositoryItemDescriptor getItemDescriptor(WorkingVersion pVersion)
			throws RepositoryException {
		// The descriptor is resolved from the version's URI against that version's own version
		// manager, not against a repository held by this servlet.
		VersionManagerURI referencingURI = pVersion.getURI();
		RepositoryItemDescriptor descriptor = referencingURI
				.getRepositoryItemDescriptor(pVersion.getVersionManager());
		return descriptor;
	}

	/**
	 * Returns a new HashSet and leaves the input unchanged. References equal under equals collapse
	 * to one, and input order is not kept, so row order may differ from the dependency collection.
	 */
	protected Collection filterDependencies(Collection pDependendcies,
			Project pProject) {
		Iterator iterator = pDependendcies.iterator();
		// Filter out the dependencies that do not apply to pProject
		Collection<VirtualCrossProjectReference> byReferencing = new HashSet<VirtualCrossProjectReference>();
		while (iterator.hasNext()) {
			VirtualCrossProjectReference ref = (VirtualCrossProjectReference) iterator
					.next();
			Project referencingProject = ref.getReferencingProject();
			if (referencingProject.equals(pProject)) {
				byReferencing.add(ref);
			}
		}
		return byReferencing;
	}

}
