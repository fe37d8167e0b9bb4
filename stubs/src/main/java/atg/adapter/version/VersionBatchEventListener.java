// Stand-in for the host platform's VersionBatchEventListener: told about batch operations (merge, purge, branch deletion)
// on a versioned item type.
package atg.adapter.version;

public interface VersionBatchEventListener extends java.util.EventListener {
  void actionPerformed(VersionBatchEvent pEvent);
}
