// Stand-in for the host platform's ContentRepositoryVFSService: the configurable repository file system component.
package atg.vfs.repository;

public class ContentRepositoryVFSService extends RepositoryVirtualFileSystem {
}
