/*
 * Serves as the server side of remote calls to a PublishingRegistryAgentImpl. Each incoming call
 * first resolves to one of the 28 entries in the operations table, either by a per-method hash or
 * by a numeric index checked against the interface hash. Its arguments are then read from the
 * call's input stream in signature order, and the stream is released. The matching agent method is
 * invoked and its return value is written to the result stream. The position of each signature in
 * operations and the numbering of the switch cases in dispatch must stay aligned, because both
 * resolution paths produce an index into that order.
 */
package atg.ui.pws.model;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeNode;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.ui.security.acl.ClientACLEditable;
import atg.ui.security.acl.PrincipalPersona;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the java.rmi.server.Skeleton contract of dispatch plus getOperations. It has no
 * instance fields: dispatch works only with locals and the static table, so one instance holds no
 * state between calls.
 */
public final class PublishingRegistryAgentImpl_Skel
  implements Skeleton
{
  /**
   * Position i is the signature that case i of dispatch handles; for example, index 0 is
   * addDirectory and index 27 is setOwner. A trailing "[]" after the parameter list marks an array
   * return type, as with getDescriptors returning Descriptor[]. Reordering entries would make
   * callers that send an index reach a different method than the one they named.
   */
  private static final Operation[] operations = { new Operation("boolean addDirectory(java.lang.String, java.lang.String)"), new Operation("boolean checkOutItem(java.lang.String, atg.service.registry.RegistryTreeObject)"), new Operation("boolean copyItem(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void flush(java.lang.String)"), new Operation("atg.ui.security.acl.ClientACLEditable getACLState(java.lang.String, java.lang.String)"), new Operation("java.lang.String getDefaultUpdateLayer(java.lang.String)"), new Operation("atg.service.registry.Descriptor getDescriptor(java.lang.String, java.lang.String)"), new Operation("atg.service.registry.Descriptor getDescriptors(java.lang.String, java.lang.String)[]"), new Operation("atg.service.registry.Descriptor getDirectoriesAndDescriptors(java.lang.String, java.lang.String)[]"), new Operation("atg.service.registry.RegistryTreeNode getDirectoryNodes(java.lang.String, java.lang.String)"), new Operation("java.lang.Object getItem(java.lang.String, java.lang.String, java.lang.Object, atg.service.registry.Translator)"), new Operation("atg.ui.security.acl.PrincipalPersona getOwner(java.lang.String, java.lang.String)"), new Operation("java.lang.String getPathPrefix(java.lang.String)"), new Operation("java.lang.String getRegistryName(java.lang.String)"), new Operation("atg.service.registry.RegistryTreeNode getTreeNodes(java.lang.String, java.lang.String, atg.service.registry.RegistryFilter)"), new Operation("atg.service.registry.RegistryTreeObject getTreeObject(java.lang.String, java.lang.String)"), new Operation("java.lang.String getUniquePathname(java.lang.String, java.lang.String, java.lang.String)"), new Operation("java.lang.String getVersionId()"), new Operation("boolean isRegistrySecured(java.lang.String)"), new Operation("boolean itemExists(java.lang.String, java.lang.String)"), new Operation("atg.service.registry.RegistryTreeObject listDirectories(java.lang.String, java.lang.String, boolean)[]"), new Operation("atg.service.registry.RegistryTreeObject listItems(java.lang.String, java.lang.String)[]"), new Operation("atg.service.registry.RegistryTreeObject listObjects(java.lang.String, java.lang.String, atg.service.registry.RegistryFilter, boolean)[]"), new Operation("boolean putItem(java.lang.String, java.lang.String, java.lang.Object, java.lang.Object, atg.service.registry.Translator)"), new Operation("boolean removeItem(java.lang.String, java.lang.String)"), new Operation("boolean renameItem(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void setACLState(java.lang.String, java.lang.String, atg.ui.security.acl.ClientACLEditable)"), new Operation("void setOwner(java.lang.String, java.lang.String, atg.ui.security.acl.PrincipalPersona)") };
  /**
   * This is the interface hash a caller must send when it identifies a method by non-negative
   * index; dispatch compares the incoming hash with this same literal value.
   */
  private static final long interfaceHash = 3695514073649007353L;

  /**
   * The remote parameter is the exported object, opnum is either an index into operations or
   * negative, and hash is either a method hash or the interface hash, depending on opnum. Anything
   * the agent method throws is not caught here and leaves dispatch unchanged. Only failures while
   * reading arguments or writing results are wrapped, in UnmarshalException or MarshalException
   * respectively.
   */
  public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
    throws Exception
  {
    // A negative operation number means the method is identified by its hash
    if (opnum < 0)
    {
      // Each fixed hash maps to exactly one index into operations; for example, a call carrying
      // 6988253473103284492L gets opnum 0 and runs addDirectory. After this chain, opnum is always
      // in 0..27.
      if (hash == 6988253473103284492L) opnum = 0;
      else if (hash == 2545478666369918776L) opnum = 1;
      else if (hash == 2007928304242340778L) opnum = 2;
      else if (hash == 7043467023885438207L) opnum = 3;
      else if (hash == 7943739347630058929L) opnum = 4;
      else if (hash == -4643719046017408800L) opnum = 5;
      else if (hash == 2610731431664794289L) opnum = 6;
      else if (hash == 2437975206497525654L) opnum = 7;
      else if (hash == 2983209040701668827L) opnum = 8;
      else if (hash == -4244821314993656658L) opnum = 9;
      else if (hash == -2902002147962420206L) opnum = 10;
      else if (hash == 3979614914193628482L) opnum = 11;
      else if (hash == -5265624921500695669L) opnum = 12;
      else if (hash == 7351358697650946042L) opnum = 13;
      else if (hash == -808704674287674944L) opnum = 14;
      else if (hash == -7018418926765577069L) opnum = 15;
      else if (hash == 1107885568585383876L) opnum = 16;
      else if (hash == 2067758358180971326L) opnum = 17;
      else if (hash == -9070697487436783157L) opnum = 18;
      else if (hash == 5159774271724425545L) opnum = 19;
      else if (hash == -4808429907006931168L) opnum = 20;
      else if (hash == -1099936811492387867L) opnum = 21;
      else if (hash == 475102479722868793L) opnum = 22;
      else if (hash == 3925172099876219921L) opnum = 23;
      else if (hash == -2877817212532390897L) opnum = 24;
      else if (hash == 7563092276393439782L) opnum = 25;
      else if (hash == -7644958947888354301L) opnum = 26;
      else if (hash == -7296397873126150564L) opnum = 27;
      else
      {
        // The rejection happens before the input stream is obtained, so no argument bytes have
        // been read or released at this point.
        throw new UnmarshalException("invalid method hash");
      }
    }
    else
    {
      // On the index path, the caller's number is trusted as an index only if its interface hash
      // matches. An index such as 28 passes this check and is rejected later by the default
      // branch.
      if (hash != 3695514073649007353L)
      {
        throw new SkeletonMismatchException("interface hash mismatch");
      }
    }

    // The cast happens before any argument is read. An exported object of another type fails here
    // with ClassCastException, and no agent method runs.
    PublishingRegistryAgentImpl agent = (PublishingRegistryAgentImpl)remote;
    // Every case follows the same order: read all arguments, release the input stream, call the
    // agent, then obtain the result stream and write the result. The result stream is requested
    // only after the input stream has been released.
    switch (opnum)
    {
    case 0:
    {
      String arg1;
      String arg2;
      try
      {
        // Arguments must be read in the order the caller wrote them. Because both parameters are
        // Strings, reading them in the wrong order would not fail; it would silently swap them.
        ObjectInput in = call.getInputStream();
        // A null reference passes the cast unchanged. An object of another class in the stream
        // throws ClassCastException, which neither catch handles, although the finally block still
        // releases the stream.
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        // IOException covers a truncated or corrupt argument stream; it is rethrown as
        // UnmarshalException with the original as cause.
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        // ClassNotFoundException arises when a serialized argument's class cannot be loaded on
        // this side; it gets the same UnmarshalException wrapping.
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        // Running in finally means the input stream is released whether the reads succeed or
        // throw, before any result is produced.
        call.releaseInputStream();
      }
      // The agent call sits outside every try block, so its exceptions, checked or not, propagate
      // out of dispatch without being wrapped.
      boolean result = agent.addDirectory(arg1, arg2);
      try
      {
        // Passing true to getResultStream marks a normal return. The primitive boolean is written
        // with writeBoolean rather than as an object, so it must be read back as a primitive.
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        // By the time writing fails, addDirectory has already run, so its effects stand even
        // though the caller sees a MarshalException.
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 1:
    {
      String arg1;
      RegistryTreeObject treeObject;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        // The tree object is read with its full serialized state; a null reference is passed to
        // checkOutItem as null.
        treeObject = (RegistryTreeObject)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      boolean result = agent.checkOutItem(arg1, treeObject);
      try
      {
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 2:
    {
      String arg1;
      String arg2;
      String arg3;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        // Three Strings are read in signature order: the first, second and third parameters of
        // copyItem.
        arg3 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      boolean result = agent.copyItem(arg1, arg2, arg3);
      try
      {
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 3:
    {
      String arg1;
      try
      {
        // With a single argument, the stream is read inline without keeping a local reference to
        // it.
        arg1 = (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // flush returns nothing, so its only observable results are its effects and any exception it
      // throws.
      agent.flush(arg1);
      try
      {
        // Even with no return value, the result stream is still requested with true, so the
        // runtime records a normal return; nothing is written to it.
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 4:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      ClientACLEditable aclState = agent.getACLState(arg1, arg2);
      try
      {
        // Object results go through writeObject, so a null ACL state is sent back as null rather
        // than failing.
        call.getResultStream(true).writeObject(aclState);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 5:
    {
      String arg1;
      try
      {
        arg1 = (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      String layer = agent.getDefaultUpdateLayer(arg1);
      try
      {
        // The String result is written with writeObject rather than writeUTF, so a null layer name
        // can be returned.
        call.getResultStream(true).writeObject(layer);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 6:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      Descriptor descriptor = agent.getDescriptor(arg1, arg2);
      try
      {
        call.getResultStream(true).writeObject(descriptor);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 7:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      Descriptor[] descriptors = agent.getDescriptors(arg1, arg2);
      try
      {
        // The whole Descriptor array is written as one object; an empty array and a null array are
        // both valid results.
        call.getResultStream(true).writeObject(descriptors);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 8:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // Same argument shape as getDescriptors, but the returned array comes from
      // getDirectoriesAndDescriptors.
      Descriptor[] descriptors = agent.getDirectoriesAndDescriptors(arg1, arg2);
      try
      {
        call.getResultStream(true).writeObject(descriptors);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 9:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // A single RegistryTreeNode is returned here, not an array; it is serialized together with
      // whatever objects it references.
      RegistryTreeNode treeNode = agent.getDirectoryNodes(arg1, arg2);
      try
      {
        call.getResultStream(true).writeObject(treeNode);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 10:
    {
      String arg1;
      String arg2;
      Object arg3;
      Translator translator;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        // The third argument is read as a plain Object with no cast, so any deserializable type
        // reaches getItem unchanged. Only the fourth argument must be a Translator or null.
        arg3 = in.readObject();
        translator = (Translator)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // The item's declared type is Object, so the result is written as whatever serializable
      // value getItem produces.
      Object item = agent.getItem(arg1, arg2, arg3, translator);
      try
      {
        call.getResultStream(true).writeObject(item);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 11:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // The owner comes back as a PrincipalPersona and is written with writeObject, so null is
      // allowed.
      PrincipalPersona owner = agent.getOwner(arg1, arg2);
      try
      {
        call.getResultStream(true).writeObject(owner);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 12:
    {
      String arg1;
      try
      {
        arg1 = (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // Same one-String shape as getDefaultUpdateLayer; only the agent method differs.
      String pathPrefix = agent.getPathPrefix(arg1);
      try
      {
        call.getResultStream(true).writeObject(pathPrefix);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 13:
    {
      String arg1;
      try
      {
        arg1 = (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // The registry name is derived by the agent from the single String argument and returned as
      // an object.
      String registryName = agent.getRegistryName(arg1);
      try
      {
        call.getResultStream(true).writeObject(registryName);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 14:
    {
      String arg1;
      String arg2;
      RegistryFilter filter;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        // The filter is the third object in the stream; a stream holding only two objects fails
        // here with an IOException that is wrapped as UnmarshalException.
        filter = (RegistryFilter)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      RegistryTreeNode treeNode = agent.getTreeNodes(arg1, arg2, filter);
      try
      {
        call.getResultStream(true).writeObject(treeNode);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 15:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // Two Strings in, one RegistryTreeObject out; compare case 20, which returns an array of
      // them.
      RegistryTreeObject treeObject = agent.getTreeObject(arg1, arg2);
      try
      {
        call.getResultStream(true).writeObject(treeObject);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 16:
    {
      String arg1;
      String arg2;
      String arg3;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        arg3 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // The three String arguments are passed to getUniquePathname in stream order, and its String
      // result is returned.
      String pathname = agent.getUniquePathname(arg1, arg2, arg3);
      try
      {
        call.getResultStream(true).writeObject(pathname);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 17:
    {
      // getVersionId takes no parameters, so the input stream is released without being read. This
      // call is outside any try, so an IOException from it leaves dispatch unwrapped.
      call.releaseInputStream();
      String versionId = agent.getVersionId();
      try
      {
        call.getResultStream(true).writeObject(versionId);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 18:
    {
      String arg1;
      try
      {
        arg1 = (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // As with the other boolean results, the value is returned as a primitive via writeBoolean.
      boolean result = agent.isRegistrySecured(arg1);
      try
      {
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 19:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // itemExists uses the same two-String argument layout as removeItem in case 24.
      boolean result = agent.itemExists(arg1, arg2);
      try
      {
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 20:
    {
      String arg1;
      String arg2;
      boolean flag;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        // The flag is a primitive read with readBoolean after the two objects, so the caller must
        // have written it with writeBoolean in exactly this third position.
        flag = in.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // listDirectories returns an array, which is serialized in a single writeObject call.
      RegistryTreeObject[] treeObjects = agent.listDirectories(arg1, arg2, flag);
      try
      {
        call.getResultStream(true).writeObject(treeObjects);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 21:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // Unlike listDirectories, listItems takes no boolean, so only two objects are read.
      RegistryTreeObject[] treeObjects = agent.listItems(arg1, arg2);
      try
      {
        call.getResultStream(true).writeObject(treeObjects);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 22:
    {
      String arg1;
      String arg2;
      RegistryFilter filter;
      boolean flag;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        filter = (RegistryFilter)in.readObject();
        // In this four-parameter layout the object filter comes before the primitive flag; reading
        // them in the other order would misinterpret the stream.
        flag = in.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // The filter may be null here, and it is passed on to listObjects unchanged.
      RegistryTreeObject[] treeObjects = agent.listObjects(arg1, arg2, filter, flag);
      try
      {
        call.getResultStream(true).writeObject(treeObjects);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 23:
    {
      String arg1;
      String arg2;
      Object arg3;
      Object arg4;
      Translator translator;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        // Arguments three and four are both untyped Objects read in order, and then the Translator
        // is read as the fifth value.
        arg3 = in.readObject();
        arg4 = in.readObject();
        translator = (Translator)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // The item is stored by the agent before the boolean is written, so a failure while writing
      // the result does not undo the store.
      boolean result = agent.putItem(arg1, arg2, arg3, arg4, translator);
      try
      {
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 24:
    {
      String arg1;
      String arg2;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // removeItem has already taken effect before its boolean result is written back.
      boolean result = agent.removeItem(arg1, arg2);
      try
      {
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 25:
    {
      String arg1;
      String arg2;
      String arg3;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        arg3 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // renameItem's three String arguments are passed in stream order.
      boolean result = agent.renameItem(arg1, arg2, arg3);
      try
      {
        call.getResultStream(true).writeBoolean(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 26:
    {
      String arg1;
      String arg2;
      ClientACLEditable aclState;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        // The ACL state arrives as a deserialized ClientACLEditable; a null reference passes the
        // cast.
        aclState = (ClientACLEditable)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // setACLState is void; as in case 3, only the result stream header follows.
      agent.setACLState(arg1, arg2, aclState);
      try
      {
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 27:
    {
      String arg1;
      String arg2;
      PrincipalPersona owner;
      try
      {
        ObjectInput in = call.getInputStream();
        arg1 = (String)in.readObject();
        arg2 = (String)in.readObject();
        owner = (PrincipalPersona)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // setOwner receives the PrincipalPersona exactly as deserialized; null is passed through.
      agent.setOwner(arg1, arg2, owner);
      try
      {
        // The result stream is requested only to signal a normal void return.
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    default:
      // Only the index path can reach this branch, for example opnum 28 sent with a matching
      // interface hash. The hash path always assigns a value from 0 to 27.
      throw new UnmarshalException("invalid method number");
    }
  }

  public Operation[] getOperations()
  {
    // The array is cloned so callers cannot reorder or replace entries in the shared table. The
    // clone is shallow, so the Operation objects themselves are the same instances.
    return ((Operation[])operations.clone());
  }
}
