package atg.epub.project;

import atg.epub.project.pv.History_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

//-----------------------------------------------------------------------------
// class
//-----------------------------------------------------------------------------
/**
 * Generated implementation of View-Bean methods for the <i>history</i>
 *  item descriptor.
 *
 */
public abstract class _History_Impl
    implements History_PV, Serializable
{
  //---------------------------------------------------------------------------
  // public methods
  //---------------------------------------------------------------------------

  //-------------------------------------
  public boolean isRemoved()
    throws EJBException
  {
    // Defaults to false here; subclasses that wrap an item can report removal.
    return false;
  }

  //-------------------------------------
  /**
   * Returns the item descriptor name for this View object.
   */
  public String _getItemDescriptorName()
  {
    // Must match the "history" descriptor name the homes use for lookup and creation.
    return "history";
  }

  //-------------------------------------
  /**
   * Returns the interface class for this View object.
   */
  public Class _getObjectInterfaceClass()
  {
    return atg.epub.project.History.class;
  }

  //-------------------------------------
  public void copyTo(final History destination)
    throws EJBException
  {
    // The id is not copied, so the destination keeps its own; actionParams and profile are handed
    // over as the same references, not copied here.
    destination.setAction(getAction());
    destination.setActionParams(getActionParams());
    destination.setActionType(getActionType());
    destination.setDescription(getDescription());
    destination.setProfile(getProfile());
    destination.setTimestamp(getTimestamp());
  }
}
