/*
 * Routes incoming RMI calls on a FileSynchronizationServer to its synchronizeFile method. It picks
 * the operation from the method hash or from the operation number, reads the four arguments, calls
 * the server and writes the int result back. Argument read errors become UnmarshalException and
 * result write errors become MarshalException.
 */
package atg.epub.file.synchronization;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class FileSynchronizationServer_Skel implements Skeleton
{
  private static final Operation[] operations = 
  {
    new Operation("int synchronizeFile(java.lang.String, int, java.lang.String, long)")
  };
  
  private static final long interfaceHash = 2158109609026189642L;
  
  public void dispatch (Remote obj, RemoteCall theCall, int opnum, long hash)throws Exception
  {
    int operation;
    
    // A negative operation number means the method is identified by its hash
    if (opnum < 0) {
      // Only one method hash is accepted, so operation is always 0 on this path.
      if (hash == -6650927129290954804L)
        operation = 0;
      else
        throw new UnmarshalException("invalid method hash");
    } else {
      // The interface hash must match before opnum is trusted; an unknown opnum then falls to
      // default.
      if (hash != interfaceHash)
        throw new SkeletonMismatchException("interface hash mismatch");
      operation = opnum;
    }
    
    FileSynchronizationServer server = (FileSynchronizationServer)obj;
    switch (operation) {
      // synchronizeFile
      case 0:
      {
        String host;
        int port;
        String filePath;
        long storedChecksum;
        try {
          ObjectInput in = theCall.getInputStream();
          // Arguments are read in the order the caller wrote them: host, port, path, checksum.
          host = (String) in.readObject();
          port = in.readInt();
          filePath = (String) in.readObject();
          storedChecksum = in.readLong();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          // Released even when reading fails, before the server call runs.
          theCall.releaseInputStream();
        }

        int result = server.synchronizeFile(host, port, filePath, storedChecksum);
        try {
          theCall.getResultStream(true).writeInt(result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      
      default:
        throw new UnmarshalException("invalid method number");
    }
  }
  
  public Operation[] getOperations() {
    // Returns a copy so callers cannot alter the shared array.
    return (Operation[]) operations.clone();
  }
}
