package atg.epub.project;

import atg.epub.project.pv.SwitchTableMapping_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 * Abstract base class for the bean and repository implementations
 * of SwitchTableMapping.
 */

public abstract class _SwitchTableMapping_Impl 
  implements     SwitchTableMapping_PV,
                Serializable
{
      /**
     * Check if this item has been removed or deleted from the repository.
     * @return true if deleted
     */
  public boolean isRemoved() throws EJBException {
    // Default for beans, which are never stored and so never removed. Repository wrappers answer
    // from the item.
    return false;
  }

  /**
   * Method to return the item descriptor name for this entity 
   * bean
   */
  public String _getItemDescriptorName() {
    // Must match the descriptor name the homes pass to RJSupport.
    return "switchTableMapping";
  }
  
  /**
   * Method to return the object interface of this entity
   * bean
   */
  public Class _getObjectInterfaceClass() {
    return atg.epub.project.SwitchTableMapping.class;
  }

  /**
  * Method to copy the contents of this entity bean 
  * to another entity bean
  *
  * @param destination the destination bean to which the
  * contents of this entity are copied
  */
  public void copyTo(SwitchTableMapping destination)
      throws EJBException {
        
      // Copies every property except id and version, so the destination keeps its own id.
      destination.setFirstDatasourceName( 
      (String)getFirstDatasourceName());
      destination.setFirstPrefix( 
      (String)getFirstPrefix());
      destination.setFirstSuffix( 
      (String)getFirstSuffix());
      destination.setSecondDatasourceName( 
      (String)getSecondDatasourceName());
      destination.setSecondPrefix( 
      (String)getSecondPrefix());
      destination.setSecondSuffix( 
      (String)getSecondSuffix());
      destination.setType( 
      (TableMappingType)getType());
        }
        public void copyTo(TableMapping destination) throws EJBException
         {
          // A SwitchTableMapping destination receives the full copy. Any other TableMapping gets
          // only the type.
          if (destination instanceof SwitchTableMapping) 
      {
        this.copyTo((SwitchTableMapping) destination);
        return;
      }

            destination.setType( 
		(TableMappingType)getType());
        }

}
