package atg.epub.project.pv;

import atg.epub.project.ReadOnlyProject;
import atg.epub.project.ReadOnlyProjectHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home interface for read-only projects. findNonApprovedProjects takes no start or count, so it
 * returns every match in one Collection, unlike the paged finders on ProjectHome_PV.
 * countOfNonApprovedProjects gives the same total as an int. The wrap methods declare no
 * exceptions.
 */
public interface ReadOnlyProjectHome_PV extends ReadOnlyProjectHome {




  /**
   * Create a new ReadOnlyProject instance.
   *
   */
  public ReadOnlyProject create ()
    throws CreateException, EJBException;


  /**
   * Create a new ReadOnlyProject instance with the given primary key.
   *
   * @param pId the primary key of the new ReadOnlyProject
   */
  public ReadOnlyProject create (String pId)
    throws CreateException, EJBException;


  /**
   * Find a ReadOnlyProject instance by primary key.
   *
   *
   * @return a ReadOnlyProject instance
   */
  public ReadOnlyProject findByPrimaryKey (String pId)
    throws FinderException, EJBException;


  /**
   * Query for non-APPROVED read-only projects
   *
   * @return a Collection of ReadOnlyProject
   */
  public Collection findNonApprovedProjects ()
    throws FinderException, EJBException;


  /**
   * Query to find the count of non-APPROVED read-only projects
   *
   * @return a count
   */
  public int countOfNonApprovedProjects ()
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
  public ReadOnlyProject wrapRepositoryItem (RepositoryItem pItem);


}
