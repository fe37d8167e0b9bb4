package atg.epub.file;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredMutableRepositoryItem;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.CurrentVersionContentItem;
import atg.adapter.version.RepositoryVersionItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.SecuredRepositoryItem;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdSpace;
import atg.servlet.pagecompile.PageProcessor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds file system folder paths and file names for file assets from repository ids, id space
 * prefixes and suffixes, and version numbers.
 */
public class FileAssetUtils {
	
	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/FileAssetUtils.java#3 $$Change: 1174377 $";

  public static final char VERSION_SEPARATOR = '#';
	public static final char NAME_ID_SEPARATOR = '.';
	/**
	 * Consecutive versions of one asset are grouped into folders of this many versions each.
	 */
	private static final int VERSIONS_PER_FOLDER = 30;

	/**
	 * Caches keyed by repository and by id space names array, filled lazily by
	 * getFileAssetFolderPath.
	 */
	private static Map mGeneratorMap = Collections.synchronizedMap(new HashMap(3));
  private static Map mIdSpaceNamesMap = Collections.synchronizedMap(new HashMap(3));

	/**
	 * Returns the file system safe repository id for the given RepositoryItem. This method
   * strips off the version number from the repository id.
	 * @param pItem the RepositoryItem for which a file system safe Id should be returned
	 * @return the file system safe repository id
	 */
	public static String getNonVersionedRepositoryId(RepositoryItem pItem){
    	// For a GSA item the last id value is the version, so only the earlier values are joined
    	// with '.'. Example: values {"a", "b", "3"} give "a.b". A single-value id gives an empty
    	// string.
    	if (pItem instanceof GSAItem) {
    		// If it's a GSA Item, join all id parts except the last one (the version)
    		Object[] vals = ((GSAItem)pItem).getRawRepositoryId().getValues();
			StringBuffer buf = new StringBuffer();
			for (int i=0; i<vals.length -1; i++) {
				buf.append(vals[i]);
				// The '.' goes only between kept parts, never after the last one.
				if (i+1 < vals.length -1) {
					buf.append('.');
				}
			}
			return PageProcessor.toJavaName(buf.toString());	    		
    	}
		return PageProcessor.toJavaName(pItem.getRepositoryId());	    		
	}

	/**
	 * Returns a file system safe file name based on the given string.
	 * @param pString the string to be used as the name
	 * @return a file system safe file name.
	 */
	public static String getValidOSFileName(String pString){

	// TODO: this method assumes that the file path separator is '/', which is not true, on Windows
	// for example it's the backslash. Need to figure out a way to actually find the correct separator

    	return getValidOSFileName(pString, '/');
	}
	
	/**
	 * Returns a file system safe file name based on the given string. Also this
	 * method takes the given path separator into account, and keeps the path unchanged
	 * while cleaning up the file name.
	 * @param pString the string to be used as the name
	 * @param pSeparator the path separator
	 * @return a file system safe file name.
	 */
	public static String getValidOSFileName(String pString, char pSeparator){

    	// Only the part after the last separator is cleaned. The directory part, including its
    	// trailing separator, is kept unchanged. Example: "docs/my file" becomes "docs/" plus the
    	// cleaned "my file".
    	int index = pString.lastIndexOf(pSeparator);
    	if (index == -1) {
    		return PageProcessor.toJavaName(pString);
    	}
    	
    	String dir = pString.substring(0, index + 1);
    	String name = pString.substring(index + 1);
    	return dir + PageProcessor.toJavaName(name);
	}

	/**
	 * Gets the version number of the given item.
	 * @param pItem RepositoryItem from which the version number should be returned
	 * @return the version number for this item
	 */
	public static String getVersionNumber(RepositoryItem pItem){
    	// The version is the text after the last ':' of the version id. An id with no ':' is
    	// returned whole.
    	if (pItem instanceof CurrentVersionContentItem) {
			String versionId = ((CurrentVersionContentItem)pItem).getVersionId();
			return versionId.substring(versionId.lastIndexOf(':') + 1, versionId.length());
		} else if (pItem instanceof RepositoryVersionItem) {
		    try {
                return ((RepositoryVersionItem)pItem).getVersion().toString();
            } catch (RepositoryException e) {
                // Wrapped unchecked so that callers need not declare RepositoryException.
                throw new RuntimeException(e);
            }
        } else {
			// Any other item must be a GSAItem whose last id value is the version. Other types
			// throw ClassCastException.
			Object[] idValues = ((GSAItem)pItem).getRawRepositoryId().getValues();
			return idValues[idValues.length - 1].toString();
		}
	}

  	/**
  	 * Builds separator, id space prefix, id without its last three characters, separator, version
  	 * folder number, separator. The version must parse as an int.
  	 */
  	public static String getFileAssetFolderPath(RepositoryItem pItem){
  		StringBuffer buf = new StringBuffer();
  		String[] idSpaceNames = null;
  		String prefix = null;
  		String suffix = null;
  		String id = null;
  		// get id spaces if they are defined
  		try {
  			if (pItem instanceof SecuredRepositoryItem) {
  				// Secured items are unwrapped to the underlying GSA item descriptor, which carries
  				// the id space names.
  				GSAItemDescriptor desc = (GSAItemDescriptor)((GenericSecuredMutableRepositoryItem)pItem).getOriginalItemDescriptor();
  				idSpaceNames = desc.getIdSpaceNames();
  			} else {
  				idSpaceNames = ((GSAItemDescriptor)pItem.getItemDescriptor()).getIdSpaceNames();
  			}
  		} catch (RepositoryException e) {
			throw new RuntimeException(e);  				
  		}
		if (idSpaceNames != null) {
			// TODO do we need to synchronize this? if we drop it, it MUST NOT prevent updating the space with another generator!!
			IdGenerator gen = (IdGenerator)mGeneratorMap.get(pItem.getRepository());
			if (gen == null) {
				// Looked up again inside the lock so that only one thread creates and stores the
				// generator for a repository.
				synchronized (mGeneratorMap) {
					gen = (IdGenerator)mGeneratorMap.get(pItem.getRepository());
					if (gen == null) {
						if (pItem instanceof SecuredRepositoryItem) {
			    			GSARepository rep = (GSARepository)((GenericSecuredRepository)pItem.getRepository()).getRepository();
							gen = rep.getIdGenerator();			    			
						} else {
							gen = ((GSARepository)pItem.getRepository()).getIdGenerator();
						}
						mGeneratorMap.put(pItem.getRepository(), gen);
					}						
				}
			}	  			
			// The key is the array itself, and arrays compare by identity, so only the same array
			// instance hits the cache.
			IdSpace space = (IdSpace)mIdSpaceNamesMap.get(idSpaceNames);
			if (space == null) {
				synchronized (mIdSpaceNamesMap) {
					space = (IdSpace)mIdSpaceNamesMap.get(idSpaceNames);
					if (space == null) {
						// TODO get item descriptor name instead and forget about the explicit '.'
						if (idSpaceNames[0].indexOf('.') == -1) {
							space = gen.getIdSpace(idSpaceNames[0]);
						} else {
							space = gen.getIdSpace(idSpaceNames[0].substring(0,idSpaceNames[0].indexOf('.')));
						}
						mIdSpaceNamesMap.put(idSpaceNames, space);
					}						
				}
			}						
				prefix = space.getPrefix();
				suffix = space.getSuffix();

		}
		//TODO need to add code which deals with default IdSpaces!!!
		if (pItem instanceof GSAItem) {
			GSAId gsaid = ((GSAItem)pItem).getRawRepositoryId();
			Object[] idvalues = gsaid.getValues();
			// Only the first id value is used, which excludes the trailing version value.
			id = idvalues[0].toString();
		} else {
			id = pItem.getRepositoryId();
		} 
		// Strip off prefix
		if (prefix != null && prefix.length()>0 && id.startsWith(prefix)) {
			id = id.substring(prefix.length());
		}
		
		// Strip off suffix
		if (suffix!=null && suffix.length()>0 && id.endsWith(suffix)){
			id = id.substring(0,id.length()-suffix.length());
		}
		// now construct the folder path...
		buf.append(File.separator);
		// Construct id path - add prefix
		if (prefix != null && prefix.length() !=0) {
			buf.append(prefix);
		}
		
		// TODO what's the right folder depth?
		// this determines how many folders deep the id path goes
		// cut off the last 3 chars, so each id folder holds
		// up to 1000 asset ids
		if (id.length() >= 4) {
			buf.append(id.substring(0,id.length()-3));
		}
		
		// append separator, then the version folder number and '/'
		buf.append(File.separator);
		
		String vers = getVersionNumber(pItem);
		// Example: versions 1 to 30 go to folder 0 and version 31 to folder 1. A non-numeric
		// version throws NumberFormatException.
		int folderNumber = (Integer.parseInt(vers) -1) / VERSIONS_PER_FOLDER;
		buf.append(Integer.toString(folderNumber));
		buf.append(File.separator);
		return buf.toString();
  	}
  	
  	public static String getRepositoryName(RepositoryItem pItem) {
		Repository repository = pItem.getRepository();
		// for gsas, try to use the exposed repository, if not null
		// otherwise use the real one
		if (repository instanceof GSARepository) {
		    GSARepository gsa = (GSARepository)repository;
		    if (gsa.getExposedRepository() != null) {
		        repository = gsa.getExposedRepository();
		    }
		    
		}
        String repositoryName = repository.getRepositoryName();
        return repositoryName;
  	}

	/**
	 * Creates the full file path for this item.
	 * @return the full file path for this item
	 */
  	public static String generateFileAssetFilePath(RepositoryItem pItem) {
        return generateFileAssetFilePath(getRepositoryName(pItem), pItem, null);
  	}

    /**
	 * Creates the full file path for this item.
	 * @param pRepositoryName the name of the repository by which the item is managed
	 * @param pItem the repository item
     * @param pVersion the asset item version. If null, the item's version number is used.
     *        Passing specific versions is used to store numbered file archives
     * @return the full file path for this item
	 */
  	public static String generateFileAssetFilePath(String pRepositoryName, 
  	                                               RepositoryItem pItem,
  	                                               String pVersion) {
	    // pVersion only affects the file name. The folder is always chosen from the item's own
	    // version number.
	    return File.separator + pRepositoryName + getFileAssetFolderPath(pItem) +
	           generateFileAssetFileName(pItem, null, pVersion);
  	}	

  	/**
  	 * Generates a new managed file asset file name from the passed item
  	 * @param pItem item for which the file name should be generated
  	 * @return the file name for the managed file asset representation for this item
  	 */
  	public static String generateFileAssetFileName(RepositoryItem pItem) {
  		return generateFileAssetFileName(pItem, null, null);
  	}

  	/**
  	 * Generates a new managed file asset file name from the passed item
  	 * @param pItem item for which the file name should be generated
     * @param pFileName the file name. If null, the asset display name is used, cleaned
     *        from characters that are not file system safe.  	 
  	 * @return the file name for the managed file asset representation for this item
  	 */
  	public static String generateFileAssetFileName(RepositoryItem pItem, String pFileName) {
  	    return generateFileAssetFileName(pItem, pFileName, null);
  	}
  	
  	/**
  	 * Generates a new managed file asset file name from the passed item
  	 * @param pItem item for which the file name should be generated
     * @param pFileName the file name. If null, the asset display name is used, cleaned
     *        from characters that are not file system safe.
     * @param pVersion the asset item version. If null, the item's version number is used.
     *        Passing specific versions is used to store numbered file archives
  	 * @return the file name for the managed file asset representation for this item
  	 */
  	public static String generateFileAssetFileName(RepositoryItem pItem, 
  	                                               String pFileName,
  	                                               String pVersion) {
  		// Example: display name "report", id "1001" and version "5" give "report.1001#5".
  		return getValidOSFileName(pFileName == null ?  
  		                          pItem.getItemDisplayName() :
  		                          pFileName) +
  		       NAME_ID_SEPARATOR + getNonVersionedRepositoryId(pItem) + 
  		       VERSION_SEPARATOR + (pVersion == null ? getVersionNumber(pItem) : pVersion);
  	}
}
