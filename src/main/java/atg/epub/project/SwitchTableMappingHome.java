/*
 * Declares the local EJB home for SwitchTableMapping: creation with or without an id, lookup by
 * primary key, and wrapping of repository items as SwitchTableMapping objects.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SwitchTableMappingHome extends EJBLocalHome {

  public SwitchTableMapping create() throws CreateException, EJBException;

  public SwitchTableMapping create(String p_id) throws CreateException, EJBException;

  public SwitchTableMapping findByPrimaryKey(String p_id) throws FinderException, EJBException;

  /**
   * Takes and returns a raw Collection, so element types are not checked at compile time.
   */
  public Collection wrapRepositoryItems(Collection p_elements);

  public SwitchTableMapping wrapRepositoryItem(RepositoryItem p_element);

}
