/*
 * Serves incoming remote calls for a PublishingBackgroundingService. dispatch first turns the
 * caller's request into an operation index, either by looking up a per-method hash or by checking
 * the interface hash. Each case then reads the one argument from the call's input stream and
 * releases that stream. It calls the matching method on the server and writes the return value to
 * the result stream. The case numbers 0 to 4 follow the order of the operations array.
 */
package atg.epub;

public final class PublishingBackgroundingService_Skel
  implements java.rmi.server.Skeleton
{
  /**
   * Each entry's index is the opnum handled by the switch case of the same number, so reordering
   * this array requires renumbering those cases.
   */
  private static final java.rmi.server.Operation[] operations = {
    new java.rmi.server.Operation("atg.epub.BackgroundableTask getLocalTask(java.lang.String)"),
    new java.rmi.server.Operation("atg.epub.BackgroundableTask getTaskByName(java.lang.String)"),
    new java.rmi.server.Operation("java.lang.Boolean removeLocalTask(java.lang.String)"),
    new java.rmi.server.Operation("boolean removeTask(java.lang.String)"),
    new java.rmi.server.Operation("void submitTask(atg.epub.BackgroundableTask)")
  };
  
  private static final long interfaceHash = -2320774202749804518L;
  
  public java.rmi.server.Operation[] getOperations() {
    // A clone is returned so callers cannot change the shared static array.
    return (java.rmi.server.Operation[]) operations.clone();
  }
  
  public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
      throws java.lang.Exception {
    // A negative opnum means the caller named the method by its own hash; each known hash selects
    // one index, and any other hash is rejected before the server is touched.
    if (opnum < 0) {
      if (hash == 8996818012067305469L) {
        opnum = 0;
      } else if (hash == -4084182598448736932L) {
        opnum = 1;
      } else if (hash == 3795389819777393728L) {
        opnum = 2;
      } else if (hash == 1271313268949352591L) {
        opnum = 3;
      } else if (hash == -1622642693525976836L) {
        opnum = 4;
      } else {
        throw new java.rmi.UnmarshalException("invalid method hash");
      }
    } else {
      // A non-negative opnum is trusted only when the caller's interface hash matches; an
      // out-of-range opnum that passes still ends at the default case.
      if (hash != interfaceHash)
        throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
      
    }
    
    // obj must be a PublishingBackgroundingService, otherwise this cast throws ClassCastException
    // before any argument is read.
    PublishingBackgroundingService server = (PublishingBackgroundingService) obj;
    switch (opnum) {
    case 0: // getLocalTask(String)
      {
        // Get TaskName from an input stream.
        String taskName;
        try {
          java.io.ObjectInput in = theCall.getInputStream();
          taskName = (String) in.readObject();
        }
        catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        finally {
          // Releasing in finally frees the input stream even when unmarshalling fails, and always
          // before the server method runs.
          theCall.releaseInputStream();
        }
        // Exceptions thrown by the server method are not caught here; they leave dispatch, which
        // declares Exception.
        BackgroundableTask $result = server.getLocalTask(taskName);
        try {
          // Passing true asks for a normal-return stream; a null result is written as a null
          // object.
          java.io.ObjectOutput out = theCall.getResultStream(true);
          out.writeObject($result);
        }
        catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
    case 1: // getTaskByName(String)
      {
        // Get TaskName from an input stream.
        String taskName;
        try {
          java.io.ObjectInput in = theCall.getInputStream();
          taskName = (String) in.readObject();
        }
        catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        finally {
          theCall.releaseInputStream();
        }
        // Unlike getLocalTask, this may make further remote lookups on other servers before
        // returning.
        BackgroundableTask $result = server.getTaskByName(taskName);
        try {
          java.io.ObjectOutput out = theCall.getResultStream(true);
          out.writeObject($result);
        }
        catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
    case 2: // removeLocalTask(String)
      {
        // Get TaskName from an input stream.
        String taskName;
        try {
          java.io.ObjectInput in = theCall.getInputStream();
          taskName = (String) in.readObject();
        }
        catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        finally {
          theCall.releaseInputStream();
        }
        Boolean $result = server.removeLocalTask(taskName);
        try {
          java.io.ObjectOutput out = theCall.getResultStream(true);
          // The result is written as a Boolean object to match the declared Boolean return, unlike
          // removeTask below.
          out.writeObject($result);
        }
        catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
    case 3: // removeTask(String)
      {
        // Get TaskName from an input stream.
        String taskName;
        try {
          java.io.ObjectInput in = theCall.getInputStream();
          taskName = (String) in.readObject();
        }
        catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        finally {
          theCall.releaseInputStream();
        }
        boolean $result = server.removeTask(taskName);
        try {
          java.io.ObjectOutput out = theCall.getResultStream(true);
          // removeTask returns a primitive, so it is written with writeBoolean rather than
          // writeObject.
          out.writeBoolean($result);
        }
        catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
    case 4: // submitTask(BackgroundableTask)
      {
        // Get Task from an input stream.
        BackgroundableTask task;
        try {
          java.io.ObjectInput in = theCall.getInputStream();
          // The task arrives as a deserialized copy, and that copy is what submitTask stores and
          // schedules.
          task = (BackgroundableTask) in.readObject();
        }
        catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        }
        finally {
          theCall.releaseInputStream();
        }
        server.submitTask(task);
        try {
          // There is no value to write for a void method, but the result stream is still opened to
          // signal a normal return.
          theCall.getResultStream(true);
        }
        catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
    default:
      // Reached only by a non-negative opnum above 4 that carried the matching interface hash.
      throw new java.rmi.UnmarshalException("invalid method number");
    }
  }
  
}
