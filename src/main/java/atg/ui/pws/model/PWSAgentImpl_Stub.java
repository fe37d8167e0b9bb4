/*
 * Acts as a client-side proxy: each PWSAgent call is forwarded over Java RMI through the RemoteRef
 * held by RemoteStub. A static initializer checks once whether RemoteRef offers the reflective
 * invoke(Remote, Method, Object[], long). If it does, each method passes its cached Method object
 * and boxed arguments to that call. Otherwise it uses the stream protocol: newCall with an index
 * into the operations table, write the arguments, invoke, read the result, then done. Every method
 * rethrows runtime and remote exceptions unchanged and wraps other checked exceptions in
 * UnexpectedException; createProject also lets ProjectCreationException through.
 */
package atg.ui.pws.model;

import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

/**
 * Implements PWSAgent so callers can use it in place of the agent, and Remote so RMI treats it as
 * a remote reference.
 */
public final class PWSAgentImpl_Stub
extends RemoteStub
implements PWSAgent, Remote {

    /**
     * Operation signatures for the stream protocol, where the array index is the opnum each method
     * passes to newCall: createProject is 0 and setSessionLayerFromProject is 14. Reordering
     * entries would send calls to a different remote method.
     */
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

    /**
     * Interface hash passed with every newCall in the stream protocol; the reflective path never
     * reads it.
     */
    private static final long interfaceHash = -1565108193834102759L;
    /**
     * Serialization version of the stub, which is itself serialized whenever the remote reference
     * is passed between JVMs.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Set only by the static initializer and read by every method to pick a protocol. It is true
     * only when RemoteRef has the reflective invoke and every Method lookup below succeeded.
     */
    private static boolean useNewInvoke;
    /**
     * Method objects cached for the reflective protocol, one per PWSAgent operation, each suffix
     * matching its operations index. They are read only when useNewInvoke is true.
     */
    private static Method $method_createProject_0;
    private static Method $method_getDeploymentTargets_1;
    private static Method $method_getLayerFromProject_2;
    private static Method $method_getProjectCount_3;
    private static Method $method_getProjectDescriptorName_4;
    private static Method $method_getProjectTypes_5;
    private static Method $method_getProjects_6;
    private static Method $method_getPublishingRepositoryName_7;
    private static Method $method_getQueryWorkflowTargetByID_8;
    private static Method $method_isCurrentProjectAssetListDirty_9;
    private static Method $method_listCurrentProjectAssets_10;
    private static Method $method_setCurrentProject_11;
    private static Method $method_setCurrentProjectAssetListDirty_12;
    private static Method $method_setSessionLayer_13;
    private static Method $method_setSessionLayerFromProject_14;

    static {
	// Any NoSuchMethodException here, whether from RemoteRef or from a PWSAgent lookup, leaves
	// useNewInvoke false, so calls fall back to the stream protocol. A missing class instead
	// surfaces as NoClassDefFoundError from loadClass and fails class initialization.
	try {
	    // Use the 1.2 stub protocol only if RemoteRef offers the reflective invoke
	    Class remoteRefClass = loadClass("java.rmi.server.RemoteRef");
	    Class remoteClass = loadClass("java.rmi.Remote");
	    Class methodClass = loadClass("java.lang.reflect.Method");
	    // Binary name of Object[], so this resolves to the Object array class needed to match
	    // invoke's parameter list.
	    Class objectArrayClass = loadClass("[Ljava.lang.Object;");
	    // The primitive long type, because the hash parameter of invoke is long, not Long.
	    Class longClass = Long.TYPE;
	    // Only whether this method exists matters: the result is discarded, and its absence throws
	    // NoSuchMethodException into the catch below.
	    remoteRefClass.getMethod(
	      "invoke",
	      new Class[] {
		remoteClass,
		methodClass,
		objectArrayClass,
		longClass
	      });
	    useNewInvoke = true;
			
	    // Each PWSAgent method is looked up by name and exact parameter types; int and boolean
	    // parameters use Integer.TYPE and Boolean.TYPE so the lookup matches primitive signatures.
	    Class pwsAgentClass = loadClass("atg.ui.pws.model.PWSAgent");
	    Class stringClass = loadClass("java.lang.String");
	    Class clientRepositoryItemClass = loadClass("atg.ui.repository.model.ClientRepositoryItem");
			
	    $method_createProject_0 = pwsAgentClass.getMethod(
	      "createProject", 
	      new Class[] {stringClass, stringClass});

	    $method_getDeploymentTargets_1 = pwsAgentClass.getMethod(
                                 "getDeploymentTargets", new Class[]{});
	    $method_getLayerFromProject_2 = pwsAgentClass.getMethod(
	      "getLayerFromProject", 
	      new Class[] {clientRepositoryItemClass});

	    $method_getProjectCount_3 = pwsAgentClass.getMethod(
                                 "getProjectCount", new Class[]{});
			
            $method_getProjectDescriptorName_4 = pwsAgentClass.getMethod(
                                 "getProjectDescriptorName", new Class[]{});
	    $method_getProjectTypes_5 = pwsAgentClass.getMethod(
                                 "getProjectTypes", new Class[]{});

			
	    $method_getProjects_6 = pwsAgentClass.getMethod(
	      "getProjects", 
	      new Class[] {Integer.TYPE, Integer.TYPE});
	    $method_getPublishingRepositoryName_7 = pwsAgentClass.getMethod(
                                  "getPublishingRepositoryName", new Class[]{});

            $method_getQueryWorkflowTargetByID_8 = pwsAgentClass.getMethod(
                                  "getQueryWorkflowTargetByID", new Class[]{});
			
	    $method_isCurrentProjectAssetListDirty_9 = pwsAgentClass.getMethod(
                      "isCurrentProjectAssetListDirty", new Class[]{});
	    $method_listCurrentProjectAssets_10 = pwsAgentClass.getMethod(
                                  "listCurrentProjectAssets", new Class[]{});

	    $method_setCurrentProject_11 = pwsAgentClass.getMethod(
	      "setCurrentProject", 
	      new Class[] {clientRepositoryItemClass});
	    $method_setCurrentProjectAssetListDirty_12 = pwsAgentClass.getMethod(
	      "setCurrentProjectAssetListDirty", 
	      new Class[] {Boolean.TYPE});
	    $method_setSessionLayer_13 = pwsAgentClass.getMethod(
	      "setSessionLayer", 
	      new Class[] {stringClass});
	    $method_setSessionLayerFromProject_14 = pwsAgentClass.getMethod(
	      "setSessionLayerFromProject", 
	      new Class[] {clientRepositoryItemClass});
	} catch (NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }

    /**
     * Builds a stub with no remote reference; RemoteObject fills in the reference when a stub is
     * deserialized.
     */
    public PWSAgentImpl_Stub() {
	super();
    }

    /**
     * Normal construction path; every call below is made through this ref.
     */
    public PWSAgentImpl_Stub(RemoteRef ref) {
	super(ref);
    }

	/**
	 * Loads the class supplied as a string
	 */
	static Class loadClass( String pName )
		{
		// Turns ClassNotFoundException into NoClassDefFoundError, an Error, so it escapes the
		// static block's NoSuchMethodException handler and aborts class initialization.
		try
  			{
		  	return Class.forName( pName );
  			}
 		catch (ClassNotFoundException e)
  			{
        	throw new NoClassDefFoundError(e.getMessage());
  			}
		}

    /**
     * The reflective path packs both strings into one Object array. The stream path writes them in
     * parameter order, so the remote side reads them in that same order.
     */
    public RepositoryItemNode createProject(String $param_String_1, String $param_String_2)
	throws ProjectCreationException, RemoteException {
	try {
	    if (useNewInvoke) {
		return (RepositoryItemNode) ref.invoke(
		    this, 
		    $method_createProject_0, 
		    new Object[] { $param_String_1, $param_String_2 }, 
		    2238643642392993688L);
	    }
	    // Opnum 0 selects the createProject entry of operations.
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
			
		// marshall new parameter
		out.writeObject($param_String_1);
		out.writeObject($param_String_2);
	    } catch (IOException e) {
		// MarshalException is a RemoteException, so it passes through the outer catch unchanged.
		throw new MarshalException("error marshalling arguments", e);
	    }
		
	    // Sends the call and waits for the reply; an exception thrown by the remote method is
	    // rethrown here, which is why the outer handlers sort it by type.
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		// The result is read as one serialized object and cast; a wrong type surfaces as
		// ClassCastException, which is rethrown as a RuntimeException.
		return (RepositoryItemNode) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw 
                    new UnmarshalException("error unmarshalling return", e);
	    } finally {
		// Runs after both normal reads and unmarshal failures, so the call's connection is
		// released either way.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ProjectCreationException e) {
	    throw e;
	} catch (Exception e) {
	    // invoke is declared to throw Exception; any checked type this method cannot declare is
	    // wrapped here.
	    throw 
                new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * No-argument call: the reflective path passes null for the argument array, and the stream
     * path writes nothing before invoke.
     */
    public Map  getDeploymentTargets() throws RemoteException {
        try {
            if (useNewInvoke) {
                return (Map) ref.invoke(this, $method_getDeploymentTargets_1, null, -550341967538163098L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (Map) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


	/**
	 * Method implemented to satisfy PWSAgent interface (from <code>atg.ui.pws.model</code>).
	 *
	 */
	public String getLayerFromProject( ClientRepositoryItem pProject )
			throws RemoteException
		{
		try
			{
			if ( PWSAgentImpl_Stub.useNewInvoke )
				{
				// pProject is the single marshalled argument, and the reply is cast to String.
				return (String)this.ref.invoke(this, 
						PWSAgentImpl_Stub.$method_getLayerFromProject_2, 
						new Object[] {pProject}, 
						-612116532546410755L);
				}
			else
				{
      			RemoteCall call = ref.newCall(this, 
										PWSAgentImpl_Stub.operations, 
										2, 
										PWSAgentImpl_Stub.interfaceHash);
      			try
					{
           			ObjectOutput out = call.getOutputStream();
          			// Written with writeObject, so a null project is sent as a null reference.
          			out.writeObject(pProject);
      				}
      			catch ( IOException e )
      				{
          			throw new MarshalException
									("error marshalling arguments", 
									e);
      				}
      			this.ref.invoke(call);
					try
						{
						ObjectInput in = call.getInputStream();
						return (String)in.readObject();
						}
					catch ( IOException e )
						{
						throw new UnmarshalException
									("error unmarshalling return", 
									e);
						}
					catch ( ClassNotFoundException e )
						{
						throw new UnmarshalException
									("error unmarshalling return", 
									e);
						}
					finally
						{
        				this.ref.done(call);
  						}
  					}
			}
		catch( RuntimeException e )
			{
			throw e;
			}
		catch( RemoteException e )
			{
			throw e;
			}
		catch( Exception e )
			{
			throw new UnexpectedException
            	("undeclared checked exception",
				e);
  			}
		}




    public int getProjectCount() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The reflective path returns primitives boxed, so the Integer is unboxed here.
		return ((Integer) ref.invoke(this, $method_getProjectCount_3, null, -588934591022066247L)).intValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		// The stream path carries the count as a raw int, so it is read with readInt rather than
		// readObject, and ClassNotFoundException cannot occur.
		return in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw 
                new UnexpectedException("undeclared checked exception", e);
	}
    }

    public String getProjectDescriptorName() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Same shape as the other no-argument, object-returning calls, using the Method at
                // index 4.
                return (String) ref.invoke(this, $method_getProjectDescriptorName_4, null, -2060021309811721910L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    public String[] getProjectTypes() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The string array travels as one serialized object and is cast back to String[].
                return (String[]) ref.invoke(this, $method_getProjectTypes_5, null, 7131779623307366990L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (String[]) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The two ints are the range bounds. The reflective path boxes them into Integer objects, and
     * the stream path writes them raw with writeInt, first then second. For getProjects(0, 9) the
     * stream carries the int 0 followed by the int 9.
     */
    public RepositoryItemNode[] getProjects(int $param_int_1, int $param_int_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
                return (RepositoryItemNode[]) ref.invoke(
                    this, 
                    $method_getProjects_6, 
                    new Object[] {new Integer($param_int_1), new Integer($param_int_2) },
                    1649465711057777584L);
	    } else {
                RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt($param_int_1);
                    out.writeInt($param_int_2);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {                    
                    ObjectInput in = call.getInputStream();
                    return (RepositoryItemNode[]) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw 
                new UnexpectedException("undeclared checked exception", e);
	}
    }

    public String getPublishingRepositoryName() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Object-returning, no-argument call; opnum 7 in the stream path.
                return (String) ref.invoke(this, $method_getPublishingRepositoryName_7, null, 330167449681390678L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean getQueryWorkflowTargetByID() throws RemoteException {
    	try {
            if (useNewInvoke) {
                // The boxed Boolean is unwrapped, while the stream path below reads a raw boolean
                // instead.
                return ((Boolean) ref.invoke(this, $method_getQueryWorkflowTargetByID_8, null, -7367061698473684480L)).
                    booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean isCurrentProjectAssetListDirty() throws RemoteException {
	try {
	    if (useNewInvoke) {
                return ((Boolean) ref.invoke(this, $method_isCurrentProjectAssetListDirty_9, null, 7876163505164053060L)).
                    booleanValue();
	    }
	    // Opnum 9 matches the isCurrentProjectAssetListDirty entry; as with the other primitive
	    // result, only IOException is caught on the read.
	    RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw 
                new UnexpectedException("undeclared checked exception", e);
	}
    }

    public AssetInfoObject[] listCurrentProjectAssets() throws RemoteException 
	{
	try 
            {
            if ( PWSAgentImpl_Stub.useNewInvoke )
                {
                // The asset list arrives as one serialized AssetInfoObject array.
                return 
                (AssetInfoObject[])this.ref.invoke(this, 
                                                        PWSAgentImpl_Stub.$method_listCurrentProjectAssets_10, 
                                                        null, 
                                                        -4580749886825524031L);
                }
            else
                {
                RemoteCall call = ref.newCall(this, 
                                              PWSAgentImpl_Stub.operations, 
                                              10, 
                                              PWSAgentImpl_Stub.interfaceHash);
                this.ref.invoke(call);
                try 
                    {
                    ObjectInput in = call.getInputStream();
                    return 
                        (AssetInfoObject[])in.readObject();
                    } 
                catch (IOException e) 
                    {
                    throw new UnmarshalException
                                    ("error unmarshalling return", 
                                    e);
                    } 
                catch (ClassNotFoundException e) 
                    {
                    throw new UnmarshalException
                                    ("error unmarshalling return", 
                                    e);
                    } 
                finally 
                    {
                    this.ref.done(call);
			        }
			    }
			}
        catch (RuntimeException e) 
			{
            throw e;
            } 
        catch (RemoteException e) 
			{
            throw e;
            } 
        catch (Exception e) 
			{
            throw 
                    new UnexpectedException("undeclared checked exception", e);
            }
		}


    /**
     * Void call: the reflective invoke's return value is ignored, and the stream path reads no
     * result, calling done right after invoke.
     */
    public void setCurrentProject(ClientRepositoryItem project) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(
                    this, 
                    $method_setCurrentProject_11, 
                    new Object[] { project },
                    9035126283198755114L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(project);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
	
    public void setCurrentProjectAssetListDirty(boolean $param_boolean_1) throws RemoteException 
	{
        try 
            {
            if ( PWSAgentImpl_Stub.useNewInvoke )
                {
                // The flag is passed as the shared Boolean.TRUE or Boolean.FALSE constant, the
                // boxed form the reflective invoke needs. The stream path writes the primitive
                // with writeBoolean instead.
                ref.invoke(this, 
                                    PWSAgentImpl_Stub.$method_setCurrentProjectAssetListDirty_12, 
                                    new Object[] {($param_boolean_1 ? Boolean.TRUE : Boolean.FALSE)}, 
                                    -6408507981618111511L);
                }
            else
                {
                RemoteCall call = ref.newCall(this, PWSAgentImpl_Stub.operations, 12, PWSAgentImpl_Stub.interfaceHash);
                try 
                    {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean($param_boolean_1);
                    } 
                catch (IOException e) 
                    {
                    throw new MarshalException
                                        ("error marshalling arguments", 
                                        e);
                    }
                ref.invoke(call);
                this.ref.done(call);
			    }
			}
        catch (RuntimeException e) 
			{
            throw e;
            } 
        catch (RemoteException e) 
			{
            throw e;
            } 
        catch (Exception e) 
			{
            throw new UnexpectedException("undeclared checked exception", e);
            }
		}
	
    /**
     * Sends the layer name as the only argument, using opnum 13 in the stream path; nothing is
     * returned.
     */
    public void setSessionLayer(String $param_String_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(
		    this, 
		    $method_setSessionLayer_13, 
		    new Object[] { $param_String_1 },
		    -8217894569400038111L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
                    out.writeObject($param_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw 
               new UnexpectedException("undeclared checked exception", e);
	}
    }


	/**
	 * Method implemented to satisfy PWSAgent interface (from <code>atg.ui.pws.model</code>).
	 *
	 */
	public void setSessionLayerFromProject( ClientRepositoryItem pProject )
			throws RemoteException
		{
		try
			{
            if ( PWSAgentImpl_Stub.useNewInvoke )
				{
                // Forwards pProject as the single argument; no result is read on either path.
                this.ref.invoke(this, 
								PWSAgentImpl_Stub.$method_setSessionLayerFromProject_14, 
								new Object[] {pProject}, 
								5485184943217147812L);
				}
			else
				{
				RemoteCall call = ref.newCall(this, 
											PWSAgentImpl_Stub.operations, 
											14, 
											PWSAgentImpl_Stub.interfaceHash);
            	try
					{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(pProject);
					}
				catch ( IOException e )
					{
					throw new MarshalException
									("error marshalling arguments", 
									e);
					}
                this.ref.invoke(call);
                this.ref.done(call);
				}
			}
  		catch ( RuntimeException e )
  			{
			throw e;
  			}
  		catch ( RemoteException e )
  			{
  			throw e;
  			}
  		catch ( Exception e )
  			{
            throw new UnexpectedException
            					("undeclared checked exception", 
            					e);
  			}
		}

}
