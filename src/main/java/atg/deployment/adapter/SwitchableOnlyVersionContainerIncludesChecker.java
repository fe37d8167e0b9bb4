package atg.deployment.adapter;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.deployment.agent.Switchable;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.Deployment;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Map;

import javax.sql.DataSource;

/**
 * This class wraps a client-supplied VersionContainerIncludeChecker and additionally
 * excludes containers whose destination repository does not use a switchable data source.
 * 
 * 
 */
public class SwitchableOnlyVersionContainerIncludesChecker
  implements VersionContainerIncludeChecker
{
	//-------------------------------------
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/SwitchableOnlyVersionContainerIncludesChecker.java#3 $$Change: 1174377 $";

	// Instance of client-supplied VersionContainerIncludeChecker
	private final VersionContainerIncludeChecker mVersionContainerIncludeChecker;
	private final Deployment mDeployment;

	/**
	 * Constructor
	 */
	public SwitchableOnlyVersionContainerIncludesChecker(Deployment pDeployment,
																											 VersionContainerIncludeChecker pVersionContainerIncludeChecker)
	{
		mDeployment     = pDeployment;
		mVersionContainerIncludeChecker = pVersionContainerIncludeChecker;
	}

	/**
	 * <p>This method defines whether the Version Manager should process a particular version
	 * container during versioning operations.</p>
	 * <p>The container is included only if the wrapped checker includes it and, for
	 * containers that are Nucleus services, the destination repository's data source
	 * is {@link Switchable}.</p>
	 *
	 * @param pRepositoryVersionContainer a container which may be version-managed by Version Manager
	 * @return a boolean indicating whether the supplied container should be processed by Version Manager during versioning operations
	 */
	public boolean shouldInclude(RepositoryVersionContainer pRepositoryVersionContainer) throws VersionException
	{
		// The wrapped checker decides first, and a container it rejects is never resolved further.
		// Containers that are not GenericService instances pass on its answer alone.
		if(mVersionContainerIncludeChecker.shouldInclude(pRepositoryVersionContainer))
		{
			// Only Nucleus services can be resolved to a destination repository
			if(pRepositoryVersionContainer instanceof GenericService)
			{
				GenericService service = (GenericService) pRepositoryVersionContainer;
				String path       = service.getAbsoluteName();
				Map destinationRepositories;
				
				try
				{
					// DeploymentException is rethrown unchecked because shouldInclude declares
					// only VersionException.
					destinationRepositories = mDeployment.getTarget().getDestinations();
				}
				catch(DeploymentException e)
				{
					throw new RuntimeException(e);
				}
				
				// 1) Attempt to find the destination for the container's own path.
				//
				// 2) If (1) fails, look up the destination of the unsecured repository
				//    wrapped by a GenericSecuredRepository (securedRepository.getRepository()).
				String unsecurePath = path;
				
				// unsecurePath starts as path, so for an unsecured container the fallback lookup
				// repeats the same key.
				if(pRepositoryVersionContainer instanceof GenericSecuredRepository)
				{
					GenericSecuredRepository securedRepository = (GenericSecuredRepository) pRepositoryVersionContainer;
					Repository unsecuredRep = securedRepository.getRepository();

					if(unsecuredRep instanceof GenericService)
					{
						unsecurePath = ((GenericService)unsecuredRep).getAbsoluteName();
					}
				}

				// The container's own path takes precedence. The wrapped repository's path is used
				// only when the own path has no entry.
				String tgtRepoPath = (
							destinationRepositories.get(path) != null ? 
							(String)destinationRepositories.get(path) :
							(String)destinationRepositories.get(unsecurePath));
					
				// The destination must resolve to a GSARepository, or the cast throws
				// ClassCastException.
				GSARepository tgtRepo = (GSARepository)Nucleus.getGlobalNucleus().resolveName(tgtRepoPath);
				DataSource ds = tgtRepo.getDataSource();
				
				// A container the wrapped checker accepted is still excluded when its destination
				// data source is not Switchable.
				if(!(ds instanceof Switchable))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
