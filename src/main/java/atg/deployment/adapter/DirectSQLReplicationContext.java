/*
 * Adapts a Deployment to the version manager's ReplicationContext so that replication reads its
 * snapshots, workspaces, destination repositories and table name translators from the deployment.
 * One context is created through the static factory for each apply phase. The phase flag decides
 * whether the adapter's include checker is used as is or wrapped. For a back-deployment whose to
 * snapshot is older than its from snapshot, the snapshot getters swap from and to, and isReverse
 * reports true under the same condition.
 */
package atg.deployment.adapter;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.deployment.agent.Switchable;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.Deployment;
import atg.deployment.server.topology.TableMapping;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.Snapshot;
import atg.versionmanager.TableNameTranslator;
import atg.versionmanager.Workspace;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This is an implementation of the ReplicationContext that acts as an adapter so that the Deployment can be used
 * as the replication context.
 */
public class DirectSQLReplicationContext implements
		ReplicationContext {
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/DirectSQLReplicationContext.java#4 $$Change: 1179550 $";

	/**
	 * Each call creates a new context; the first-phase flag is stored inverted as
	 * mSecondApplyPhase.
	 */
	public static DirectSQLReplicationContext createDirectSQLReplicationContext(Deployment pDeployment, boolean pFirstApplyPhase, DataTransferAdapter pAdapter) {
		return new DirectSQLReplicationContext(pDeployment, pFirstApplyPhase, pAdapter); 
	}
	
	private final Deployment mDeployment;
	private final DataTransferAdapter mAdapter;
	private DirectSQLReplicationContext(Deployment pDeployment, boolean pFirstApplyPhase, DataTransferAdapter pAdapter) {
		this.mDeployment = pDeployment;
		this.mAdapter = pAdapter; 
		this.mSecondApplyPhase = !pFirstApplyPhase;
		
	}
	
	Deployment getDeployment() {
		return mDeployment;
	}
	
	/** 
	 * @see atg.versionmanager.ReplicationContext#getDestinationRepository(atg.adapter.version.RepositoryVersionContainer)
	 */
	public Repository getDestinationRepository(
			RepositoryVersionContainer pRepository) {
		// Destination repositories come from the deployment target's mapping for the given source
		// repository.
		return getDeployment().getTarget().getDestinationRepository(pRepository);

	}

	/** 
	 * @see atg.versionmanager.ReplicationContext#getFromSnapshot()
	 */
	public Snapshot getFromSnapshot() {
		
		// If this is a back-deployment, then the from and to are flipped
		// Note: 'toTime' must be earlier than the from snapshot
		if (getDeployment().isBackDeployment() 
				&& getDeployment().getDeploymentFromSnapshot() != null
				&& (getDeployment().getDeploymentToSnapshot().getDateCreated() < getDeployment().getDeploymentFromSnapshot().getDateCreated())) {
			// For example, a from snapshot created at time 200 and a to snapshot created at time
			// 100 make this method return the time-100 snapshot.
			return getDeployment().getDeploymentToSnapshot();
		}
		
		// Used for forward deployments, for back-deployments without a from snapshot, and when the
		// to snapshot is not older.
		return getDeployment().getDeploymentFromSnapshot();
	}
	/** 
	 * @see atg.versionmanager.ReplicationContext#getToSnapshot()
	 */
	public Snapshot getToSnapshot() {
		// If this is a back-deployment, then the from and to are flipped
		// Note: 'toTime' must be earlier than the from snapshot
		if (getDeployment().isBackDeployment() 
				&& getDeployment().getDeploymentFromSnapshot() != null  
				&& (getDeployment().getDeploymentToSnapshot().getDateCreated() < getDeployment().getDeploymentFromSnapshot().getDateCreated())) {
			// Mirrors getFromSnapshot so that the two getters always swap together.
			return getDeployment().getDeploymentFromSnapshot();
		}
		return getDeployment().getDeploymentToSnapshot();
	}

	/** 
	 * @see atg.versionmanager.ReplicationContext#getTableNameTranslator(atg.adapter.version.RepositoryVersionContainer)
	 */
	public TableNameTranslator getTableNameTranslator(RepositoryVersionContainer pRepository) {
		try {
			// A null repository yields a null translator without touching the deployment target.
			if (pRepository == null) {
				return null;
			}
	
			Repository destinationRepository = getDestinationRepository(pRepository);
			getDeployment().getTarget().getRepositoryTableMappings();
			TableMapping tableMapping = getRepositoryTableMapping(pRepository);
			String liveDataSourceName = null;
			// The destination must be a GSARepository; otherwise the error names the destination
			// by its absolute name.
			if (!(destinationRepository instanceof GSARepository)) {
				throw new RuntimeException("'"+((GenericService)destinationRepository).getAbsoluteName()+
						"' is not a atg.adapter.gsa.GSARepository. Make sure target repository mappings are correct.");
			}
			// The live data store name is set only for a Switchable data source; otherwise it
			// stays null and is passed to the translator as null.
			if (((GSARepository)destinationRepository).getDataSource() instanceof Switchable) {
				Switchable switchable = (Switchable)((GSARepository)destinationRepository).getDataSource();
				liveDataSourceName = switchable.getLiveDataStoreName();
			}
			
			// A missing mapping fails here with the source path and data store name, instead of
			// returning a translator without a mapping.
			if (tableMapping == null) {
				throw new RuntimeException(
					"Repository tab mapping not available"+
					" for source repository: '" + ((GenericService)pRepository).getAbsoluteName()+"'"+
					" for datasource named '"+liveDataSourceName+"'");
			}
			return DirectSQLReplicationTableNameTranslator.createDirectSQLReplicationTableNameTranslator(tableMapping, liveDataSourceName);
		} catch (DeploymentException e) {
			// The DeploymentException is rethrown unchecked so that it propagates out of this
			// method.
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Searches in three steps: the repository's absolute name, then for a secured repository the
	 * name of the repository it wraps, then a scan of every mapping key. The scan resolves each
	 * key through the global Nucleus and matches a secured repository whose wrapped repository has
	 * this path. A repository that is not a GenericService gets null.
	 */
	private TableMapping getRepositoryTableMapping(RepositoryVersionContainer pRepository) {
		Map repTableMapping;
		try {
			repTableMapping = getDeployment().getTarget().getRepositoryTableMappings();
		} catch (DeploymentException e) {
			throw new RuntimeException(e);
		}
		if (pRepository instanceof GenericService) {
			GenericService service = (GenericService)pRepository;
			String path = service.getAbsoluteName();
			TableMapping tableMapping = (TableMapping)repTableMapping.get(path);
			if (tableMapping == null) {
				// For a secured repository, retry with the path of the underlying repository.
				if (pRepository instanceof GenericSecuredRepository) {
					GenericSecuredRepository securedRepository = (GenericSecuredRepository) pRepository;
					Repository unsecuredRep = securedRepository.getRepository();
					if (unsecuredRep instanceof GenericService) {
						String unsecureSourcePath = ((GenericService)unsecuredRep).getAbsoluteName();
						tableMapping = (TableMapping) repTableMapping.get(unsecureSourcePath);
					}
					
				}
			}
			//if getAbsoluteName does not work try again.
			if (tableMapping == null) {
				Set<Map.Entry> entries = repTableMapping.entrySet(); 
				// The scan does not stop at a match, so the last matching entry in iteration order
				// wins.
				for (Map.Entry entry : entries) {
					String src = (String)entry.getKey();
					Object srcRepo = Nucleus.getGlobalNucleus().resolveName(src);
					if (srcRepo instanceof GenericSecuredRepository) {
						Repository gsr = ((GenericSecuredRepository) srcRepo).getRepository();
						if (gsr != null) {
							src = ((GenericService)gsr).getAbsoluteName();
							if (src.equals(path)) {
								tableMapping = (TableMapping)entry.getValue();
							}
						}
					}
				}
			}
			return tableMapping;
		}
		return null;
	}

	/** 
	 * @see atg.versionmanager.ReplicationContext#getVersionContainerIncludeChecker()
	 */
	public VersionContainerIncludeChecker getVersionContainerIncludeChecker() {
		//Phase two is driven with the SwitchableOnlyVersionContainerIncludesChecker 
		if (mSecondApplyPhase) {
			// In the second phase, the adapter's checker is wrapped together with the deployment
			// in a SwitchableOnlyVersionContainerIncludesChecker.
			return new SwitchableOnlyVersionContainerIncludesChecker(getDeployment(), mAdapter.getVersionContainerIncludeChecker());
		} else {
			return mAdapter.getVersionContainerIncludeChecker();
		}
	}

	/** 
	 * @see atg.versionmanager.ReplicationContext#getWorkspaces()
	 */
	public Collection<Workspace> getWorkspaces() {
		try {
			return getDeployment().getActiveWorkspaces();
		} catch (DeploymentException e) {
			throw new RuntimeException(e);
		}
	}

	/** 
	 * @see atg.versionmanager.ReplicationContext#isFull()
	 */
	public boolean isFull() {
		return getDeployment().getType() == 1;
	}

	/** 
	 * @see atg.versionmanager.ReplicationContext#isReverse()
	 */
	public boolean isReverse() {
		// Reverse covers revert deployments, rollbacks, and back-deployments that meet the same
		// older-to-snapshot condition used by the snapshot getters.
		return (mDeployment.isRevertDeployment() || mDeployment.isRollback() ||
				(mDeployment.isBackDeployment() && 
				getDeployment().getDeploymentFromSnapshot() != null  
				&& (getDeployment().getDeploymentToSnapshot().getDateCreated() < 
						getDeployment().getDeploymentFromSnapshot().getDateCreated())));
	}
	
	/**
	 * Set only by the constructor, so a context stays bound to one phase.
	 */
	private boolean mSecondApplyPhase = false;
	
	/** 
	 * @see atg.versionmanager.ReplicationContext#isLoggingDebug()
	 */
	@Override
	public boolean isLoggingDebug() {
		// The debug flag follows the deployment server's replication debug setting, not this
		// context's own logger.
		return getDeployment().getDeploymentServer().isLoggingReplicationDebug();
	}

}
