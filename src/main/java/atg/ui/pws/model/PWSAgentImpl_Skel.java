/*
 * Receives remote calls on the server side for a PWSAgentImpl object and turns each one into a
 * plain Java method call. dispatch first works out which of fifteen operations is meant, either
 * from a per-method hash or from an operation number checked against an interface hash. It then
 * reads that operation's arguments from the call's input stream, releases the input, invokes the
 * matching method on the target and writes any return value to the result stream. The operations
 * array lists the same fifteen signatures in operation-number order, so the hash chain, the switch
 * cases and the array must stay aligned.
 */
package atg.ui.pws.model;

import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Map;

/**
 * Keeps no per-call state in fields; everything a call needs lives in local variables of dispatch,
 * and the only shared data is the static operations table.
 */
public final class PWSAgentImpl_Skel implements Skeleton {
  public PWSAgentImpl_Skel() {
  }

 
  // implementation of dispatch method for this remote class
  public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
    throws Exception {
      // Two calling conventions meet here: a negative number selects the method by its hash, and
      // any other number is used directly as an index once the whole interface hash matches.
      if (opnum < 0) {
	// a negative operation number means the method is identified by its hash
	if (hash == 2238643642392993688L) {
	  opnum = 0;
	} else if (hash == -550341967538163098L) {
	  // Example: a hash of -550341967538163098L leaves this chain with opnum 1, so the switch runs
	  // getDeploymentTargets, which reads no arguments.
	  opnum = 1;
	} else if (hash == -612116532546410755L) {
	  opnum = 2;
	} else if (hash == -588934591022066247L) {
	  opnum = 3;
	} else if (hash == -2060021309811721910L) {
	  opnum = 4;
	} else if (hash == 7131779623307366990L) {
	  opnum = 5;
	} else if (hash == 1649465711057777584L) {
	  opnum = 6;
	} else if (hash == 330167449681390678L) {
	  opnum = 7;
	} else if (hash == -7367061698473684480L) {
	  opnum = 8;
	} else if (hash == 7876163505164053060L) {
	  opnum = 9;
	} else if (hash == -4580749886825524031L) {
	  opnum = 10;
	} else if (hash == 9035126283198755114L) {
	  opnum = 11;
	} else if (hash == -6408507981618111511L) {
	  opnum = 12;
	} else if (hash == -8217894569400038111L) {
	  opnum = 13;
	} else if (hash == 5485184943217147812L) {
	  opnum = 14;
	} else {
	  // A hash not in this list means the caller expects a method this class does not handle, so
	  // the call fails before any input is read.
	  throw new UnmarshalException("invalid method hash");
	}
      }
      else {
	// The literal equals interfaceHash; an index-based caller built against a different method
	// list could otherwise reach the wrong method, so any other value is rejected.
	if (hash != -1565108193834102759L)
	  throw new SkeletonMismatchException("interface hash mismatch");
	}
      
      // A target of any other class fails here with ClassCastException, before any argument is
      // read.
      PWSAgentImpl server_impl = (PWSAgentImpl) obj;
      switch (opnum) {
        case 0: // createProject(String, String)
	{
	  java.lang.String $param_0;
	  java.lang.String $param_1;
	  try {
	    ObjectInput in = call.getInputStream();
	    // Arguments must be read in the same order, and with the same read methods, that the
	    // caller used to write them.
	    $param_0 = (String) in.readObject();
	    $param_1 = (String) in.readObject();
	  } catch (IOException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } catch (ClassNotFoundException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	    // Releasing in finally frees the input stream whether reading succeeded or threw, and it
	    // always happens before the target method runs.
	    call.releaseInputStream();
	  }
	  // Exceptions thrown by the target method are not caught here, so they leave dispatch to its
	  // caller instead of being written as a normal result.
	  atg.ui.repository.model.RepositoryItemNode $result =
	    server_impl.createProject($param_0, $param_1);
	  try {
	    // Passing true asks for a result stream that marks the call as a normal return rather than
	    // an exceptional one.
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}
        case 1: // getDeploymentTargets()
	{
	  // With no arguments to read, the input stream is released at once.
	  call.releaseInputStream();
	  java.util.Map $result = server_impl.getDeploymentTargets();
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 2: // getLayerFromProject(atg.ui.repository.model.ClientRepositoryItem)
	{
          atg.ui.repository.model.ClientRepositoryItem $param_0;
          try
          {
            ObjectInput in = call.getInputStream();
            // Only IOException and ClassNotFoundException are caught, so an object of another type
            // in the stream escapes as ClassCastException rather than UnmarshalException.
            $param_0 = (atg.ui.repository.model.ClientRepositoryItem) in.readObject();
          } catch (IOException e) {
              throw new UnmarshalException("error unmarshalling arguments", e);
	  } catch (ClassNotFoundException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	    call.releaseInputStream();
	  }
          String $result = server_impl.getLayerFromProject($param_0);
	  try
          {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
          break;
        }

        case 3: // getProjectCount()
	{
	  call.releaseInputStream();
	  int $result = server_impl.getProjectCount();
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    // Primitive results go out with writeInt or writeBoolean rather than writeObject, so the
	    // reading side must use the matching primitive read.
	    out.writeInt($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 4: // getProjectDescriptorName()
	{
	  call.releaseInputStream();
	  String $result = server_impl.getProjectDescriptorName();
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 5: // getProjectTypes()
	{
	  call.releaseInputStream();
	  // The whole array is written as one object; a null array is written as a null reference.
	  String[] $result = server_impl.getProjectTypes();
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 6: // getProjects(int, int)
	{
	  int $param_0;
	  int $param_1;
	  try {
	    ObjectInput in = call.getInputStream();
	    // readInt cannot raise ClassNotFoundException, so only IOException needs catching for
	    // these two arguments.
	    $param_0 = in.readInt();
	    $param_1 = in.readInt();
	  } catch (IOException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	    call.releaseInputStream();
	  }
	  // The two ints reach getProjects in the order they were read, first then second, with no
	  // range check here.
	  atg.ui.repository.model.RepositoryItemNode $result[] =
	    server_impl.getProjects($param_0, $param_1);
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 7: // getPublishingRepositoryName()
	{
	  call.releaseInputStream();
	  String $result = server_impl.getPublishingRepositoryName();
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 8: // getQueryWorkflowTargetByID()
        {
          call.releaseInputStream();
          // The boolean result is produced by the target with no arguments read from the call.
          boolean $result = server_impl.getQueryWorkflowTargetByID();
          try {
            ObjectOutput out = call.getResultStream(true);
            out.writeBoolean($result);
          } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
          }
          break;
        }

        case 9: // isCurrentProjectAssetListDirty()
	{
	  call.releaseInputStream();
	  boolean $result = server_impl.isCurrentProjectAssetListDirty();
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeBoolean($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 10: // listCurrentProjectAssets()
	{
	  call.releaseInputStream();
	  atg.ui.pws.model.AssetInfoObject $result[] =
	    server_impl.listCurrentProjectAssets();
	  try {
	    ObjectOutput out = call.getResultStream(true);
	    out.writeObject($result);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 11: // setCurrentProject(atg.ui.repository.model.ClientRepositoryItem)
	{
          atg.ui.repository.model.ClientRepositoryItem $param_0;
	  try {
	    ObjectInput in = call.getInputStream();
	    $param_0 = (atg.ui.repository.model.ClientRepositoryItem) in.readObject();
	  } catch (IOException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } catch (ClassNotFoundException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	    call.releaseInputStream();
	  }
	  server_impl.setCurrentProject($param_0);
	  try {
	    // A void method writes no value, but the result stream is still obtained so the caller
	    // learns the call returned normally.
	    ObjectOutput out = call.getResultStream(true);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 12: // setCurrentProjectAssetListDirty(boolean)
	{
	  boolean $param_0;
	  try {
	    ObjectInput in = call.getInputStream();
	    // The flag is read as a primitive boolean, matching a writeBoolean on the sending side.
	    $param_0 = in.readBoolean();
	  } catch (IOException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	    call.releaseInputStream();
	  }
	  server_impl.setCurrentProjectAssetListDirty($param_0);
	  try {
	    ObjectOutput out = call.getResultStream(true);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

        case 13: // setSessionLayer(String)
	{
	  String $param_0;
	  try {
	    ObjectInput in = call.getInputStream();
	    // A non-String object here fails the cast with ClassCastException, which the catch blocks
	    // above do not turn into UnmarshalException.
	    $param_0 = (String) in.readObject();
	  } catch (IOException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } catch (ClassNotFoundException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	    call.releaseInputStream();
	  }
	  server_impl.setSessionLayer($param_0);
	  try {
	    ObjectOutput out = call.getResultStream(true);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

      case 14: // setSessionLayerFromProject(atg.ui.repository.model.ClientRepositoryItem)
        {
          atg.ui.repository.model.ClientRepositoryItem $param_0;
	  try {
	    ObjectInput in = call.getInputStream();
	    $param_0 = (atg.ui.repository.model.ClientRepositoryItem) in.readObject();
	  } catch (IOException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } catch (ClassNotFoundException e) {
	    throw new UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	    call.releaseInputStream();
	  }
	  // Unlike setSessionLayer, this passes a repository item rather than a layer name, and it is
	  // read with readObject and cast like the other item arguments.
	  server_impl.setSessionLayerFromProject($param_0);
	  try {
	    ObjectOutput out = call.getResultStream(true);
	  } catch (IOException e) {
	    throw new MarshalException("error marshalling return", e);
	  }
	  break;
	}

      default:
	// Reached when a non-negative operation number above 14 passes the interface check; the hash
	// chain only ever produces 0 through 14.
	throw new UnmarshalException("invalid method number");
      }
    }


  // array of operations
  private static final Operation[] operations = {
    new Operation("atg.ui.repository.model.RepositoryItemNode createProject(java.lang.String, java.lang.String)"),
    new Operation("java.util.Map getDeploymentTargets()"),
    new Operation("java.lang.String getLayerFromProject(atg.ui.repository.model.ClientRepositoryItem)"),
    new Operation("int getProjectCount()"),
    new Operation("java.lang.String getProjectDescriptorName()"),
    new Operation("java.lang.String getProjectTypes()[]"),
    new Operation("atg.ui.repository.model.RepositoryItemNode getProjects(int, int)[]"),
    new Operation("java.lang.String getPublishingRepositoryName()"),
    new Operation("boolean getQueryWorkflowTargetByID()"),
    new Operation("boolean isCurrentProjectAssetListDirty()"),
    new Operation("atg.ui.pws.model.AssetInfoObject listCurrentProjectAssets()[]"),
    new Operation("void setCurrentProject(atg.ui.repository.model.ClientRepositoryItem)"),
    new Operation("void setCurrentProjectAssetListDirty(boolean)"),
    new Operation("void setSessionLayer(java.lang.String)"),
    new Operation("void setSessionLayerFromProject(atg.ui.repository.model.ClientRepositoryItem)")
  };

  // obtain operations array
  public Operation[] getOperations() {
    // Returns a copy so callers cannot replace entries in the shared static table; the clone is
    // shallow, so the Operation objects themselves are shared. Each entry's index is the operation
    // number dispatch switches on.
    return (Operation[]) operations.clone();
  }

  // interface hash 
  private static final long interfaceHash = -1565108193834102759L;

} //class
