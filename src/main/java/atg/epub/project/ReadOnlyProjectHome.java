/*
 * Declares the local EJB home for ReadOnlyProject: creation with or without a project id, lookup
 * by primary key, finders over non-approved projects, and wrapping of repository items as
 * ReadOnlyProject objects.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ReadOnlyProjectHome extends EJBLocalHome {

  public ReadOnlyProject create() throws CreateException, EJBException;

  public ReadOnlyProject create(String p_projectId) throws CreateException, EJBException;

  public ReadOnlyProject findByPrimaryKey(String p_projectId) throws FinderException, EJBException;

  public Collection findNonApprovedProjects() throws FinderException, EJBException;

  /**
   * Gives only a number, where the finder above returns a whole Collection.
   */
  public int countOfNonApprovedProjects() throws FinderException, EJBException;

  public Collection wrapRepositoryItems(Collection p_elements);

  public ReadOnlyProject wrapRepositoryItem(RepositoryItem p_element);

}
