package atg.deployment.adapter;

import atg.adapter.gsa.Utils;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionUtils;
import atg.deployment.DeploymentData;
import atg.deployment.common.ContainerType;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentMetaData;
import atg.deployment.common.DeploymentOperationType;
import atg.deployment.file.FileDeploymentData;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.nucleus.GenericService;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.util.Enumeration;
import java.util.List;

/**
 * One asset's change adapted for a deployment target: the forward operation, the forward and
 * reverse lines, and the from and to snapshots. It writes the matching entries into deployment
 * data or into local deployment metadata. All fields are set once in the constructor, except the
 * lazily cached deployability.
 */
public class TargetDeploymentOperation {

	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/TargetDeploymentOperation.java#4 $$Change: 1179550 $";

	/**
	 * Assets Operation. NEVER null.
	 */
	private Operation mForwardDeploymentOperation;

	/**
	 * Development Line in wich the Asset's final forwarded version 
	 * will be deployed. NEVER null.
	 */
	private DevelopmentLine mForwardSourceLine;
	
  /**
   * Development Line in wich the Asset's final reverse version 
   * will be deployed. NEVER null.
   */
  private DevelopmentLine mReverseSourceLine;

	/**
	 * Asset's URI. NEVER null.
	 */
	private VersionManagerURI mURI;

	/**
	 * VersionManager to which this Operation is being added. NEVER null.
	 */
	private VersionManager mVersionManager;

	/**
	 * Indicates if Asset TYpe is marked as deployable in the configuration. MAY be null. Always use isDeployable()
	 */
	private Boolean mAssetTypeDeployable;

	/**
	 * Point in the VM time from which this target Operation is deployed
	 */
	private Snapshot mFromSnapshot;
	
	/**
	 * Point in the VM time to which this target Operation is deployed
	 */
	private Snapshot mToSnapshot;

	/**
	 * the app Logging. Never null
	 */
	private TraceApplicationLogging mLogger;

	/**
	 * Creates new Operation Adapted for a target. 
	 */
	TargetDeploymentOperation(VersionManagerURI pURI, Operation pDeploymentOperation, DevelopmentLine pForwardSourceLine, DevelopmentLine pRollbackSourceLine, Snapshot pFromSnapshot, Snapshot pToSnapshot, VersionManager pVersionManager, TraceApplicationLogging pLogger) {

		// All arguments are required. A null one is rejected here rather than failing later inside
		// a deployment step.
		if(pURI == null) {      
			throw new IllegalArgumentException("pURI cannot be null.");
		}

		if(pDeploymentOperation == null) {      
			throw new IllegalArgumentException("pDeploymentOperation cannot be null.");
		}

		if(pForwardSourceLine == null) {      
			throw new IllegalArgumentException("pSourceDevelopmentLine cannot be null.");
		}
		
		if(pRollbackSourceLine == null) {	   
		   throw new IllegalArgumentException("pRollbackSourceLine cannot be null.");
		}

		if(pVersionManager == null) {      
			throw new IllegalArgumentException("pVersionManager cannot be null.");
		}

		if(pFromSnapshot == null) {      
			throw new IllegalArgumentException("pFromSnapshot cannot be null.");
		}

		if(pToSnapshot == null) {      
			throw new IllegalArgumentException("pToSnapshot cannot be null.");
		}

		if(pLogger == null) {      
			throw new IllegalArgumentException("pLogger cannot be null.");
		}

		  mURI = pURI;
		  mForwardDeploymentOperation = pDeploymentOperation;
		  mForwardSourceLine = pForwardSourceLine;
	    mReverseSourceLine = pRollbackSourceLine;
	    mFromSnapshot = pFromSnapshot;
	    mToSnapshot = pToSnapshot;
	    mVersionManager = pVersionManager;
	    mLogger = pLogger;
	}

	/**
	 * Returns operation from the source to destination target line
	 * 
	 * @return Returns the mForwardDeploymentOperation. NEVER null.
	 */
	Operation getForwardDeploymentOperation() {
		return mForwardDeploymentOperation; 
	}

	/**
	 * Returns reverse operation from the destination to the source target line 
	 * 
	 * @return Returns the reverse of mForwardDeploymentOperation. NEVER null.
	 */
	Operation getReverseDeploymentOperation() {
		// Derived on each call from the forward operation; not stored.
		return mForwardDeploymentOperation.getReverse(); 
	}

  /**
   * Returns the forward source line as which is the destination
   * 
   * @return the forward source line as which is the destination
   */
  DevelopmentLine getForwardSourceDevelopmentline(){
    return mForwardSourceLine;
  }

  /**
   * Returns reverse source line as which is our source
   * @return reverse source line as which is our source
   */
  DevelopmentLine getReverseSourceDevelopmentline() {
    return mReverseSourceLine;
  }
  
	/**
	 * Returns Asset's URI. NEVER null.
	 * 
	 * @return Returns the asset URI. NEVER null.
	 * @see VersionManagerURI
	 */
	VersionManagerURI getURI() {
		return mURI;
	}

  /**
   * point in the VM time to which this target Operation is deployed
   * @return point in the VM time to which this target Operation is deployed
   */
	Snapshot getToSnapshot() {
	  return mToSnapshot;
	}
	
  /**
   * point in the VM time from which this target Operation is deployed
   * @return point in the VM time from which this target Operation is deployed
   */
	Snapshot getFromSnapshot() {
	  return mFromSnapshot;
	}
	

	/**
	 * Returns asset's nucleus resource class (e.j., RepositoryItem or VirtualFile).
	 * 
	 * @return asset's nucleus resource class
	 */
	Class getResourceType() {
		// Any URI type other than these three throws. Both add methods therefore reject assets of
		// other types.
		if (getURI().getType() == -3) {
			return RepositoryItem.class;
		}
		if ((getURI().getType() == -5) || (getURI().getType() == -4)) {
			return VirtualFile.class;
		}
		throw new IllegalArgumentException("Could not determine resource type using URI: " + getURI());
	}


	/**
	 * Adds this deployment Operation to the pending deployment data.
	 * 
	 * @param pDeploymentData
	 * @throws DeploymentException
	 */
  public void addToDeploymentData(DeploymentData pDeploymentData) throws DeploymentException {
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("Processing asset for addition to deployment data: URI='" + getURI().toString());
    }

    // If asset is marked as deployable then prepare deployment Operation to add to Deployment Data
    if (isDeployable()) {
      // The cast throws ClassCastException if the deployment data does not match the asset's
      // resource type.
      if (RepositoryItem.class.isAssignableFrom(getResourceType())) {
        addRepositoryOperationsToDeploymentData((RepositoryDeploymentData) pDeploymentData);
      }
      else if (VirtualFile.class.isAssignableFrom(getResourceType())) {
        addFileOperationsToDeploymentData((FileDeploymentData) pDeploymentData);
      } 
      else {
        throw new IllegalArgumentException("Unknown resource type :" + getURI());
      }
    } 
    else {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("NOT Adding Deployment Operation: URI='" + getURI() + "' Forward Operation='ADD' Forward Line='" + getForwardDeploymentOperation() + "'. Asset maked as non-deployable.");
      }
    }

  }

  /**
   * Adds this deployment Operation to the local deployment meta data.
   * 
   * @param pDeploymentMetaData
   * @throws DeploymentException
   */
  public void addToLocalDeploymentData(DeploymentMetaData pDeploymentMetaData) throws DeploymentException {
    // If asset is marked as deployable then prepare deployment Operation to add to Deployment Data
    if (isDeployable()) {
      if (RepositoryItem.class.isAssignableFrom(getResourceType())) {
        // Only DeploymentMetaDataImpl is recorded into further down. Other DeploymentMetaData
        // implementations pass through without effect.
        addRepositoryOperationsToDeploymentData(pDeploymentMetaData);
      }
      else if (VirtualFile.class.isAssignableFrom(getResourceType())) {
        addFileOperationsToDeploymentData(pDeploymentMetaData);
      } 
      else {
        throw new IllegalArgumentException("Unknown resource type :" + getURI());
      }
    } 
    else {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("NOT Adding Deployment Operation: URI='" + getURI() + "' Forward Operation='ADD' Forward Line='" + getForwardDeploymentOperation() + "'. Asset maked as non-deployable.");
      }
    }
  }


   /**
    * Add repository asset specific Operation.
    * 
    * NOTE: we casted for capability but never can be null.
    * 
    * @param pRepoDeploymentData  Never null.
    * @throws DeploymentException 
    */
    private void addRepositoryOperationsToDeploymentData(Object pRepoDeploymentData) throws DeploymentException{

    // Prepare only if asset is deployable.
    if (isDeployable()) {
      // The isDeployable check repeats the caller's, but the answer is cached after the first
      // call.
      try {
        VersionManagerURI URI = getURI();
        RepositoryItemDescriptor itemDesc = URI.getRepositoryItemDescriptor(getVersionManager());
        String repositoryID = URI.getRepositoryID();
        DevelopmentLine forwardSourceDevelopmentline = getForwardSourceDevelopmentline();
        DevelopmentLine reverseSourceDevelopmentline = getReverseSourceDevelopmentline();

        // Every repository operation carries both the forward and reverse line ids, with the item
        // identified by descriptor name and repository id.
        if (getForwardDeploymentOperation() == Operation.ADD) {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='ADD' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
          }
            
          // The parameter is Object so one method serves both the pending deployment data and the
          // local metadata. Objects of any other type record nothing.
          if(pRepoDeploymentData instanceof RepositoryDeploymentData) {
              ((RepositoryDeploymentData) pRepoDeploymentData).addNewItem(itemDesc.getItemDescriptorName(),
                                 repositoryID,
                                 forwardSourceDevelopmentline.getID() ,
                                 reverseSourceDevelopmentline.getID());
          }
          else if (pRepoDeploymentData instanceof DeploymentMetaDataImpl) {
            ((DeploymentMetaDataImpl)pRepoDeploymentData).addAffectedAsset(getSourceRepositoryPath(), ContainerType.REPOSITORY, itemDesc.getItemDescriptorName(), repositoryID, DeploymentOperationType.ADD);
          }

        } else if (getForwardDeploymentOperation() == Operation.UPDATE) {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='UPDATE' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
          }

          if(pRepoDeploymentData instanceof RepositoryDeploymentData) {
            ((RepositoryDeploymentData) pRepoDeploymentData).addItemForUpdate(itemDesc.getItemDescriptorName(),
                                 repositoryID,
                                 forwardSourceDevelopmentline.getID(),
                                 reverseSourceDevelopmentline.getID());
          }
          else if (pRepoDeploymentData instanceof DeploymentMetaDataImpl) {
            ((DeploymentMetaDataImpl)pRepoDeploymentData).addAffectedAsset(getSourceRepositoryPath(), ContainerType.REPOSITORY, itemDesc.getItemDescriptorName(), repositoryID, DeploymentOperationType.UPDATE);
          }
        } else if (getForwardDeploymentOperation() == Operation.DELETE) {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='DELETE' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
          }
          if(pRepoDeploymentData instanceof RepositoryDeploymentData) {
            ((RepositoryDeploymentData) pRepoDeploymentData).addItemForDelete(itemDesc.getItemDescriptorName(),
                                 repositoryID,
                                 forwardSourceDevelopmentline.getID(),
                                 reverseSourceDevelopmentline.getID());
          }
          else if (pRepoDeploymentData instanceof DeploymentMetaDataImpl) {
            ((DeploymentMetaDataImpl)pRepoDeploymentData).addAffectedAsset(getSourceRepositoryPath(), ContainerType.REPOSITORY, itemDesc.getItemDescriptorName(), repositoryID, DeploymentOperationType.DELETE);
          }
         } 
         else if (getForwardDeploymentOperation() == Operation.NOOP) {
           if (mLogger.isLoggingDebug()) {
             mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='NOOP' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
           }
         }
        
      } catch (RepositoryException e) {
        // A failed item descriptor lookup aborts adding this asset as a DeploymentException.
        throw new DeploymentException(e); 
      }
    } 
    else {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("NOT Adding Deployment Operation: URI='" + getURI() + "' Forward Operation='ADD' Forward Line='" + getForwardDeploymentOperation() + "' Reverse Line='" + getReverseSourceDevelopmentline() + "' Asset maked as non-deployable.");
      }

    }
  }

  /**
   * Add file asset specific Operation.
   * 
   * @param pFileDeploymentData destination or source file deployment data Never null.
   * @throws DeploymentException 
   */
  private void addFileOperationsToDeploymentData(Object pFileDeploymentData) throws DeploymentException {
    // Only asset is marked as deployable.
    if (isDeployable()) {
      // Version and repository failures both surface to the caller as DeploymentException.
      try {
        String fileURI = getURI().toString();
        RepositoryItemDescriptor itemDesc = getURI().getRepositoryItemDescriptor(getVersionManager());
        DevelopmentLine forwardSourceDevelopmentline = getForwardSourceDevelopmentline();
        DevelopmentLine reverseSourceDevelopmentline = getReverseSourceDevelopmentline();
        Operation forwardDeploymentOperation = getForwardDeploymentOperation();
        
        // Folder adds and deletes are not added as file operations
        if (!isFolderAddOrDelete(forwardSourceDevelopmentline.getVersionManager())) {
          // For ADD, the recorded path is re-resolved through the deployment data's own source
          // file system.
          if (forwardDeploymentOperation == Operation.ADD) {
            if (mLogger.isLoggingDebug()) {
              mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='ADD' Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
            }
  
            if(pFileDeploymentData instanceof FileDeploymentData) {
              AssetVersion destAssetVersion = getVersionManager().getAssetVersion(getURI(), forwardSourceDevelopmentline.getURI());
              ((FileDeploymentData) pFileDeploymentData).addNewFileByURIRenamingSafe(fileURI, forwardSourceDevelopmentline.getID(), reverseSourceDevelopmentline.getID(), getFilePath((FileDeploymentData)pFileDeploymentData, destAssetVersion));
            }
            else if (pFileDeploymentData instanceof DeploymentMetaDataImpl) {
              ((DeploymentMetaDataImpl)pFileDeploymentData).addAffectedAsset(getVirtualFileSystemPath(), ContainerType.FILE_SYSTEM, itemDesc.getItemDescriptorName(), getFilePath(forwardSourceDevelopmentline, getURI()), DeploymentOperationType.ADD);
            }
          } 
          else if (forwardDeploymentOperation == Operation.UPDATE) {
            AssetVersion oldVersion = null;
            Snapshot fromSnapshot = getFromSnapshot();
            // When the from snapshot is the forward line itself, the UPDATE records nothing at
            // all.
            if (! fromSnapshot.equals(forwardSourceDevelopmentline)) {
              AssetVersion destAssetVersion =getVersionManager().getAssetVersion(getURI(),
                                                                                 forwardSourceDevelopmentline.getURI());
              // check if the asset was renamed or moved since the from snapshot
              oldVersion = fromSnapshot.getVersionRenamed(destAssetVersion);
              if (oldVersion != null) {
                VirtualFile oldFile = oldVersion.getVirtualFile();
                // A moved folder expands into per-file operations for its whole subtree.
                if (oldFile.isDirectory()) {
                  addDirectoryMoveOperation(oldVersion, destAssetVersion, pFileDeploymentData);
                } 
                else {
                  if (mLogger.isLoggingDebug()) {
                    mLogger.logDebug("Adding a file move Operation");
                  }
                  
                  // The old file is deleted as it stood in the from snapshot, so both line ids
                  // passed are the from snapshot's.
                  if (mLogger.isLoggingDebug()) {
                    mLogger.logDebug("Adding Deployment Operation: URI='" + oldVersion.getURI().getVersionlessURI() + "' Forward Operation='DELETE' Line='" + fromSnapshot + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
                  }
                  // If file is not already included to the file set to be deleted add it.
                  if(pFileDeploymentData instanceof FileDeploymentData
                     && !hasDeleteOperation((FileDeploymentData) pFileDeploymentData, oldVersion.getURI().getVersionlessURI().toString())) {
                    ((FileDeploymentData)pFileDeploymentData).addFileForDeleteByURIRenamingSafe(oldVersion.getURI().getVersionlessURI().toString(), fromSnapshot.getID(), fromSnapshot.getID(), getFilePath((FileDeploymentData)pFileDeploymentData, oldVersion));
                  }
                  else if (pFileDeploymentData instanceof DeploymentMetaDataImpl) {
                    ((DeploymentMetaDataImpl)pFileDeploymentData).addAffectedAsset(getVirtualFileSystemPath(), ContainerType.FILE_SYSTEM, itemDesc.getItemDescriptorName(), getFilePath(forwardSourceDevelopmentline, oldVersion.getURI()), DeploymentOperationType.DELETE);
                  }
                  
                  // The new file is added with the forward line as both forward and reverse line.
                  if (mLogger.isLoggingDebug()) {
                    mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='ADD' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
                  }
                  
                  // If file is not already included to the file set to be added add it.
                  if(pFileDeploymentData instanceof FileDeploymentData
                     && !hasAddOperation((FileDeploymentData)pFileDeploymentData, oldVersion.getURI().getVersionlessURI().toString())) {
                    ((FileDeploymentData)pFileDeploymentData).addNewFileByURI(fileURI, forwardSourceDevelopmentline.getID(), 
                                                                              forwardSourceDevelopmentline.getID());
                  }
                  else if (pFileDeploymentData instanceof DeploymentMetaDataImpl) {
                    ((DeploymentMetaDataImpl)pFileDeploymentData).addAffectedAsset(getVirtualFileSystemPath(), ContainerType.FILE_SYSTEM, itemDesc.getItemDescriptorName(), getFilePath(forwardSourceDevelopmentline, getURI()), DeploymentOperationType.ADD);
                  }
                
                }
                
              } 
              else {
                // No rename since the from snapshot: a plain in-place update with both line ids.
                if (mLogger.isLoggingDebug()) {
                  mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='UPDATE' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
                }
                if(pFileDeploymentData instanceof FileDeploymentData) {
                  ((FileDeploymentData)pFileDeploymentData).addFileForUpdateByURI(fileURI, forwardSourceDevelopmentline.getID(), reverseSourceDevelopmentline.getID());
                }
                else if (pFileDeploymentData instanceof DeploymentMetaDataImpl) {
                  ((DeploymentMetaDataImpl)pFileDeploymentData).addAffectedAsset(getVirtualFileSystemPath(), ContainerType.FILE_SYSTEM, itemDesc.getItemDescriptorName(), getFilePath(forwardSourceDevelopmentline, getURI()), DeploymentOperationType.UPDATE);
                }
              }
            }
          } 
          else if (forwardDeploymentOperation == Operation.DELETE) {
            // In the metadata branch below, the deleted file's path is taken from the reverse
            // line. This is the same line isFileFolder uses for deletes.
            if (mLogger.isLoggingDebug()) {
              mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='DELETE' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
            }

            // If file is not already included to the file set to be deleted add it.
            if(pFileDeploymentData instanceof FileDeploymentData
               && !hasDeleteOperation((FileDeploymentData)pFileDeploymentData, fileURI)) {
              ((FileDeploymentData)pFileDeploymentData).addFileForDeleteByURI(fileURI, forwardSourceDevelopmentline.getID(), 
                                                                              reverseSourceDevelopmentline.getID());
            }
            else if (pFileDeploymentData instanceof DeploymentMetaDataImpl) {
              ((DeploymentMetaDataImpl)pFileDeploymentData).addAffectedAsset(getVirtualFileSystemPath(), ContainerType.FILE_SYSTEM, itemDesc.getItemDescriptorName(), getFilePath(reverseSourceDevelopmentline, getURI()), DeploymentOperationType.DELETE);
            }
          } 
          else if (forwardDeploymentOperation == Operation.NOOP) {
            // NOOP is only logged; nothing is recorded in either kind of deployment data.
            if (mLogger.isLoggingDebug()) {
              mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='NOOP' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
            }
          }
          else {
            // File operations must be one of the four handled above; anything else fails hard
            // here. The repository branch instead ignores unknown operations.
            throw new java.lang.AssertionError("Unknown op: " + forwardDeploymentOperation);
          }
        } 
        else {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("NOT Adding Deployment Operation: URI='" + fileURI + "'"
                + " Forward Operation='" + forwardDeploymentOperation.toString().toUpperCase() + "' Forward Line='" + forwardSourceDevelopmentline + "'"
                + " Reverse Line='" + reverseSourceDevelopmentline + "'. Folder " + forwardDeploymentOperation.getIndicator());
          }
        }
        
      } catch (VersionException e) {
        throw new DeploymentException(e); 
      } 
      catch (RepositoryException e) {
        throw new DeploymentException(e); 
      }
      
    } 
    else {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("NOT Adding Deployment Operation: URI='" + getURI() + "' Forward Operation='ADD' Forward Line='" + getForwardDeploymentOperation() + "' Reverse Line='" + getReverseSourceDevelopmentline() + "'. File asset marked as non-deployable.");
      }
    }
  }

  /**
   * Resolves the asset's path as it exists in the given line; the lookup throws if the asset has
   * no version there.
   */
  private String getFilePath(DevelopmentLine forwardSourceDevelopmentline, VersionManagerURI pVersionManagerURI) throws VersionException {
    return getVersionManager().getAsset(pVersionManagerURI).getVersion(forwardSourceDevelopmentline).getVirtualFile().getPath();
  }

  /**
   * Returns the version's path as re-resolved through the deployment data's source file system,
   * using that file system's separator.
   */
  private String getFilePath(FileDeploymentData pFileDeploymentData, AssetVersion pAssetVersion) throws VersionException {
    VirtualFileSystem sourceFileSystem = pFileDeploymentData.getSourceFileSystem();
    VirtualPath virtualPath = new VirtualPath(pAssetVersion.getVirtualFile().
                                              getPath(),sourceFileSystem.separator());
    VirtualFile filePath = pFileDeploymentData.getSourceFileSystem().getFile(virtualPath);
    return filePath.getPath();
  }



  
   /**
    * Returns true if what we are handling is an asset that represents a folder
    *         and if the forward operation related to
    *         that folder is to add or delete that folder. Otherwise returns false.
    * @return Returns true if an add or delete to be processed on a folder
    * @see #isFileFolder
    */
    private boolean isFolderAddOrDelete(VersionManager pVersionManager) throws RepositoryException, VersionException{

    // Only ADD and DELETE are checked for folders. UPDATE and NOOP return false without any
    // version lookup.
    if (getForwardDeploymentOperation() == Operation.ADD
        || getForwardDeploymentOperation() == Operation.DELETE) {
      return isFileFolder(pVersionManager);
    } 
    else {
      // Folders only apply to ADDs and DELETEs.
      return false;
    }
  }





	/**
	 * Returns if file asset represents a folder.
	 * 
	 * @return  Returns true if this asset is to be treated as folder.
	 */
	boolean isFileFolder(VersionManager pVersionManager) throws VersionException {

		// For this URI type the URI answers the folder question itself. Other types look up the
		// asset version and ask its virtual file.
		if (getURI().getType() == -5) {
			return getURI().isFileFolder(pVersionManager);
		} 
		else {
			// For deletes the folder is looked up in the reverse line, as it
			// is no longer present in the forward source line.
			AssetVersion destAssetVersion = getVersionManager().getAssetVersion(getURI(), 
					                                                                getForwardDeploymentOperation() == Operation.DELETE ? getReverseSourceDevelopmentline().getURI() : getForwardSourceDevelopmentline().getURI());
			// Returns whether the version's file is a directory.
			VirtualFile virtualFile = destAssetVersion.getVirtualFile();      
      if (virtualFile.isDirectory()) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
	 * Returns true if this asset is marked as deployable
	 * in VM configuration. Otherwise it will return false.
	 * 
	 * @return true if the asset type is deployable
	 * @throws DeploymentException 
	 */
	boolean isDeployable()  throws DeploymentException {

		// Delay the process until its needed first time.
		if (mAssetTypeDeployable == null) { 

			// A null repository fails the instanceof check below and so counts as deployable.
			Repository sourceRepository  = getSourceRepository();
			
			// If we are here is because we have a repository. Plz unwrap if secured.
			sourceRepository = Utils.unwrapSecuredRepository(sourceRepository);

			RepositoryItemDescriptor itemDesc;
       
      // Unwrapped so the name compared below is the underlying descriptor's. On failure the cache
      // stays null and the next call retries.
      try {
        itemDesc = getURI().getRepositoryItemDescriptor(getVersionManager());
        itemDesc = VersionUtils.unwrapSecuredItemDescriptor(itemDesc);
      } 
			catch (RepositoryException e) {
			  throw new DeploymentException(e);
			} 

			// Check the asset type made available for deployment in the repository configuration.
			if (sourceRepository instanceof RepositoryVersionContainer) {
			  // Only a version container can exclude types. A type is deployable unless its
			  // descriptor name is missing from this list.
			  List deployable = ((RepositoryVersionContainer) sourceRepository).getDeployableTypeNames();
			  if (!deployable.contains(itemDesc.getItemDescriptorName())) {
			    mAssetTypeDeployable = new Boolean(Boolean.FALSE.booleanValue());
				}
			} 

			// Types not excluded by the repository configuration are deployable
			if (mAssetTypeDeployable == null) {
			  mAssetTypeDeployable = new Boolean(Boolean.TRUE.booleanValue());
			}

		} //if not yet resolved

		// Resolved once per instance. Later configuration changes are not seen by this object.
		return mAssetTypeDeployable.booleanValue();

	}

	/**
	 * Returns asset's source Repository found according to asset's URI. If the
	 * configuration (VirtualFileSystem, Repository, etc) has
	 * changed or been deleted there may be the case a NULL repository is returned.
	 * 
	 * @return  asset's source Repository. MAY be null(from unresolvable configuration).
	 */
	Repository getSourceRepository() {
		// No need to resolve again, is resolved already in URI.
		Repository sourceRepository = getURI().getRepository(getVersionManager());      
		return sourceRepository;
	}

	/**
	 * Returns asset's source repository absolute path. If source repository
	 * has changed or been deleted there may be a case a NULL repository is returned.
	 * 
	 * @return asset's source repository absolute path.
	 */
	String getSourceRepositoryPath() {

		Repository sourceRepository = getSourceRepository(); 

		// Unwrapped so the returned path names the underlying repository rather than its secured
		// wrapper.
		if (sourceRepository instanceof GenericSecuredRepository) {
			sourceRepository = Utils.unwrapSecuredRepository(sourceRepository);
		}

		String path = null;

		// Nucleus services report their absolute component name; other repositories fall back to
		// toString().
		if (sourceRepository instanceof GenericService) {
			path = ((GenericService) sourceRepository).getAbsoluteName();
		} 
		else {
			path = sourceRepository.toString();
		}

		return path;
	}

	/**
	 * Returns asset's source file system
	 * 
	 * @return asset's source file system
	 */
	VirtualFileSystem getVirtualFileSystem() {    
		VirtualFileSystem source = getURI().getVirtualFileSystem(getVersionManager());
		return source;
	}

	/**
	 * Returns asset's source file system absolute path.
	 * 
	 * @return Returns asset's source file system path.
	 */
	String getVirtualFileSystemPath() {

		VirtualFileSystem fileSystem = getVirtualFileSystem(); 

		String path = null;

		// Nucleus services report their absolute component name; other file systems fall back to
		// toString().
		if (fileSystem instanceof GenericService) {
			path = ((GenericService) fileSystem).getAbsoluteName();
		} 
		else {
			path = fileSystem.toString();
		}

		return path;
	}

	/**
	 * Same as above, but for another asset's URI. Directory moves use it for files other than this
	 * asset.
	 */
	String getVirtualFileSystemPath(VersionManagerURI pURI) {
		VirtualFileSystem fileSystem = pURI.getVirtualFileSystem(getVersionManager());
		String path = null;

		if (fileSystem instanceof GenericService) {
			path = ((GenericService) fileSystem).getAbsoluteName();
		} 
		else {
			path = fileSystem.toString();
		} 
		return path;
	}
	
    /**
     * Replays a folder move or rename as one DELETE per file under the old folder, resolved in the
     * from snapshot, and one ADD per file at the same relative place under the new folder,
     * resolved in the forward line. Sub-folders produce no operations of their own.
     */
    protected void addDirectoryMoveOperation(AssetVersion pSourceVersion, 
                                             AssetVersion pDestVersion,
                                             Object pFileDeployData)
      throws VersionException, RepositoryException 
    {
      DevelopmentLine fromLine = getFromSnapshot();
      DevelopmentLine toLine = getForwardSourceDevelopmentline();
      VirtualFileSystem sourceFileSystem = getVirtualFileSystem();

      RepositoryVirtualFile oldDir;
      try {
        // The lookup resolves against whatever line is pushed on the WorkingContext. The pop sits
        // in finally so the stack is restored even when getFile throws. Otherwise later lookups
        // would run against the wrong line.
        WorkingContext.pushDevelopmentLine(fromLine);
        oldDir = (RepositoryVirtualFile)sourceFileSystem.getFile(new VirtualPath(pSourceVersion.getVirtualFile().
                                                                              getPath(),sourceFileSystem.separator()));
      } finally {
        WorkingContext.popDevelopmentLine();
      }
        
      RepositoryVirtualFile newDir;
      try {
        // Same pattern as above, but the new folder is resolved in the forward line.
        WorkingContext.pushDevelopmentLine(toLine);
        newDir = (RepositoryVirtualFile)sourceFileSystem.getFile(new VirtualPath(pDestVersion.getVirtualFile().
                                                                              getPath(),sourceFileSystem.separator()));
      } finally {
        WorkingContext.popDevelopmentLine();
      }

 
      if ( mLogger.isLoggingDebug() ) {
        mLogger.logDebug( "Processing folder move or rename for file system '"
                                         + (sourceFileSystem instanceof GenericService ?
                                              ((GenericService) sourceFileSystem).getAbsoluteName() : sourceFileSystem)
                                         + "'. Source folder: '"
                                         + oldDir.getVirtualPath()
                                         + "' Destination Folder: '"
                                         + newDir.getVirtualPath()+ "'");
      }
        
      if ( mLogger.isLoggingDebug() ) {
        mLogger.logDebug( "From Snapshot'" + getFromSnapshot().getName() + "' To Line '" + getForwardSourceDevelopmentline().getName() + "'");
      }
      VirtualPath oldPath = oldDir.getVirtualPath();
      // Both the folder path and each child path are rebuilt with the same repository file system
      // separator so getPathRelativeTo compares like with like.
      oldPath = new VirtualPath(oldPath.toString(), 
                                ((RepositoryVirtualFileSystem)oldDir.getFileSystem()).separator());
      // Every entry under the old folder as it stood in the from snapshot. Each file entry is
      // mapped to the new folder through its path relative to the old one.
      Enumeration e = atg.deployment.common.Utils.find(oldDir, fromLine);
      while (e.hasMoreElements()) {
        VirtualFile sourceChild = (VirtualFile)e.nextElement();
        // Only files are moved. Folders are implied by the files inside them.
        if (sourceChild.isDirectory())
          continue;
        VirtualPath sourceChildPath = sourceChild.getVirtualPath();
        sourceChildPath = new VirtualPath(sourceChildPath.toString(), 
                                              ((RepositoryVirtualFileSystem)oldDir.getFileSystem()).separator());
        // For example, old folder /a/b and child /a/b/c/d.txt give c/d.txt. Under a new folder /x
        // that becomes /x/c/d.txt.
        VirtualPath relativePath = sourceChildPath.getPathRelativeTo(oldPath);
        VirtualFile newChild;
        try {
          // The child must be looked up while the forward line is current, or it would resolve
          // against whatever line the caller had pushed.
          WorkingContext.pushDevelopmentLine(toLine);
          newChild = newDir.getChild(relativePath);
        } finally {
          WorkingContext.popDevelopmentLine();
        }
        

       String oldURIStr = null;
       String newURIStr = null;
      // only process movement for assets
       if (mLogger.isLoggingDebug()) {
         mLogger.logDebug("Source file : '" + sourceChild.getAbsolutePath() + "'");
       }
       
       VersionManager versionManager = getVersionManager();
       if (sourceChild instanceof RepositoryVirtualFile) {
         RepositoryVirtualFile repFile = (RepositoryVirtualFile)sourceChild;
         RepositoryItem repFileItem = repFile.getRepositoryItem();
         // Entries without a repository item are only logged and get no DELETE.
         if (repFileItem != null ) {
           String nucleusPath = ((GenericService) repFile.getRepositoryItem().getRepository()).getAbsoluteName();
           String repositoryName = versionManager.getRepositoryNameInVersionManager(nucleusPath);
           String itemDesc = repFile.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
           String itemId = repFile.getRepositoryItem().getRepositoryId();
           // Old and new URIs are built the same way from repository name, descriptor and id, so
           // the duplicate checks below compare URIs of one form.
           VersionManagerURI oldURI = VersionManagerURI.getRVFSURI(versionManager.getURI().
                                                                      getNameURIPart(),
                                                                      repositoryName,
                                                                      itemDesc,
                                                                      itemId,
                                                                      null);
           oldURIStr = oldURI.toString();
           if (mLogger.isLoggingDebug()) {
             mLogger.logDebug("Adding Deployment Operation: File='" + sourceChildPath
                              + "' Operation='DELETE' Foward Line='" + fromLine + "' Reverse Line='" + fromLine + "'");
           }
           // Both line ids are the from snapshot: the file is removed as it existed there. An
           // existing delete for the URI is not recorded again.
           if ( pFileDeployData instanceof FileDeploymentData 
                && !hasDeleteOperation((FileDeploymentData)pFileDeployData, oldURIStr)) {
             ((FileDeploymentData)pFileDeployData).addFileForDeleteByURI(oldURIStr, fromLine.getID(), fromLine.getID());
           } 
           else if (pFileDeployData instanceof DeploymentMetaDataImpl) {
             ((DeploymentMetaDataImpl)pFileDeployData).addAffectedAsset(getVirtualFileSystemPath(oldURI), ContainerType.FILE_SYSTEM, itemDesc, repFile.getPath(), DeploymentOperationType.DELETE);
           }
         } else {
           if (mLogger.isLoggingDebug()) {
             mLogger.logDebug("Old file : '" + sourceChild.getAbsolutePath() + "'does not exists");
           }
         }
       }
       
       if (mLogger.isLoggingDebug()) {
         mLogger.logDebug("New file : '" + newChild.getAbsolutePath() + "'");
       }
       
       if (newChild instanceof RepositoryVirtualFile) {
         RepositoryVirtualFile repFile = (RepositoryVirtualFile)newChild;
         RepositoryItem repFileItem = repFile.getRepositoryItem();
         if (repFileItem != null ) {
           String nucleusPath = ((GenericService) repFile.getRepositoryItem().getRepository()).getAbsoluteName();
           String repositoryName = versionManager.getRepositoryNameInVersionManager(nucleusPath);
           String itemDesc = repFile.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
           String itemId = repFile.getRepositoryItem().getRepositoryId();
           VersionManagerURI newURI = VersionManagerURI.getRVFSURI(versionManager.getURI().
                                                                      getNameURIPart(),
                                                                      repositoryName,
                                                                      itemDesc,
                                                                      itemId,
                                                                      null);
           newURIStr = newURI.toString();
           if (mLogger.isLoggingDebug()) {
             mLogger.logDebug("Adding Deployment Operation: File='"
               + newChild.getVirtualPath()
               + "' Operation='ADD' Forward Line='" + toLine + "' Reverse Line='" + toLine + "'");
           }
           // Both line ids are the forward line. An existing add for the URI is not recorded
           // again.
           if ( pFileDeployData instanceof FileDeploymentData
                && !hasAddOperation((FileDeploymentData)pFileDeployData, newURIStr)) {
             ((FileDeploymentData)pFileDeployData).addNewFileByURI(newURIStr, 
                                                                   toLine.getID(), 
                                                                   toLine.getID());
           }
           else if (pFileDeployData instanceof DeploymentMetaDataImpl) {
             ((DeploymentMetaDataImpl)pFileDeployData).addAffectedAsset(getVirtualFileSystemPath(newURI), ContainerType.FILE_SYSTEM, itemDesc, repFile.getPath(), DeploymentOperationType.ADD);
           }
         } else {
           if (mLogger.isLoggingDebug()) {
             mLogger.logDebug("New file : '" + newChild.getAbsolutePath() + "'does not exists");
           }
         }
       }
     }
  }
    
  /**
   * True if any operation code recorded for the URI is 0. A null array means nothing is recorded
   * and gives false.
   */
  private boolean hasAddOperation(FileDeploymentData pFileDeployData, String pURI) throws RepositoryException {
    Integer[] op = pFileDeployData.operationForItemByURI(pURI);
    boolean isAdded = false;
    if (op != null) {
       for(int i=0;i<op.length;i++){
         if((op[i]).intValue() == 0) {
           isAdded = true;
         }
       }
   }
    return isAdded;
  }

  /**
   * Returns true if already exists a delete opereation for a given uri
   * 
   * @param pFileDeployData
   * @param oldURI
   * @return true If already exitsts a delete operation for a given URI
   * @throws RepositoryException
   */
  private boolean hasDeleteOperation(FileDeploymentData pFileDeployData, String oldURI) throws RepositoryException {
    // True if any operation code recorded for the URI is 2. A null array gives false.
    Integer[] op = pFileDeployData.operationForItemByURI(oldURI);
    boolean isDelete = false;
    if (op != null) {
       for(int i=0;i<op.length;i++){
         if((op[i]).intValue() == 2) {
           isDelete = true;
         }
       }
   }
    return isDelete;
  }

  /**
	 * Retruns VM to which this operation is being added.
	 * 
	 * @return VM to which this operation is being added. NEVER NULL.
	 */
	VersionManager getVersionManager() {
		return mVersionManager;
	}

	/**
	 * Based on asset URI
	 */
  @Override
	public int hashCode() {
		// Equality and hash use only the URI. Two operations on the same asset with different
		// operations, lines or snapshots are equal, so a set keeps just one per asset.
		return mURI.hashCode();
	}

  @Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		TargetDeploymentOperation other = (TargetDeploymentOperation) obj;

		// The constructor rejects a null URI, so this branch only matters for subclasses or
		// reflection.
		if (mURI == null) {
			if (other.mURI != null) {
				return false;
			}
		} 
		else if (!mURI.equals(other.mURI)) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * Outputs as "URI='<uri>', Forward line='<line_id>', Reverse line='<line_id>', Forward Operation='<operation>'"
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints line ids rather than line names.
		return "URI='" + getURI() + "', " 
		+ "Forward line='" + getForwardSourceDevelopmentline().getID() + "', " 
		+ "Reverse line='" + getReverseSourceDevelopmentline().getID() + "', " 
		+ "Forward Operation='" + getForwardDeploymentOperation() + "'" ;
	}
}
