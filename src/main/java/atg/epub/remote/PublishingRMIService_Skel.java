/*
 * Handles one incoming RMI call for PublishingRMIService on the server side. dispatch resolves
 * which operation was asked for, reads its arguments from the call stream in the order the caller
 * wrote them, and releases the input stream before invoking the server method. It then writes the
 * returned Map to the result stream. The entries of the operation table must stay in the same
 * order as the switch cases.
 */
package atg.epub.remote;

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
import java.util.Collection;
import java.util.Map;

public final class PublishingRMIService_Skel
implements Skeleton
{
    /**
     * Index 0 is the reload operation and index 1 the switch operation, matching cases 0 and 1
     * below.
     */
    private static final Operation[] operations = {
       new Operation("java.util.Map reloadDynamicTypesAndProperties(java.util.Collection, boolean, boolean)"),
	   new Operation("java.util.Map switchDataSources(java.lang.String, java.util.Collection)") };
    
    private static final long interfaceHash = 5524420965497186496L;

    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller sent a per-method hash rather than an index, so the hash
	// picks the case. Otherwise the interface hash must match, or the call is rejected.
	if (opnum < 0) {
	    if (hash == -2010816880490835694L) {
		opnum = 0;
	    } else if (hash == 5057468578251341942L) {
		opnum = 1;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != 5524420965497186496L) {
		throw new SkeletonMismatchException("interface hash mismatch");
	    }
	}

	PublishingRMIService server = (PublishingRMIService) obj;
	switch (opnum) {
	case 0:
	    {
		Collection $param_Collection_1;
		boolean $param_boolean_2;
		boolean $param_boolean_3;
		try {
		    ObjectInput in = theCall.getInputStream();
		    $param_Collection_1 =
			(Collection) in.readObject();
		    // The arguments are read in declaration order: the collection, then the types flag,
		    // then the properties flag.
		    $param_boolean_2 = in.readBoolean();
		    $param_boolean_3 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException
			("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException
			("error unmarshalling arguments", e);
		} finally {
		    // Released in finally so the stream is freed even when unmarshalling fails, and always
		    // before the server method runs.
		    theCall.releaseInputStream();
		}
		Map $result = server.
		    reloadDynamicTypesAndProperties($param_Collection_1,
						    $param_boolean_2,
						    $param_boolean_3);
		try {
		    ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }

	case 1:
	    {
		String $param_String_1;
		Collection $param_Collection_2;
		try {
		    ObjectInput in = theCall.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_Collection_2 =
			(Collection) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException
			("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException
			("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		Map $result = server.
		    switchDataSources($param_String_1, $param_Collection_2);
		try {
		    ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }

	default:
	    throw new UnmarshalException("invalid method number");
	}
    }

    public Operation[] getOperations()
    {
	// Returns a copy so callers cannot alter the shared static table.
	return (Operation[]) operations.clone();
    }
}
