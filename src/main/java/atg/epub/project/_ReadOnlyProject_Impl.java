/*
 * Shared base for both ReadOnlyProject forms. It supplies the readOnlyProject descriptor name and
 * the ReadOnlyProject interface, never reports removal, and its copyTo copies nothing.
 */
package atg.epub.project;

import atg.epub.project.pv.ReadOnlyProject_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

public abstract class _ReadOnlyProject_Impl
  implements ReadOnlyProject_PV, Serializable
{
  public boolean isRemoved() throws EJBException { return false; }

  public String _getItemDescriptorName() { return "readOnlyProject"; }
  public Class _getObjectInterfaceClass() { return ReadOnlyProject.class; }

  public void copyTo(ReadOnlyProject destination)
    throws EJBException
  {
  }

}
