/*
 * Dispatches incoming RMI calls to an RMIRemoteDeployment object. dispatch first settles which of
 * sixteen operations is wanted: either from a non-negative operation number, which it checks
 * against the interface hash, or from a per-method hash. It then reads that operation's arguments
 * from the call's input stream, releases the stream, invokes the matching RMIRemoteDeployment
 * method and writes any return value to the result stream. The operations array fixes the
 * numbering, so entry n must describe the method handled by case n and chosen by the nth hash
 * branch. No per-call state is kept between calls.
 */
package atg.deployment.server;

import atg.deployment.common.Status;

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
import java.util.Calendar;

public final class RMIRemoteDeployment_Skel implements Skeleton {
    /**
     * Index order here is the operation-number contract: criticalReset is 0, ping is 12, stop is
     * 15. Reordering entries without renumbering both the hash branches and the switch cases would
     * route calls to the wrong method.
     */
    private static final Operation[] operations = {
	new Operation("void criticalReset(java.lang.String)"),
	new Operation("void delete(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("java.lang.String getAccessibleAgents(java.lang.String)[]"),
	new Operation("java.util.Calendar getDeployTime(java.lang.String)"),
	new Operation("java.lang.String getInaccessibleAgents(java.lang.String)[]"),
	new Operation("java.lang.String getPercentageComplete(java.lang.String)"),
	new Operation("atg.deployment.common.Status getStatus(java.lang.String)"),
	new Operation("boolean isRemovable(java.lang.String)"),
	new Operation("boolean isResumable(java.lang.String)"),
	new Operation("boolean isRevertDeployment(java.lang.String)"),
	new Operation("boolean isRollbackable(java.lang.String)"),
	new Operation("boolean isStoppable(java.lang.String)"),
	new Operation("void ping()"),
	new Operation("void resume(java.lang.String, java.lang.String)"),
	new Operation("void rollback(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void stop(java.lang.String, java.lang.String, java.lang.String)")
    };
    
    private static final long interfaceHash = -8472063056520454228L;
    
    /**
     * The remote object must be an RMIRemoteDeployment, or the cast below throws
     * ClassCastException. Exceptions thrown by the invoked deployment method are not caught here;
     * they leave dispatch unchanged, and no result stream is opened for them.
     */
    public void dispatch(Remote remote,
			 RemoteCall call, int opnum,
			 long hash)
	throws Exception
    {
	// a negative operation number means the method is selected by its hash
	if (opnum < 0) {
	    // Each hash maps to the index its operation has in the operations array. For example, a
	    // call sent with opnum -1 and the hash tested on the seventh branch becomes opnum 6 and
	    // reaches getStatus. An unknown hash is rejected before any argument is read.
	    if (hash == -8228596473102528050L)
		opnum = 0;
	    else if (hash == -1137800422215641668L)
		opnum = 1;
	    else if (hash == -8522579749016204747L)
		opnum = 2;
	    else if (hash == 5021294521595958365L)
		opnum = 3;
	    else if (hash == -1128613303504904194L)
		opnum = 4;
	    else if (hash == 7862736424102747929L)
		opnum = 5;
	    else if (hash == -5917577893817105499L)
		opnum = 6;
	    else if (hash == -1429341304278683794L)
		opnum = 7;
	    else if (hash == 2667697259350362417L)
		opnum = 8;
	    else if (hash == 3833858786903355577L)
		opnum = 9;
	    else if (hash == -729476598654456025L)
		opnum = 10;
	    else if (hash == 4378941778492356452L)
		opnum = 11;
	    else if (hash == 5866401369815527589L)
		opnum = 12;
	    else if (hash == 5905483780943623183L)
		opnum = 13;
	    else if (hash == 4559125164012204106L)
		opnum = 14;
	    else if (hash == 252665142959829380L)
		opnum = 15;
	    else
		throw new UnmarshalException("invalid method hash");
	} else {
	    // With an explicit operation number, the caller must also send this whole-interface hash.
	    // Any other value means the caller expects a different method list, so its numbers could
	    // point at the wrong operations.
	    if (hash != -8472063056520454228L)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	RMIRemoteDeployment deployment
	    = (RMIRemoteDeployment) remote;
	// Every case follows the same order: read the arguments, release the input stream, call the
	// method, then open the result stream. Opening the result stream only after the call returns
	// means a thrown exception is never mixed with a normal result.
	switch (opnum) {
	case 0: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		// A non-String argument fails this cast with ClassCastException, which is not caught and
		// so is not wrapped in UnmarshalException.
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		// The finally block releases the input stream on both success and unmarshalling failure,
		// so the stream is freed before the deployment method runs or the error leaves dispatch.
		call.releaseInputStream();
	    }
	    deployment.criticalReset(targetName);
	    try {
		// Passing true marks a normal return. Because criticalReset is void, nothing is written,
		// and opening the stream is the whole reply.
		call.getResultStream(true);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 1: {
	    String targetName;
	    String deploymentID;
	    String initiatorID;
	    try {
		ObjectInput objectInput = call.getInputStream();
		// Arguments are read in the interface's parameter order: target, deployment ID, initiator.
		// Swapping two of these reads would pass a deployment ID where a target name is expected.
		targetName = (String) objectInput.readObject();
		deploymentID = (String) objectInput.readObject();
		initiatorID = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    // RMIRemoteDeployment.delete raises and then drops elevated rights inside its own finally
	    // block, so even when it throws here those rights have been dropped before dispatch exits.
	    deployment.delete(targetName, deploymentID, initiatorID);
	    try {
		call.getResultStream(true);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 2: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    // The names come from getAgentsAsString, so the reply is a String array that keeps the
	    // order of the agents the deployment reported.
	    String[] agents = deployment.getAccessibleAgents(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		objectOutput.writeObject(agents);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 3: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    Calendar deployTime = deployment.getDeployTime(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		// The Calendar goes out by Java serialization. A write failure, such as an object that
		// cannot be serialized, surfaces as IOException and is reported as MarshalException.
		objectOutput.writeObject(deployTime);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 4: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    String[] agents
		= deployment.getInaccessibleAgents(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		objectOutput.writeObject(agents);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 5: {
	    String deploymentID;
	    try {
		ObjectInput objectInput = call.getInputStream();
		// Unlike the other single-argument operations, this one reads a deployment ID rather than
		// a target name, because getPercentageComplete asks the deployment server directly.
		deploymentID = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    String percentageComplete = deployment.getPercentageComplete(deploymentID);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		objectOutput.writeObject(percentageComplete);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 6: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    Status status = deployment.getStatus(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		// Status is written with writeObject, so it has to be serializable. Otherwise the
		// IOException becomes a MarshalException after getStatus has already run.
		objectOutput.writeObject(status);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 7: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    boolean result = deployment.isRemovable(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		// Boolean results are written as primitives with writeBoolean, not as objects, so the
		// reading side must use readBoolean at this point.
		objectOutput.writeBoolean(result);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 8: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    boolean result = deployment.isResumable(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		objectOutput.writeBoolean(result);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 9: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    boolean result = deployment.isRevertDeployment(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		objectOutput.writeBoolean(result);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 10: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    boolean result = deployment.isRollbackable(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		objectOutput.writeBoolean(result);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 11: {
	    String targetName;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    boolean result = deployment.isStoppable(targetName);
	    try {
		ObjectOutput objectOutput
		    = call.getResultStream(true);
		objectOutput.writeBoolean(result);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 12:
	    // ping takes no arguments, so the input stream is released without any read. The case
	    // needs no block because it declares no local variables.
	    call.releaseInputStream();
	    deployment.ping();
	    try {
		call.getResultStream(true);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	    break;
	case 13: {
	    String targetName;
	    String deploymentID;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
		// resume takes only the target and deployment ID; there is no initiator argument to read.
		deploymentID = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    deployment.resume(targetName, deploymentID);
	    try {
		call.getResultStream(true);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 14: {
	    String targetName;
	    String deploymentID;
	    String initiatorID;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
		deploymentID = (String) objectInput.readObject();
		initiatorID = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    // rollback, like stop and delete, runs only when the deployment ID matches the target's
	    // current deployment; otherwise getCurrentDeployment throws RemoteException before any
	    // action is taken.
	    deployment.rollback(targetName, deploymentID, initiatorID);
	    try {
		call.getResultStream(true);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	case 15: {
	    String targetName;
	    String deploymentID;
	    String initiatorID;
	    try {
		ObjectInput objectInput = call.getInputStream();
		targetName = (String) objectInput.readObject();
		deploymentID = (String) objectInput.readObject();
		initiatorID = (String) objectInput.readObject();
	    }
	    catch (IOException e) {
		throw new UnmarshalException
			  ("error unmarshalling arguments", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    }
	    finally {
		call.releaseInputStream();
	    }
	    // stop receives the same three arguments as rollback and delete, read in the same order.
	    deployment.stop(targetName, deploymentID, initiatorID);
	    try {
		call.getResultStream(true);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling return",
					   e);
	    }
	}
	    break;
	default:
	    // Only an explicit operation number outside 0 to 15 reaches this branch, because the hash
	    // branches assign values in that range or throw first.
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    public Operation[] getOperations() {
	try {
	    // Returning a copy of the array keeps callers from replacing entries in the shared static
	    // operations array, which dispatch's numbering depends on.
	    return (Operation[]) operations.clone();
	} catch (Throwable throwable) {
	    // rethrow always throws its argument itself, so this outer throw and its cast never
	    // complete; they exist only so that the catch block ends in a throw statement.
	    throw ((RuntimeException)
		   rethrow
		   (throwable));
	}
    }
    
    public RMIRemoteDeployment_Skel() {
    }
    
    /**
     * Throws any Throwable, checked or not, without declaring it. The unchecked cast to the type
     * parameter T is not checked at run time, so the original exception propagates as it is,
     * without wrapping.
     */
    private static <T extends Throwable> RuntimeException
	rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
