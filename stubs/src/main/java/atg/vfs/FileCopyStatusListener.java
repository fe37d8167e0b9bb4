// Stand-in for the host platform's FileCopyStatusListener: told of each file a copy writes; false stops it.
package atg.vfs;

public interface FileCopyStatusListener {
  void copyingFile(VirtualFile pSource);

  boolean transferred(long pNumWritten, long pNumTotal);
}
