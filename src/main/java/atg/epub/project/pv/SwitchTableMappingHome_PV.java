package atg.epub.project.pv;

import atg.epub.project.SwitchTableMapping;
import atg.epub.project.SwitchTableMappingHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home interface for switch table mappings. It declares only creation, lookup by primary key and
 * wrapping, with no other finders or counts. As with the other homes, the wrap methods declare no
 * exceptions.
 */
public interface SwitchTableMappingHome_PV extends SwitchTableMappingHome {




  /**
   * Create a new SwitchTableMapping instance.
   *
   */
  public SwitchTableMapping create ()
    throws CreateException, EJBException;


  /**
   * Create a new SwitchTableMapping instance with the given primary key.
   *
   * @param pId the primary key of the new SwitchTableMapping
   */
  public SwitchTableMapping create (String pId)
    throws CreateException, EJBException;


  /**
   * Find a SwitchTableMapping instance by primary key.
   *
   *
   * @return a SwitchTableMapping instance
   */
  public SwitchTableMapping findByPrimaryKey (String pId)
    throws FinderException, EJBException;


  /**
   * Wrap a collection of repository items.
   *
   * @param pItems a Collection of repository items
   * @return a Collection of wrapper objects wrapping the
   * Repository Items in the specified collection.
   */
  public Collection wrapRepositoryItems (Collection pItems);


  /**
   * Wrap a single repository item.
   *
   * @param pItem a repository item
   * @return a wrapper object wrapping the Repository item
   * specified.
   */
  public SwitchTableMapping wrapRepositoryItem (RepositoryItem pItem);


}
