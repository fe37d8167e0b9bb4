package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for TargetDef, where IDs and primary keys are plain strings.
 */
public interface TargetDefHome extends EJBLocalHome{

  /**
   * Creates a new TargetDef with a automatically generated ID.
   */ 
  public TargetDef create () throws CreateException, EJBException;

  /**
   * Creates a new TargetDef with a specified ID.
   */ 
  public TargetDef create (String pId) throws CreateException, EJBException;

  /**
   * Returns the TargetDef with a specified ID.
   */
  public TargetDef findByPrimaryKey (String pPrimaryKey) throws FinderException, 
                                         EJBException;

  /**
   * Takes and returns a raw Collection, so element types are not checked at compile time.
   */
  public Collection wrapRepositoryItems (Collection pRepositoryItems);

  public TargetDef wrapRepositoryItem (RepositoryItem pRepositoryItem);
}
