/*
 * Forwards calls on the scenario and process agent interfaces to a remote server over Java RMI and
 * returns whatever the server sends back. A static initializer looks up each interface method by
 * reflection; if RemoteRef offers invoke(Remote, Method, Object[], long) and every lookup
 * succeeds, it sets useNewInvoke, and each method then makes one reflective invoke with its
 * arguments boxed in an Object array. Otherwise each method uses the older sequence: newCall with
 * its index in the operations table, write the arguments, invoke, read the result, then done. Both
 * paths share one exception policy: runtime, remote and declared exceptions pass through, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package atg.ui.pws.model;

import atg.process.ProcessException;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.scenario.ScenarioException;
import atg.scenario.xref.XrefItem;
import atg.service.registry.RegistryException;
import atg.ui.process.rmi.ProcessAgent;
import atg.ui.process.rmi.ProcessConsistencyViolationException;
import atg.ui.scenario.rmi.ScenarioAgent;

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
 * Client-side RMI stub for PublishingScenarioAgentImpl.
 */
 
public final class PublishingScenarioAgentImpl_Stub extends RemoteStub implements ScenarioAgent, ProcessAgent, Remote {

  /**
   * Signatures for the older call path, one per remote method. Each method passes its own position
   * in this array to newCall, so getProcessManagerAbsoluteName uses 0 and the five-argument
   * updateProcess uses 16. Inserting or reordering entries shifts those numbers and would send
   * calls to the wrong server operation.
   */
  private static final Operation[] operations = {
    new Operation("java.lang.String getProcessManagerAbsoluteName()"), 
    new Operation("atg.process.configuration.ProcessManagerConfiguration getProcessManagerConfiguration()"), 
    new Operation("java.lang.String getProcessRegistryAbsoluteName()"), 
    new Operation("java.lang.String getProcessTemplateRegistryAbsoluteName()"), 
    new Operation("java.lang.String getRepositoryItemSlotClass()"), 
    new Operation("java.lang.String getSubjectRepositoryName()"), 
    new Operation("java.lang.String getSubjectType()"), 
    new Operation("atg.scenario.xref.XrefItem getXrefItems(java.lang.String)[]"), 
    new Operation("atg.scenario.xref.XrefItem getXrefItems(java.lang.String, java.lang.String)[]"), 
    new Operation("atg.scenario.xref.XrefItem getXrefItems(java.lang.String[])[]"), 
    new Operation("boolean isEditOnlyMode()"), 
    new Operation("java.util.Map isMigratable(byte[], byte[], java.lang.String)"), 
    new Operation("boolean isProcessEditorServer()"), 
    new Operation("boolean isUseEventRegistry()"), 
    new Operation("boolean processHasIndividualInstances(java.lang.String)"), 
    new Operation("void updateProcess(java.lang.String)"), 
    new Operation("void updateProcess(java.lang.String, java.lang.String, byte[], long, boolean)")
  };
  
  /**
   * Hash of the whole remote interface, sent with every call on the older path. Each newCall below
   * writes the same value as a literal, so a change here must be repeated there.
   */
  private static final long interfaceHash = -4343742309629191295L;

  /* <p>Serial Version UID */
  private static final long serialVersionUID = 2;

  /**
   * True only when RemoteRef offers the reflective invoke and every Method below was found; the
   * static initializer resets it to false if any lookup throws NoSuchMethodException. The Method
   * fields are read only when this is true.
   */
  private static boolean useNewInvoke;
  /**
   * Reflective handles to the interface methods, filled in by the static initializer and passed to
   * RemoteRef.invoke to name the target method; they may stay null when useNewInvoke is false.
   */
  private static Method getProcessManagerAbsoluteNameMethod;
  private static Method getProcessManagerConfigurationMethod;
  private static Method getProcessRegistryAbsoluteNameMethod;
  private static Method getProcessTemplateRegistryAbsoluteNameMethod;
  private static Method getRepositoryItemSlotClassMethod;
  private static Method getSubjectRepositoryNameMethod;
  private static Method getSubjectTypeMethod;
  /**
   * Handle for the one-String getXrefItems; the two overloads that follow are told apart only by
   * the parameter types given to getMethod.
   */
  private static Method getXrefItemsMethod;
  private static Method getXrefItemsStringStringMethod;
  private static Method getXrefItemsStringArrayMethod;
  private static Method isEditOnlyModeMethod;
  private static Method isMigratableMethod;
  private static Method isProcessEditorServerMethod;
  private static Method isUseEventRegistryMethod;
  private static Method processHasIndividualInstancesMethod;
  private static Method updateProcessMethod;
  /**
   * Handle for the five-argument updateProcess, kept apart from the one-String form above.
   */
  private static Method updateProcessFullMethod;
  /**
   * Cached Class objects for the reflective lookups. Each is loaded through classForName the first
   * time a lookup needs it, and the null-check ternaries in the static initializer reuse it
   * afterward.
   */
  static Class remoteRefClass;
  static Class remoteClass;
  static Class methodClass;
  static Class objectArrayClass;
  static Class processAgentClass;
  static Class scenarioAgentClass;
  static Class stringClass;
  /**
   * Array types are named in JVM descriptor form: the Object array class comes from
   * "[Ljava.lang.Object;", and this field and byteArrayClass come from "[Ljava.lang.String;" and
   * "[B" the same way.
   */
  static Class stringArrayClass;
  static Class byteArrayClass;

  static {
    // Probes for the RemoteRef.invoke overload that takes a Method and a long. If it is absent,
    // getMethod throws NoSuchMethodException before useNewInvoke is set, and control jumps to the
    // catch below.
    try {
      (remoteRefClass != null ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { (remoteClass != null ? remoteClass : (remoteClass = classForName("java.rmi.Remote"))), (methodClass != null ? methodClass : (methodClass = classForName("java.lang.reflect.Method"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))), long.class });
      // Set before the interface lookups, so a later NoSuchMethodException still lands in the
      // catch that turns it back to false.
      useNewInvoke = true;
      // Each lookup names the interface that declares the method, ProcessAgent or ScenarioAgent,
      // because getMethod searches only that type and its supertypes.
      getProcessManagerAbsoluteNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessManagerAbsoluteName", new Class[] {});
      getProcessManagerConfigurationMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessManagerConfiguration", new Class[] {});
      getProcessRegistryAbsoluteNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessRegistryAbsoluteName", new Class[] {});
      getProcessTemplateRegistryAbsoluteNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessTemplateRegistryAbsoluteName", new Class[] {});
      // getRepositoryItemSlotClass is resolved on ScenarioAgent, unlike the process getters around
      // it.
      getRepositoryItemSlotClassMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = classForName("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("getRepositoryItemSlotClass", new Class[] {});
      getSubjectRepositoryNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("getSubjectRepositoryName", new Class[] {});
      getSubjectTypeMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("getSubjectType", new Class[] {});
      getXrefItemsMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = classForName("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("getXrefItems", new Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
      getXrefItemsStringStringMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = classForName("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("getXrefItems", new Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
      getXrefItemsStringArrayMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = classForName("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("getXrefItems", new Class[] { (stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))) });
      isEditOnlyModeMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("isEditOnlyMode", new Class[] {});
      // isMigratable takes two byte arrays and a String; byteArrayClass is first loaded here and
      // reused for the second parameter.
      isMigratableMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("isMigratable", new Class[] { (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
      isProcessEditorServerMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("isProcessEditorServer", new Class[] {});
      isUseEventRegistryMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = classForName("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("isUseEventRegistry", new Class[] {});
      processHasIndividualInstancesMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("processHasIndividualInstances", new Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
      updateProcessMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("updateProcess", new Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
      // The long and boolean parameters use long.class and boolean.class directly, since primitive
      // classes need no loading.
      updateProcessFullMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = classForName("atg.ui.process.rmi.ProcessAgent"))).getMethod("updateProcess", new Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), long.class, boolean.class });
    } catch (NoSuchMethodException e) {
      // Falls back to the older newCall path for every method. Method fields already assigned stay
      // set but are no longer read.
      useNewInvoke = false;
    }
  }

  /**
   * Creates a stub with no RemoteRef. Every remote method dereferences ref, so this instance needs
   * a reference before any call.
   */
  public PublishingScenarioAgentImpl_Stub() {}

  /**
   * Binds the stub to the reference that carries all of its calls; RemoteStub stores it in the
   * inherited ref field that every method below uses.
   */
  public PublishingScenarioAgentImpl_Stub(RemoteRef remoteRef) {
    super(remoteRef);
  }

  /**
   * Loads a class by name for the static initializer and turns ClassNotFoundException into
   * NoClassDefFoundError. Because that is an Error, the initializer's NoSuchMethodException
   * handler does not catch it, so a missing class makes initialization of this stub fail instead
   * of quietly choosing the older path.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Only the message of the original exception is carried over; the cause object is not
      // attached.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * First of the no-argument getters. It shows the pattern every method with a result follows
   * here: reflective invoke when available, otherwise newCall, invoke, read, done.
   */
  public String getProcessManagerAbsoluteName()throws RemoteException
  {
    try {
      if (useNewInvoke) {
        // One round trip. Null stands for no arguments, the long identifies this method to the
        // server, and the returned Object is cast to the declared type.
        return (String)this.ref.invoke(this, getProcessManagerAbsoluteNameMethod, null, -6633479654420630799L);
      }
      // Opens a call for operation 0, the first entry of operations, stamped with the interface
      // hash. With no arguments, nothing is written before invoke.
      RemoteCall call = this.ref.newCall(this, operations, 0, -4343742309629191295L);
      // Sends the request and waits. An exception thrown on the server is rethrown from here,
      // before any result is read.
      this.ref.invoke(call);
      try
      {
        // The result arrives as a serialized object, so a class that cannot be loaded on this side
        // shows up as ClassNotFoundException, handled below.
        ObjectInput in = call.getInputStream();        return (String)in.readObject();
      } catch (IOException e) {
        // Stream failures while reading become UnmarshalException, itself a RemoteException, so
        // the outer handler passes them through unchanged.
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        // Runs whether reading succeeded or failed, letting the reference release or reuse the
        // connection the call used.
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      // RuntimeException and RemoteException are caught first and rethrown as they are; without
      // these clauses the general Exception handler below would wrap them.
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      // Any other checked exception is outside the throws clause, so it is wrapped in
      // UnexpectedException, a RemoteException, with the original kept as its cause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same flow at operation index 1. The ProcessManagerConfiguration result is deserialized on this
   * side, so its class must be loadable here.
   */
  public ProcessManagerConfiguration getProcessManagerConfiguration()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return (ProcessManagerConfiguration)this.ref.invoke(this, getProcessManagerConfigurationMethod, null, 7139893772864525992L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 1, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (ProcessManagerConfiguration)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same flow at operation index 2, returning a String.
   */
  public String getProcessRegistryAbsoluteName()throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, getProcessRegistryAbsoluteNameMethod, null, -8785543746732334369L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 2, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (String)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same flow at operation index 3.
   */
  public String getProcessTemplateRegistryAbsoluteName()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, getProcessTemplateRegistryAbsoluteNameMethod, null, -8742673571637239305L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 3, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (String)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Declared by ScenarioAgent; on the older path it is entry 4 of operations.
   */
  public String getRepositoryItemSlotClass()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, getRepositoryItemSlotClassMethod, null, -6996823454421508610L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 4, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (String)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same flow at operation index 5.
   */
  public String getSubjectRepositoryName()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, getSubjectRepositoryNameMethod, null, 7335848458565905641L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 5, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (String)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same flow at operation index 6, the last of the no-argument String getters.
   */
  public String getSubjectType()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, getSubjectTypeMethod, null, 7077265955106831663L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 6, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (String)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * First method here that sends an argument; apart from also passing ScenarioException through,
   * it follows the getter pattern.
   */
  public XrefItem[] getXrefItems(String value)
    throws ScenarioException, RemoteException
  {
    try {
      if (useNewInvoke) {
        // The argument goes in a one-element Object array in parameter order.
        return (XrefItem[])this.ref.invoke(this, getXrefItemsMethod, new Object[] { value }, 8848730866565609444L);
      }
      // Operation 7 is the one-String getXrefItems overload.
      RemoteCall call = this.ref.newCall(this, operations, 7, -4343742309629191295L);
      try
      {
        // Arguments must be written before invoke sends the request. A write failure becomes
        // MarshalException, a RemoteException, and invoke is never reached.
        ObjectOutput out = call.getOutputStream();        out.writeObject(value);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (XrefItem[])in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      // ScenarioException is declared by the interface, so it is rethrown unchanged instead of
      // being wrapped.
      throw e; } catch (ScenarioException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Two-String overload at operation index 8; the rest of the flow matches the one-String form.
   */
  public XrefItem[] getXrefItems(String first, String second)
    throws ScenarioException, RemoteException
  {
    try {
      if (useNewInvoke) {
        return (XrefItem[])this.ref.invoke(this, getXrefItemsStringStringMethod, new Object[] { first, second }, -5176136378592979654L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 8, -4343742309629191295L);
      try
      {
        ObjectOutput out = call.getOutputStream();        out.writeObject(first);
        // First is written before second, the order of the signature in operations entry 8, which
        // the server reads in the same sequence.
        out.writeObject(second);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (XrefItem[])in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (ScenarioException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * String-array overload at operation index 9. The whole array is sent as a single serialized
   * object.
   */
  public XrefItem[] getXrefItems(String[] values)
    throws ScenarioException, RemoteException
  {
    try {
      if (useNewInvoke) {
        return (XrefItem[])this.ref.invoke(this, getXrefItemsStringArrayMethod, new Object[] { values }, -3001032076962751779L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 9, -4343742309629191295L);
      try
      {
        ObjectOutput out = call.getOutputStream();        out.writeObject(values);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (XrefItem[])in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (ScenarioException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean results differ: the reflective invoke returns a Boolean that is unwrapped, while the
   * older path reads a primitive with readBoolean. That read cannot throw ClassNotFoundException,
   * so only IOException is handled.
   */
  public boolean isEditOnlyMode()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, isEditOnlyModeMethod, null, -965371134835406347L)).booleanValue();
      }
      // Operation index 10.
      RemoteCall call = this.ref.newCall(this, operations, 10, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Sends two byte arrays and a name and returns the Map the server builds; ProcessException is
   * the declared failure passed through.
   */
  public Map isMigratable(byte[] firstData, byte[] secondData, String name)
    throws ProcessException, RemoteException
  {
    try {
      if (useNewInvoke) {
        // Three arguments, boxed in parameter order.
        return (Map)this.ref.invoke(this, isMigratableMethod, new Object[] { firstData, secondData, name }, -4370736991421314374L);
      }
      // Operation index 11.
      RemoteCall call = this.ref.newCall(this, operations, 11, -4343742309629191295L);
      try
      {
        ObjectOutput out = call.getOutputStream();        out.writeObject(firstData);
        out.writeObject(secondData);
        // The name is written last, after both arrays, matching the parameter order of operations
        // entry 11.
        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return (Map)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
          } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (ProcessException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean getter at operation index 12, handled like isEditOnlyMode.
   */
  public boolean isProcessEditorServer()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, isProcessEditorServerMethod, null, 7469006078592398530L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 12, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Declared by ScenarioAgent; boolean getter at operation index 13.
   */
  public boolean isUseEventRegistry()
    throws RemoteException
  {
    try {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, isUseEventRegistryMethod, null, -1160503097306019846L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 13, -4343742309629191295L);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Sends a name and reads back a primitive boolean on the older path, at operation index 14;
   * ProcessException passes through.
   */
  public boolean processHasIndividualInstances(String name)
    throws ProcessException, RemoteException
  {
    try {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, processHasIndividualInstancesMethod, new Object[] { name }, 2201223020904508015L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 14, -4343742309629191295L);
      try
      {
        ObjectOutput out = call.getOutputStream();        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (ProcessException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Void call. Nothing is read back, so the older path calls done right after invoke, with no
   * inner try around a read.
   */
  public void updateProcess(String name)
    throws ProcessException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // The Object returned by invoke is ignored because the method has no result.
        this.ref.invoke(this, updateProcessMethod, new Object[] { name }, 7080534202222463092L);
      } else {
        // Operation index 15, the one-String updateProcess.
        RemoteCall call = this.ref.newCall(this, operations, 15, -4343742309629191295L);
        try
        {
          ObjectOutput out = call.getOutputStream();          out.writeObject(name);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        // Releases the call once invoke has returned normally.
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (ProcessException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Five-argument update at operation index 16. It declares three checked exceptions besides
   * RemoteException, and each is rethrown unchanged.
   */
  public void updateProcess(String first, String second, byte[] data, long number, boolean flag)
    throws RegistryException, ProcessException, ProcessConsistencyViolationException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Primitives must be boxed for the Object array: number becomes a Long, and flag maps to
        // the shared Boolean.TRUE or Boolean.FALSE. For example, number 42 and flag true travel as
        // Long 42 and Boolean.TRUE.
        this.ref.invoke(this, updateProcessFullMethod, new Object[] { first, second, data, new Long(number), flag ? Boolean.TRUE : Boolean.FALSE }, 4734525863346206413L);
      }
      else {
        RemoteCall call = this.ref.newCall(this, operations, 16, -4343742309629191295L);
        try
        {
          ObjectOutput out = call.getOutputStream();          out.writeObject(first);
          out.writeObject(second);
          out.writeObject(data);
          // The primitive parameters are written with writeLong and writeBoolean rather than
          // writeObject, after the three objects and in parameter order; the server must read them
          // in exactly this sequence.
          out.writeLong(number);
          out.writeBoolean(flag);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      // Each declared checked exception has its own clause so that the general Exception handler
      // below does not wrap it in UnexpectedException.
      throw e; } catch (RegistryException e) {
      throw e; } catch (ProcessException e) {
      throw e; } catch (ProcessConsistencyViolationException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
