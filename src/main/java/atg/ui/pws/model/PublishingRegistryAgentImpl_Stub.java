/*
 * Forwards every RegistryAgent call over Java RMI to a remote object, through the RemoteRef that
 * RemoteStub holds as ref. Each method picks one of two wire paths from the static useNewInvoke
 * flag, which the static initializer sets once. The first path is a single reflective ref.invoke
 * with a cached Method, an argument array and a per-method long identifier. The second is the
 * older newCall, invoke and done sequence, which writes each argument to the call's stream and
 * reads the result back. That older path depends on the operations table, whose positions must
 * match the index each method passes to newCall, together with interfaceHash. All methods share
 * one exception policy: runtime exceptions, RemoteException and any declared RegistryException are
 * rethrown unchanged, and anything else is wrapped in UnexpectedException.
 */
package atg.ui.pws.model;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.ui.common.model.RegistryAgent;
import atg.ui.security.acl.ClientACLEditable;
import atg.ui.security.acl.PrincipalPersona;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class PublishingRegistryAgentImpl_Stub extends RemoteStub implements RegistryAgent, Remote {

  /**
   * Leaves ref null, as RemoteObject's no-argument constructor does. Every method below
   * dereferences ref, so this form only suits a stub whose reference is filled in later, for
   * example when RemoteObject restores it during deserialization.
   */
  public PublishingRegistryAgentImpl_Stub() {
    super();
  }

  /**
   * Every call made by this stub goes through the given reference, so it must point at an exported
   * object that implements RegistryAgent.
   */
  public PublishingRegistryAgentImpl_Stub(RemoteRef ref) {
    super(ref);
  }

  /**
   * Sends layerName and pathname and returns the remote boolean. The reflective path gets the
   * result back as a boxed Boolean and unboxes it. The stream path uses operation index 0 and
   * reads a primitive boolean. RegistryException is declared, so it has its own rethrow clause.
   */
  public boolean addDirectory(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      // The flag is fixed when the class is initialized, so every call in one JVM takes the same
      // branch.
      if (useNewInvoke) {
        // The long literal is the per-method hash that RemoteRef.invoke receives to identify
        // addDirectory on the remote side. Each method passes its own value, and the value must
        // not be copied from another method.
        Object result = ref.invoke(this, addDirectoryMethod, new Object[] {layerName, pathname}, 6988253473103284492L);
        return ((Boolean) result).booleanValue();
      } else {
        // Index 0 selects the addDirectory signature in operations. interfaceHash goes with it so
        // the stream protocol can match the interface on the receiving end.
        RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          // Arguments are written in the parameter order of the operation signature. Swapping
          // these writes would hand the remote side pathname where it expects layerName.
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          // MarshalException is a RemoteException, so the outer RemoteException clause rethrows it
          // as it is instead of wrapping it.
          throw new MarshalException("error marshalling arguments", e);
        }
    // Sends the request and waits for the reply. An exception raised by the remote method is
    // thrown from here and reaches the outer catch clauses.
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      // The return type is primitive boolean, so it is read with readBoolean rather than
      // readObject. For that reason no ClassNotFoundException clause is needed.
      return in.readBoolean();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      // Runs in finally so the reference can release or reuse the connection even when reading the
      // reply fails.
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      // RuntimeException is caught first so that unchecked failures, such as a bad cast of the
      // result, are not wrapped by the final Exception clause.
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      // Reached only by a checked exception that is neither a RemoteException nor a
      // RegistryException. Wrapping it keeps the method within its throws clause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 1. This method declares no RegistryException, so its catch list has no clause
   * for it, and any checked exception other than a RemoteException ends up wrapped in
   * UnexpectedException.
   */
  public boolean checkOutItem(String workspace, RegistryTreeObject item) throws RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, checkOutItemMethod, new Object[] {workspace, item }, 2545478666369918776L);
        return ((Boolean) result).booleanValue();
      } else {
        RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(workspace);
          // item travels through writeObject, so a RegistryTreeObject that is not serializable
          // fails with an IOException, which surfaces as MarshalException. A null item is written
          // as a null reference.
          out.writeObject(item);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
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

  /**
   * Passed to newCall only, on the stream path. It identifies the RegistryAgent interface to the
   * receiving side and is never used by the reflective path.
   */
  private static final long interfaceHash = 3695514073649007353L;

  /**
   * Stubs are serializable through RemoteObject. This fixes the stream version of the class so
   * that serialized stubs stay compatible.
   */
  private static final long serialVersionUID = 2;

  /**
   * Defaults to false. The static block sets it to true only when RemoteRef has the four-argument
   * invoke and every interface method below resolves. Every stub method reads it.
   */
  private static boolean useNewInvoke;
  /**
   * Method handles cached for the reflective path. If the static block falls back, some of them
   * may stay null, which is acceptable because the stream path never reads them.
   */
  private static java.lang.reflect.Method addDirectoryMethod;
  private static java.lang.reflect.Method checkOutItemMethod;
  private static java.lang.reflect.Method copyItemMethod;
  private static java.lang.reflect.Method flushMethod;
  private static java.lang.reflect.Method getACLStateMethod;
  private static java.lang.reflect.Method getDefaultUpdateLayerMethod;
  private static java.lang.reflect.Method getDescriptorMethod;
  private static java.lang.reflect.Method getDescriptorsMethod;
  private static java.lang.reflect.Method getDirectoriesAndDescriptorsMethod;
  private static java.lang.reflect.Method getDirectoryNodesMethod;
  private static java.lang.reflect.Method getItemMethod;
  private static java.lang.reflect.Method getOwnerMethod;
  private static java.lang.reflect.Method getPathPrefixMethod;
  private static java.lang.reflect.Method getRegistryNameMethod;
  private static java.lang.reflect.Method getTreeNodesMethod;
  private static java.lang.reflect.Method getTreeObjectMethod;
  private static java.lang.reflect.Method getUniquePathnameMethod;
  private static java.lang.reflect.Method getVersionIdMethod;
  private static java.lang.reflect.Method isRegistrySecuredMethod;
  private static java.lang.reflect.Method itemExistsMethod;
  private static java.lang.reflect.Method listDirectoriesMethod;
  private static java.lang.reflect.Method listItemsMethod;
  private static java.lang.reflect.Method listObjectsMethod;
  private static java.lang.reflect.Method putItemMethod;
  private static java.lang.reflect.Method removeItemMethod;
  private static java.lang.reflect.Method renameItemMethod;
  private static java.lang.reflect.Method setACLStateMethod;
  private static java.lang.reflect.Method setOwnerMethod;

  static {
    try {
      // Classes are loaded by name. A ClassNotFoundException from any of them, here or further
      // down, becomes a NoClassDefFoundError and fails class initialization.
      Class remoteRefClass = Class.forName("java.rmi.server.RemoteRef");
      Class remoteClass = Class.forName("java.rmi.Remote");
      Class methodClass = Class.forName("java.lang.reflect.Method");
      Class objectArrayClass = Class.forName("[Ljava.lang.Object;");

      // Reflective invoke is only used when RemoteRef offers invoke(Remote, Method, Object[], long)
      remoteRefClass.getMethod("invoke", new Class[] { remoteClass, methodClass, objectArrayClass, long.class });
      // Set before the interface lookups. If one of the later getMethod calls throws, the catch
      // sets it back to false, so no call ever uses a partly filled set of Method fields.
      useNewInvoke = true;

      // Methods are looked up on the RegistryAgent interface. Each parameter list below must match
      // that interface's declaration exactly, or getMethod throws NoSuchMethodException and every
      // call drops to the stream path.
      Class registryAgentClass = Class.forName("atg.ui.common.model.RegistryAgent");
      Class stringClass = Class.forName("java.lang.String");

      // Two String parameters match addDirectory(String, String). The same stringClass handle is
      // reused for every String parameter that follows.
      addDirectoryMethod = registryAgentClass.getMethod("addDirectory", new Class[] { stringClass, stringClass });
      Class registryTreeObjectClass = Class.forName("atg.service.registry.RegistryTreeObject");
      checkOutItemMethod = registryAgentClass.getMethod("checkOutItem", new Class[] { stringClass, registryTreeObjectClass });
      copyItemMethod = registryAgentClass.getMethod("copyItem", new Class[] { stringClass, stringClass, stringClass });
      flushMethod = registryAgentClass.getMethod("flush", new Class[] { stringClass });
      getACLStateMethod = registryAgentClass.getMethod("getACLState", new Class[] { stringClass, stringClass });
      getDefaultUpdateLayerMethod = registryAgentClass.getMethod("getDefaultUpdateLayer", new Class[] { stringClass });
      getDescriptorMethod = registryAgentClass.getMethod("getDescriptor", new Class[] { stringClass, stringClass });
      getDescriptorsMethod = registryAgentClass.getMethod("getDescriptors", new Class[] { stringClass, stringClass });
      getDirectoriesAndDescriptorsMethod = registryAgentClass.getMethod("getDirectoriesAndDescriptors",
              new Class[]{stringClass, stringClass});
      getDirectoryNodesMethod = registryAgentClass.getMethod("getDirectoryNodes", new Class[] { stringClass, stringClass });
      // objectClass and translatorClass are resolved here because getItem and putItem are the
      // first lookups that need them.
      Class objectClass = Class.forName("java.lang.Object");
      Class translatorClass = Class.forName("atg.service.registry.Translator");
      getItemMethod = registryAgentClass.getMethod("getItem", new Class[] { stringClass, stringClass, objectClass,
              translatorClass });
      getOwnerMethod = registryAgentClass.getMethod("getOwner", new Class[] { stringClass, stringClass });
      getPathPrefixMethod = registryAgentClass.getMethod("getPathPrefix", new Class[] { stringClass });
      getRegistryNameMethod = registryAgentClass.getMethod("getRegistryName", new Class[] { stringClass });
      Class registryFilterClass = Class.forName("atg.service.registry.RegistryFilter");
      getTreeNodesMethod = registryAgentClass.getMethod("getTreeNodes", new Class[] { stringClass, stringClass,
              registryFilterClass });
      getTreeObjectMethod = registryAgentClass.getMethod("getTreeObject", new Class[] { stringClass, stringClass });
      getUniquePathnameMethod = registryAgentClass.getMethod("getUniquePathname", new Class[] { stringClass, stringClass,
              stringClass });
      // getVersionId takes no parameters, so an empty Class array matches it.
      getVersionIdMethod = registryAgentClass.getMethod("getVersionId", new Class[] {});
      isRegistrySecuredMethod = registryAgentClass.getMethod("isRegistrySecured", new Class[] { stringClass });
      itemExistsMethod = registryAgentClass.getMethod("itemExists", new Class[] { stringClass, stringClass });
      // boolean.class names the primitive parameter. Boolean.class would not match the
      // declaration, and the lookup would fail.
      listDirectoriesMethod = registryAgentClass.getMethod("listDirectories", new Class[] { stringClass, stringClass,
              boolean.class });
      listItemsMethod = registryAgentClass.getMethod("listItems", new Class[] { stringClass, stringClass });
      listObjectsMethod = registryAgentClass.getMethod("listObjects", new Class[] { stringClass, stringClass,
              registryFilterClass, boolean.class });
      // putItem takes item and defaultItem, both typed Object, followed by a Translator. The order
      // here must match the interface order.
      putItemMethod = registryAgentClass.getMethod("putItem", new Class[] { stringClass,
                                                                            stringClass,
                                                                            objectClass,
                                                                            objectClass,
                                                                            translatorClass });
      removeItemMethod = registryAgentClass.getMethod("removeItem", new Class[] { stringClass, stringClass });
      renameItemMethod = registryAgentClass.getMethod("renameItem", new Class[] { stringClass,
                                                                                  stringClass,
                                                                                  stringClass });

      Class clientACLEditableClass = Class.forName("atg.ui.security.acl.ClientACLEditable");
      setACLStateMethod = registryAgentClass.getMethod("setACLState", new Class[] {
                                                         stringClass, stringClass, clientACLEditableClass });
      Class principalPersonaClass = Class.forName("atg.ui.security.acl.PrincipalPersona");
      setOwnerMethod = registryAgentClass.getMethod("setOwner", new Class[] { stringClass, stringClass, principalPersonaClass });
    } catch (java.lang.NoSuchMethodException e) {
      // Reached both when RemoteRef lacks the reflective invoke and when any interface method
      // fails to resolve. In either case every method uses the operations table and stream
      // marshalling.
      useNewInvoke = false;
    } catch (java.lang.ClassNotFoundException e) {
        // A static initializer cannot throw a checked exception, so the failure is rethrown as an
        // Error carrying the same message, and the class becomes unusable.
        final NoClassDefFoundError thr = new NoClassDefFoundError(e.getMessage());
        throw thr;
    }
  }

  /**
   * The position of each entry is the operation index passed to newCall, from 0 for addDirectory
   * to 27 for setOwner. Inserting or reordering entries would shift every later index and send
   * calls to the wrong operation. Array return types are written with [] after the parameter list,
   * as in the getDescriptors entry.
   */
  private static final java.rmi.server.Operation[] operations = {
    new java.rmi.server.Operation("boolean addDirectory(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("boolean checkOutItem(java.lang.String, atg.service.registry.RegistryTreeObject)"),
    new java.rmi.server.Operation("boolean copyItem(java.lang.String, java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("void flush(java.lang.String)"),
    new java.rmi.server.Operation("atg.ui.security.acl.ClientACLEditable getACLState(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("java.lang.String getDefaultUpdateLayer(java.lang.String)"),
    new java.rmi.server.Operation("atg.service.registry.Descriptor getDescriptor(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("atg.service.registry.Descriptor getDescriptors(java.lang.String, java.lang.String)[]"),
    new java.rmi.server.Operation("atg.service.registry.Descriptor getDirectoriesAndDescriptors(java.lang.String, java.lang.String)[]"),
    new java.rmi.server.Operation("atg.service.registry.RegistryTreeNode getDirectoryNodes(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("java.lang.Object getItem(java.lang.String, java.lang.String, java.lang.Object, atg.service.registry.Translator)"),
    new java.rmi.server.Operation("atg.ui.security.acl.PrincipalPersona getOwner(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("java.lang.String getPathPrefix(java.lang.String)"),
    new java.rmi.server.Operation("java.lang.String getRegistryName(java.lang.String)"),
    new java.rmi.server.Operation("atg.service.registry.RegistryTreeNode getTreeNodes(java.lang.String, java.lang.String, atg.service.registry.RegistryFilter)"),
    new java.rmi.server.Operation("atg.service.registry.RegistryTreeObject getTreeObject(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("java.lang.String getUniquePathname(java.lang.String, java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("java.lang.String getVersionId()"),
    new java.rmi.server.Operation("boolean isRegistrySecured(java.lang.String)"),
    new java.rmi.server.Operation("boolean itemExists(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("atg.service.registry.RegistryTreeObject listDirectories(java.lang.String, java.lang.String, boolean)[]"),
    new java.rmi.server.Operation("atg.service.registry.RegistryTreeObject listItems(java.lang.String, java.lang.String)[]"),
    new java.rmi.server.Operation("atg.service.registry.RegistryTreeObject listObjects(java.lang.String, java.lang.String, atg.service.registry.RegistryFilter, boolean)[]"),
    new java.rmi.server.Operation("boolean putItem(java.lang.String, java.lang.String, java.lang.Object, java.lang.Object, atg.service.registry.Translator)"),
    new java.rmi.server.Operation("boolean removeItem(java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("boolean renameItem(java.lang.String, java.lang.String, java.lang.String)"),
    new java.rmi.server.Operation("void setACLState(java.lang.String, java.lang.String, atg.ui.security.acl.ClientACLEditable)"),
    new java.rmi.server.Operation("void setOwner(java.lang.String, java.lang.String, atg.ui.security.acl.PrincipalPersona)")
  };

  /**
   * Operation index 2. It writes fromPathname, itemName and toPathname in that order and returns
   * the remote boolean, unboxed on the reflective path and read as a primitive on the stream path.
   */
  public boolean copyItem(String fromPathname, String itemName, String toPathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, copyItemMethod, new Object[] {fromPathname, itemName, toPathname }, 2007928304242340778L);
        return ((Boolean) result).booleanValue();
      } else {
        RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          // The three strings share one type, so a swapped write would still marshal without error
          // but would reach the remote side under the wrong parameter.
          out.writeObject(fromPathname);
          out.writeObject(itemName);
          out.writeObject(toPathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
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
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 3. flush has no return value, so neither path reads a result, and only
   * RemoteException is declared.
   */
  public void flush(String item) throws RemoteException {
    try {
      if (useNewInvoke) {
        // The Object returned by invoke is discarded because the remote method returns void.
        ref.invoke(this, flushMethod, new Object[] {item }, 7043467023885438207L);
      } else {
        // Only the output stream is used. No input stream is opened because there is nothing to
        // unmarshal.
        RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(item);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    // After the call completes, done releases the connection directly, since there is no reply to
    // read.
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

  /**
   * Operation index 4. The returned ClientACLEditable is deserialized and cast. A class that
   * cannot be loaded locally raises ClassNotFoundException, which is reported as
   * UnmarshalException.
   */
  public atg.ui.security.acl.ClientACLEditable getACLState(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getACLStateMethod, new Object[] {layerName, pathname }, 7943739347630058929L);
        return (atg.ui.security.acl.ClientACLEditable) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      // A null reply passes the cast and is returned as null. A reply of an unrelated type throws
      // ClassCastException, which the RuntimeException clause rethrows unchanged.
      return (atg.ui.security.acl.ClientACLEditable) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      // A missing class is treated like a broken stream, so callers see a single
      // UnmarshalException type for both failures.
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 5. It sends a single pathname and returns the String the remote side chose,
   * possibly null, cast from the reflective result or from readObject.
   */
  public java.lang.String getDefaultUpdateLayer(String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getDefaultUpdateLayerMethod, new Object[] {pathname }, -4643719046017408800L);
        return (java.lang.String) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (java.lang.String) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 6. Same two-argument pattern as getACLState, but the reply is cast to
   * Descriptor. Both reading failures map to UnmarshalException, and done always runs.
   */
  public atg.service.registry.Descriptor getDescriptor(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getDescriptorMethod, new Object[] {layerName, pathname }, 2610731431664794289L);
        return (atg.service.registry.Descriptor) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.Descriptor) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 7. The reply must deserialize as a Descriptor array. An array of another
   * component type fails the cast with ClassCastException instead of being converted.
   */
  public atg.service.registry.Descriptor[] getDescriptors(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getDescriptorsMethod, new Object[] {layerName, pathname }, 2437975206497525654L);
        return (atg.service.registry.Descriptor[]) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.Descriptor[]) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 8. It has the same argument and reply shape as getDescriptors but uses its own
   * Method handle and hash, so the two calls stay distinct on the wire.
   */
  public atg.service.registry.Descriptor[] getDirectoriesAndDescriptors(
          String layerName, String pathname)
          throws RegistryException, RemoteException
  {
    try {
      if (useNewInvoke)
      {
        Object result = ref.invoke(this, getDirectoriesAndDescriptorsMethod,
                new Object[]{layerName, pathname}, 2983209040701668827L);
        return (Descriptor[]) result;
      }
      else
      {
        RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
        try
        {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(layerName);
          out.writeObject(pathname);
        }
        catch (IOException e)
        {
          throw new MarshalException("error marshalling arguments", e);
        }
        // As in the other stream-path methods, remote exceptions are thrown from this invoke
        // before any reply is read.
        ref.invoke(call);
        try
        {
          ObjectInput in = call.getInputStream();
          return (Descriptor[]) in.readObject();
        }
        catch (IOException e)
        {
          throw new UnmarshalException("error unmarshalling return", e);
        }
        catch (java.lang.ClassNotFoundException e)
        {
          throw new UnmarshalException("error unmarshalling return", e);
        }
        finally
        {
          // done runs whether the reply read succeeds, fails to deserialize or fails with an
          // IOException.
          ref.done(call);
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
    catch (RegistryException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 9. It returns a single RegistryTreeNode, read and cast the same way as the
   * other object-returning methods.
   */
  public atg.service.registry.RegistryTreeNode getDirectoryNodes(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getDirectoryNodesMethod, new Object[] {layerName, pathname }, -4244821314993656658L);
        return (atg.service.registry.RegistryTreeNode) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.RegistryTreeNode) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 10. It sends layerName, pathname, defaultValue and translator, then returns
   * whatever object the remote side sends back, so callers must cast the result themselves.
   */
  public java.lang.Object getItem(String layerName, String pathname, Object defaultValue, Translator translator) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getItemMethod, new Object[] {layerName, pathname, defaultValue, translator }, -2902002147962420206L);
        return (java.lang.Object) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
          // defaultValue and translator are serialized to the remote side, so both must be
          // serializable for marshalling to succeed. Null values are written as null references.
          out.writeObject(defaultValue);
          out.writeObject(translator);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (java.lang.Object) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 11. It reads back a PrincipalPersona. As in the other reads, a null reply
   * comes back as null and a class that cannot be loaded becomes UnmarshalException.
   */
  public atg.ui.security.acl.PrincipalPersona getOwner(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getOwnerMethod, new Object[] {layerName, pathname }, 3979614914193628482L);
        return (atg.ui.security.acl.PrincipalPersona) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.ui.security.acl.PrincipalPersona) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 12. Only RemoteException is declared, so any other checked exception from the
   * remote side arrives wrapped in UnexpectedException.
   */
  public java.lang.String getPathPrefix(String pathname) throws RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getPathPrefixMethod, new Object[] {pathname }, -5265624921500695669L);
        return (java.lang.String) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (java.lang.String) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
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
   * Operation index 13. It has the same single-String shape and exception policy as getPathPrefix,
   * but its own hash and Method.
   */
  public java.lang.String getRegistryName(String pathname) throws RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getRegistryNameMethod, new Object[] {pathname }, 7351358697650946042L);
        return (java.lang.String) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (java.lang.String) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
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
   * Operation index 14. The RegistryFilter is serialized after the two strings, so the filter
   * object must be serializable. A null filter is sent as null.
   */
  public atg.service.registry.RegistryTreeNode getTreeNodes(String layerName, String pathname, RegistryFilter filter) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getTreeNodesMethod, new Object[] {layerName, pathname, filter }, -808704674287674944L);
        return (atg.service.registry.RegistryTreeNode) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
          out.writeObject(filter);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.RegistryTreeNode) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 15. It returns a single RegistryTreeObject for the given layer and path, read
   * the same way as getDirectoryNodes.
   */
  public atg.service.registry.RegistryTreeObject getTreeObject(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getTreeObjectMethod, new Object[] {layerName, pathname }, -7018418926765577069L);
        return (atg.service.registry.RegistryTreeObject) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.RegistryTreeObject) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 16. It sends pathname, prefix and suffix in that order and returns the remote
   * String. RegistryException is not declared.
   */
  public java.lang.String getUniquePathname(String pathname, String prefix, String suffix) throws RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, getUniquePathnameMethod, new Object[] {pathname, prefix, suffix }, 1107885568585383876L);
        return (java.lang.String) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(pathname);
          out.writeObject(prefix);
          out.writeObject(suffix);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (java.lang.String) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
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
   * Operation index 17, the only method without parameters. Neither path marshals any argument.
   */
  public java.lang.String getVersionId() throws RemoteException {
    try {
      if (useNewInvoke) {
        // null stands in for an empty argument array when calling a method that takes no
        // parameters.
        Object result = ref.invoke(this, getVersionIdMethod, null, 2067758358180971326L);
        return (java.lang.String) result;
      } else {
        // No output stream is requested because there are no arguments to write, so the call goes
        // straight to invoke.
        RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (java.lang.String) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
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
   * Operation index 18. It returns a boolean, unboxed on the reflective path and read with
   * readBoolean on the stream path, and declares RegistryException.
   */
  public boolean isRegistrySecured(String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, isRegistrySecuredMethod, new Object[] {pathname }, -9070697487436783157L);
        return ((Boolean) result).booleanValue();
      } else {
        RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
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
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 19. It returns a boolean and declares only RemoteException, so its catch list
   * matches checkOutItem's.
   */
  public boolean itemExists(String layerName, String pathname) throws RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, itemExistsMethod, new Object[] {layerName, pathname }, 5159774271724425545L);
        return ((Boolean) result).booleanValue();
      } else {
        RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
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

  /**
   * Operation index 20. The primitive recurse flag is handled differently on each path, and the
   * reply is an array of RegistryTreeObject.
   */
  public atg.service.registry.RegistryTreeObject[] listDirectories(String layerName, String pathname, boolean recurse) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        // The argument array holds Objects, so recurse is boxed. For example, true becomes
        // Boolean.TRUE in the third slot.
        Object result = ref.invoke(this, listDirectoriesMethod, new Object[] {layerName, pathname, recurse ? Boolean.TRUE : Boolean.FALSE }, -4808429907006931168L);
        return (atg.service.registry.RegistryTreeObject[]) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
          // The stream path writes recurse as a primitive, matching the boolean parameter in
          // operation 20's signature.
          out.writeBoolean(recurse);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.RegistryTreeObject[]) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 21. It has the same two-string request as getDescriptors but returns a
   * RegistryTreeObject array.
   */
  public atg.service.registry.RegistryTreeObject[] listItems(String layerName, String pathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, listItemsMethod, new Object[] {layerName, pathname }, -1099936811492387867L);
        return (atg.service.registry.RegistryTreeObject[]) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.RegistryTreeObject[]) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 22. It sends two strings, a serialized filter and a boolean, and returns a
   * RegistryTreeObject array.
   */
  public atg.service.registry.RegistryTreeObject[] listObjects(String layerName, String pathname, RegistryFilter filter, boolean recurse) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        // recurse is boxed for the argument array here, and the filter goes in as a plain object
        // in the third slot.
        Object result = ref.invoke(this, listObjectsMethod, new Object[] {layerName, pathname, filter, recurse ? Boolean.TRUE : Boolean.FALSE }, 475102479722868793L);
        return (atg.service.registry.RegistryTreeObject[]) result;
      } else {
        RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
          out.writeObject(filter);
          // Written last and as a primitive, matching the trailing boolean in operation 22's
          // signature.
          out.writeBoolean(recurse);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    ref.invoke(call);
    try {
      ObjectInput in = call.getInputStream();
      return (atg.service.registry.RegistryTreeObject[]) in.readObject();
    } catch (IOException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (java.lang.ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      ref.done(call);
    }
  }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 23, the call with the most parameters. It sends layerName, pathname, item,
   * defaultItem and translator, and returns the remote boolean.
   */
  public boolean putItem(String layerName, String pathname, Object item, Object defaultItem, Translator translator) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, putItemMethod, new Object[] {layerName,
                                                                      pathname,
                                                                      item,
                                                                      defaultItem,
                                                                      translator }, 3925172099876219921L);
        return ((Boolean) result).booleanValue();
      } else {
        RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
          // item, defaultItem and translator are serialized in parameter order. Any of them that
          // is not serializable aborts the call with MarshalException before anything is sent.
          out.writeObject(item);
          out.writeObject(defaultItem);
          out.writeObject(translator);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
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
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 24. The second parameter is spelled pathame, and it is sent in the pathname
   * position of the operation signature.
   */
  public boolean removeItem(String layerName, String pathame) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, removeItemMethod, new Object[] {layerName, pathame }, -2877817212532390897L);
        return ((Boolean) result).booleanValue();
      } else {
        RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathame);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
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
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 25. It sends layerName, sourcePathname and targetPathname in that order and
   * returns the remote boolean.
   */
  public boolean renameItem(String layerName, String sourcePathname, String targetPathname) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, renameItemMethod, new Object[] {layerName, sourcePathname, targetPathname }, 7563092276393439782L);
        return ((Boolean) result).booleanValue();
      } else {
        RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(sourcePathname);
          out.writeObject(targetPathname);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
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
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 26. It is void, so the reflective result is discarded and the stream path
   * reads no reply. The ClientACLEditable argument is serialized after the two strings.
   */
  public void setACLState(String layerName, String pathname, ClientACLEditable acl)
          throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, setACLStateMethod, new Object[] { layerName, pathname, acl }, -7644958947888354301L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
          out.writeObject(acl);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        // With no reply to read, done follows invoke directly.
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation index 27, the last entry in operations. It is void and sends layerName, pathname and
   * a serialized PrincipalPersona owner.
   */
  public void setOwner(String layerName, String pathname, PrincipalPersona owner) throws RegistryException, RemoteException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, setOwnerMethod, new Object[] { layerName, pathname, owner }, -7296397873126150564L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();;
          out.writeObject(layerName);
          out.writeObject(pathname);
          out.writeObject(owner);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
    // No return value is expected, so nothing is read before the connection is handed back with
    // done.
    ref.invoke(call);
        ref.done(call);
}
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (RegistryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

}
