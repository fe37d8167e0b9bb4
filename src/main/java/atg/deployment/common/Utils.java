package atg.deployment.common;

import atg.deployment.server.AgentRef;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.ProjectCheckinDateComparator;
import atg.deployment.server.Target;
import atg.deployment.server.topology.AgentDef;
import atg.deployment.server.topology.PrincipalAssetEnum;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.logging.ApplicationLogging;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFilenameFilter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.ejb.FinderException;

/**
 * Miscellaneous static utilities.
 */
public class Utils {

    /**
     * Constructor.
     */
    public Utils() {
        super();
    }


    /**
     * Returns the input collection of elements that have a starting index point
     * greater than or equal to pIndex and a maximum length of pCount.  If pIndex
     * is less than or equal to zero, the sub set starts with the first element.
     * If pCount is less than zero or greater than the size of pCollection, the
     * subset includes the balance of the elements in pCollection.
     *
     * Returns null if pCollection is null
     */
    public static Collection subset(Collection pCollection, int pIndex, int pCount) {
        if (pCollection == null)
            return null;
        // Returns the caller's own collection, not a copy, when the whole of it is asked for:
        // pIndex at or below zero with pCount negative or at least the size. A negative pIndex
        // behaves as zero.
        if ((pIndex <= 0 && pCount <= -1) || (pIndex <= 0 && pCount >= pCollection.size()))
            return pCollection;
        if (pCount == 0)
            return new ArrayList(0);
        // Sized for pCount elements, or for the whole input when pCount is negative. For example,
        // 10 elements with pIndex 2 and pCount 3 yield elements 2, 3 and 4.
        Collection c = new ArrayList(pCount < 0 ? pCollection.size() : pCount);
        Iterator iter = pCollection.iterator();
        int size = 0;
        for (int i = 0; iter.hasNext(); i++) {
            Object o = iter.next();
            if (i < pIndex)
                continue;
            c.add(o);
            size++;
            // A negative pCount never equals size, so the loop runs to the end of the input.
            if (size == pCount)
                break;
            if (!iter.hasNext())
                break;
        }
        return c;
    }


    /**
     * Returns <code>pAgentDef</code>'s assets as an array of strings converted from
     * PrincipalAssetEnum to their constant values.
     */
    public static String[] getPrincipalAssetsAsConstants(AgentDef pAgentDef) throws DeploymentException {
        Set pas = pAgentDef.getPrincipalAssets();
        // The array is sized to the set, and its order follows the set's iteration order.
        String[] constantPrincipalAssets = new String[pas.size()];
        Iterator i = pas.iterator();
        int count = 0;

        while (i.hasNext()) {
            PrincipalAssetEnum pa = (PrincipalAssetEnum) i.next();
            constantPrincipalAssets[count++] = pa.getAsConstant();
        } // end while

        return constantPrincipalAssets;
    }


    public static PendingDeploymentType convertDeploymentType(int pDeploymentType) {
        // Maps numeric codes 0 to 5 to pending deployment types. Any other code throws
        // IllegalArgumentException.
        switch (pDeploymentType) {
            case Constants.DEPLOYMENT_TYPE_INIT_TARGET:
                return PendingDeploymentType.getInitializeTarget();
            case Constants.DEPLOYMENT_TYPE_BACK_DEPLOY:
                return PendingDeploymentType.getBackDeploy();
            case Constants.DEPLOYMENT_TYPE_STANDARD_DEPLOY:
                return PendingDeploymentType.getStandardDeploy();
            case Constants.DEPLOYMENT_TYPE_REVERT_DEPLOY:
                return PendingDeploymentType.getRevertDeploy();
            case Constants.DEPLOYMENT_TYPE_DEPLOY_TO_INITIAL:
                return PendingDeploymentType.getBackDeployToInitial();
            case Constants.DEPLOYMENT_TYPE_ONE_OFF_DEPLOY:
                return PendingDeploymentType.getOneOffDeploy();
            default:
                throw new IllegalArgumentException("Unknown deployment type :" + pDeploymentType);
        }
    }


    /**
     * Find the deployment prerequisite projects for the given deployment, if any.
     *
     * @param pTargetID              the target for which to test
     * @param pDeploymentProjects    the candidate projects
     * @param pFullDeployment        whether the deployment is full or not
     * @param pLogger                logger used for debug output
     * @return The orphan projects as an array of Project objects, and an empty array if none were found.
     */
    public static Project[] findDeploymentPrerequisites(String pTargetID, Project[] pDeploymentProjects, boolean pFullDeployment, ApplicationLogging pLogger)
        throws javax.ejb.FinderException {
        try {
            // Finder calls run with raised privileges. The finally block always drops them, even
            // when a finder throws.
            atg.deployment.server.SecurityManager.becomeTheSuperDood();
            Collection candidates;
            ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
            candidates = projectHome.findCheckedInNotDeployedToTarget(pTargetID, 0, -1);
            boolean deploymentHasActiveProject = hasActiveProject(pDeploymentProjects);

            if (pFullDeployment) {
                Collection activeAndDeployed = projectHome.findActiveDeployedToTarget(pTargetID, 0, -1);
                // If the target has no active deployed projects and this deployment has none
                // either, only earlier checked-in projects count as prerequisites. Otherwise
                // active deployed projects are added to the candidates.
                if (activeAndDeployed.isEmpty() && !deploymentHasActiveProject) {
                    // only keep candidates checked in before the latest checked in deployment project
                    Project latestCheckedInProject = getLatestCheckedInProject(pDeploymentProjects);
                    if (latestCheckedInProject != null)
                        candidates = getCheckedinBefore(candidates, latestCheckedInProject.getCheckinDate());
                } else {
                    candidates.addAll(activeAndDeployed);
                }
            } else if (pDeploymentProjects != null &&
                !deploymentHasActiveProject) { // partial deployment so return checked in before most recent project
                Project latestCheckedInProject = getLatestCheckedInProject(pDeploymentProjects);
                candidates = getCheckedinBefore(candidates, latestCheckedInProject.getCheckinDate());
            } // end else if.


            if (pDeploymentProjects != null) {
                // The deployment's own projects are never returned as their own prerequisites.
                candidates.removeAll(Arrays.asList(pDeploymentProjects));
            } // end if.
            
            // pLogger must be non-null.
            if( pLogger.isLoggingDebug() && candidates.isEmpty() ) {
            	pLogger.logDebug("Utils.findDeploymentPrerequisites()" + 
            			         "No orphans found for adding to deployment." );
            }

            return (Project[]) candidates.toArray(new Project[0]);
        } finally {
            atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
        }
    }


    @SuppressWarnings ("unchecked")
	public static Collection<Project> getCheckedinBefore(Collection pProjectsCheckedInSince, Timestamp pCheckinDate) {
        Iterator iter = pProjectsCheckedInSince.iterator();
        Collection<Project> output = new HashSet<Project>(pProjectsCheckedInSince.size());
        while (iter.hasNext()) {
            Project project = (Project) iter.next();
            // Strictly before: a project checked in at exactly pCheckinDate is left out. Only
            // checked-in projects are kept, and the HashSet drops duplicates.
            if (project.isCheckedIn() && project.getCheckinDate().before(pCheckinDate))
                output.add(project);
        } // end while.
        return output;
    }


    public static boolean hasActiveProject(Project pDeploymentProjects[]) {
        boolean output = false;
        for (int i = 0; pDeploymentProjects != null && i < pDeploymentProjects.length; i++) {
            Project project = pDeploymentProjects[i];
            // A project that is not checked in counts as active. A null array has none.
            if (!project.isCheckedIn()) {
                output = true;
                break;
            }
        } // end for.


        return output;
    }


    public static Project getLatestCheckedInProject(Project[] pProjects) {
        Project p_latest = null;
        if (pProjects != null) {
            List asList = Arrays.asList(pProjects);
            // Sorts the caller's array in place, because Arrays.asList writes through to the
            // array. The last checked-in project in sorted order is returned. The result is null
            // for a null array or when none are checked in.
            Collections.sort(asList, new ProjectCheckinDateComparator());
            for (int i = 0; i < pProjects.length; i++) {
                Project project = pProjects[i];
                if (project.isCheckedIn())
                    p_latest = project;
            } // end for.
        } // end if.
        return p_latest;
    }

    /**
     * Returns the deployment snapshot recorded on the project for the given target,
     * failing with a DeploymentException if there is none or it cannot be read.
     *
     * @param pProject
     * @param pTarget
     * @param pDeploymentId
     * @param pServer
     * @return
     * @throws DeploymentException
     */
    public static Snapshot getNonNullProjectSnapshot(Project pProject, Target pTarget, String pDeploymentId, DeploymentServer pServer)
        throws DeploymentException {
        Snapshot s = null;
        Map projectSnapshots = pProject.getDeploymentSnapshots();
        // GET THE SNAPSHOT ID AND GET THE SNAPSHOT.
        String sid = (String) projectSnapshots.get(pTarget.getID());
        if (sid == null) {
            ResourceUtil.exception("DEP_ERR_SHOULD_HAVE_SNAPSHOT", pProject.getDisplayName(),
                pProject.getId(), pDeploymentId, pTarget.getName());
        }

        try {
            if (pServer.isLoggingDebug()) {
                pServer.logDebug("Found deployment snapshot on project: " +
                    pProject.getId() + "-" + pProject.getDisplayName() +
                    " Snapshot ID:" + sid);
            } // end if.
            VersionManager vm = pServer.getVersionManager();
            s = vm.getSnapshotByID(sid);
        } catch (VersionException ve) {
            ResourceUtil.exception(ve, "DEP_ERR_BAD_SNAPSHOT", sid, pProject.getDisplayName(),
                pProject.getId(), pDeploymentId, pTarget.getName());
        }


        // The version manager can return no snapshot without throwing, so null is checked
        // separately from the VersionException case.
        if (s == null) {
            if (pServer.isLoggingDebug()) {
                pServer.logDebug("s == null. Ending in error." );
            } // end if.
            ResourceUtil.exception("DEP_ERR_BAD_SNAPSHOT", sid, pProject.getDisplayName(), pProject.getId(), pDeploymentId, pTarget.getName());
        }
        return s;
    } // end getNonNullProjectSnapshot.


    public static Snapshot getNonNullSnapshot(String pSnapshotName, Target pTarget, String pDeploymentId, DeploymentServer pServer)
        throws DeploymentException {
        Snapshot s = null;
        // A null name is a caller error and fails at once, before the version manager is used.
        if (pSnapshotName == null) {
            throw new RuntimeException("This method was invoked with a null pSnapshotName parameter. " );
        } // end if.

        try {

            VersionManager vm = pServer.getVersionManager();
            s = vm.getSnapshotByName(pSnapshotName);
        } catch (VersionException ve) {
            ResourceUtil.exception(ve, "DEP_ERR_CANNOT_READ_FULL_DEPLOYMENT_SNAPSHOT",
                pSnapshotName, pDeploymentId, pTarget.getName());
        }


        if (s == null) {
            if (pServer.isLoggingDebug()) {
                pServer.logDebug("s == null. Ending in error." );
            } // end if.
            ResourceUtil.exception("DEP_ERR_BAD_FULL_DEPLOYMENT_SNAPSHOT",
                pSnapshotName, pDeploymentId, pTarget.getName());
        } // end if.
        return s;
    } // end getNonNullSnapshot


    /**
     * Extended version of atg.vfs.VirtualFile.find() that takes a DevelopmentLine
     * argument.  Directory listings are made with the given development line pushed
     * onto the working context.
     *
     * Returns an enumeration containing the given file followed by all
     * virtual files below it that are accepted by the supplied filter.
     *
     *   @param filter the filter used to reject files. If null,
     *   no filter is used
     *
     *   @return an enumeration for the file and its descendants
     */
    public static Enumeration find(VirtualFile file, VirtualFilenameFilter filter, DevelopmentLine pLine) {
        return new FindEnumeration(file, filter, pLine);
    }

    public static Enumeration find(VirtualFile file, DevelopmentLine pLine) {
        return new FindEnumeration(file, null, pLine);
    }

    private static class FindEnumeration
        implements Enumeration {
        VirtualFile parent;
        VirtualFilenameFilter filter;
        DevelopmentLine line;
        String[] children = null;
        int index = -1;
        FindEnumeration childEnumeration = null;

        FindEnumeration(VirtualFile pParent, VirtualFilenameFilter pFilter, DevelopmentLine pLine) {
            super();
            parent = pParent;
            filter = pFilter;
            line = pLine;

            if (parent.isDirectory()) {
                try {
                    WorkingContext.pushDevelopmentLine(line);
                    // Children are listed once, here, under the given development line. Later
                    // changes to the directory are not seen by this enumeration.
                    children = (filter != null) ?
                        parent.list(filter) :
                        parent.list();
                } // end try.
                finally {
                    // Popped in finally so the working context stays balanced even if listing
                    // throws.
                    WorkingContext.popDevelopmentLine();
                } // end finally.
            } // end if.

        }


        public boolean hasMoreElements() {
            // True until the parent itself is returned, then while a child enumeration remains.
            // Every child enumeration yields at least its own file, so a non-null one always has
            // more.
            return (index < 0) ||
                (childEnumeration != null);
        }


        public Object nextElement() {
            try {
                // Pushed around each step because the child constructor in nextChild lists
                // directories, and those listings must see the same development line.
                WorkingContext.pushDevelopmentLine(line);

                if (index < 0) {
                    // The first call returns the parent and prepares its first child. The order is
                    // pre-order: a file, then everything below it.
                    nextChild();
                    return parent;
                }
                if (childEnumeration == null)
                    throw new NoSuchElementException();
                Object element = childEnumeration.nextElement();

                // Moves to the next sibling once the current child's subtree is used up. This
                // keeps childEnumeration null exactly when nothing is left.
                if (!childEnumeration.hasMoreElements())
                    nextChild();
                return element;
            } finally {
                WorkingContext.popDevelopmentLine();
            }
        }


        private void nextChild() {
            // index starts at -1, so the first call selects child 0. A file that is not a
            // directory has no children, and the walk ends after the file itself.
            index++;
            if (children != null &&
                index < children.length) {
                VirtualFile child = parent.getChild(children[index]);
                childEnumeration = new FindEnumeration(child, filter, line);
            } else {
                childEnumeration = null;
            }
        }
    }

    /**
     * Test the indicated project to see whether it has been marked as having been
     * deployed to the indicated target.
     *
     * @param project
     * @param pTarget
     * @return
     */
    public static boolean isMarkedDeployed(Project project, Target pTarget) {
        // Concatenating "" turns a missing status into the text "null" instead of throwing, so a
        // target with no entry compares as not deployed.
        return Constants.DEPLOYED_TO_TARGET.toString().equals(project.getDeploymentStatuses().get(pTarget.getID()) + "");

    } // end isMarkedDeployed


    public static Collection getAgentsResponsibleForVFS(String pVFS, Target pTarget) {
        ArrayList responsibleAgents = new ArrayList();

        AgentRef[] agents = pTarget.getResponsibleAgents();
        // A target with no agent array yields an empty list. The agents' order is kept.
        for (int aIdx = 0; agents != null && aIdx < agents.length; aIdx++) {
            AgentRef a = agents[aIdx];
            if (isAgentResponsible(a, pVFS)) {
                responsibleAgents.add(a);
            } // end if.
        } // end for.

        return responsibleAgents;
    } // end getAgentsResponsibleForVFS


    /**
     * Determines whether an agent is responsible for a VirtualFile system (VFS).
     * An agent with an ALL or VFS principal asset is responsible unless the VFS is
     * among its excluded destinations.  An agent with a REPOSITORY or NONE principal
     * asset is responsible only if the VFS is among its included destinations.
     *
     * @param pAgent
     * @param pVFS
     */
    static boolean isAgentResponsible(AgentRef pAgent, String pVFS) {
        // The first asset that is ALL or VFS decides the result. A REPOSITORY or NONE asset can
        // only grant responsibility; if its include list does not match, later assets are still
        // checked. Names are compared case-sensitively.
        String[] principalAssets = pAgent.getPrincipalAssets();
        for (int i = 0; i < principalAssets.length; i++) {
            if (principalAssets[i].equals("ALL") ||
                principalAssets[i].equals("VFS")) {
                // responsible unless the VFS is excluded.
                String[] excludedDestinations = pAgent.getExcludeAssetDestinations();
                for (int j = 0; excludedDestinations != null && j < excludedDestinations.length; j++) {
                    if (excludedDestinations[j].equals(pVFS))
                        return false;
                }
                return true;
            } // end

            if (principalAssets[i].equals("REPOSITORY") ||
                principalAssets[i].equals("NONE")) {
                String[] includedDestinations = pAgent.getIncludeAssetDestinations();
                for (int j = 0; includedDestinations != null && j < includedDestinations.length; j++) {
                    if (includedDestinations[j].equals(pVFS))
                        return true;
                } // end for.
            } // end if
        } // end for.


        return false;
    } // end isAgentResponsible.


    /**
     * Not supported; always throws UnsupportedOperationException.
     *
     * @param pCandidateProject
     * @param pTarget
     * @return
     */
    public static Collection checkDependentOnProjectApproval(Project pCandidateProject, Target pTarget)
        throws DeploymentException {
        throw new UnsupportedOperationException("Operation not supported." );
    } // end checkDependentOne


    public static Collection checkDependentOnProjectApproval(Set pCandidateProjects, Target pTarget)
        throws DeploymentException {
        throw new UnsupportedOperationException("Operation not supported." );
    } // end checkDependentOne


    public static Collection getProjectsCheckedInSince(Timestamp pTimestamp) throws FinderException {
        ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
        Collection collection = projectHome.findProjectsCheckedInLaterThan(pTimestamp, 0, -1);

        return collection;
    }


    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/Utils.java#3 $$Change: 1174377 $";

}
