/*
 * Holds one atg.epub.project.TableMapping and forwards id, version, removal state and the write
 * and remove operations to it. Subclasses reach the same object through getWrapped. The
 * package-visible field is also read directly by the wrapper/unwrapper class in this package.
 */
package atg.deployment.server.topology;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 *
 * A TableMapping
 *
 *
 */
public class TableMapping
  implements Externalizable
{

  //-------------------------------------
  // class version string
  //-------------------------------------
  /** Class version string   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TableMapping.java#3 $"
      + "$Change: 1174377 $";


  //-------------------------------------
  // members
  //-------------------------------------
  atg.epub.project.TableMapping mWrapped;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a TableMapping that wraps the given
   * TableMapping value.
   */
  public TableMapping(atg.epub.project.TableMapping pValue) {
    // The reference is stored as given, not copied. A null is accepted here and only causes a
    // NullPointerException when a forwarding method later calls into it.
    mWrapped = pValue;
  }

  /** Used by externalizable */
  protected TableMapping() {}


  /**
   * Every forwarding method below calls this rather than reading mWrapped, so a subclass override,
   * such as SwitchTableMapping's narrowing cast, applies to all of them.
   */
  protected atg.epub.project.TableMapping getWrapped() {
    return mWrapped;
  }

  public String getId()
    throws EJBException
  {
    return getWrapped().getId();
  }

  public int getVersion()
    throws EJBException
  {
    return getWrapped().getVersion();
  }

  public boolean isRemoved()
    throws EJBException
  {
    return getWrapped().isRemoved();
  }

  public void prepareInstanceForWrite()
    throws EJBException
  {
    getWrapped().prepareInstanceForWrite();
  }

  /**
   * Both RemoveException and EJBException from the wrapped object are passed through to the caller
   * unchanged.
   */
  public void remove()
    throws RemoveException, EJBException
  {
    getWrapped().remove();
  }

  public void writeInstance()
    throws EJBException
  {
    getWrapped().writeInstance();
  }

  public void readExternal(ObjectInput pIn)
    throws IOException, ClassNotFoundException
  {
  }

  public void writeExternal(ObjectOutput pOut)
    throws IOException
  {
  }


} // class TableMapping
