/*
 * Declares how TopologyDef entities are made, found and wrapped. Beyond the create, primary-key
 * lookup and wrap calls, topologies can be found by id, listed a page at a time, counted, or
 * picked out as the primary or the surrogate topology.
 */
package atg.epub.project.pv;

import atg.epub.project.TopologyDef;
import atg.epub.project.TopologyDefHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home of TopologyDef items; redeclares TopologyDefHome's members.
 */
public interface TopologyDefHome_PV
  extends TopologyDefHome
{
  public TopologyDef create()
    throws CreateException, EJBException;

  public TopologyDef create(String pId)
    throws CreateException, EJBException;

  public TopologyDef findByPrimaryKey(String pKey)
    throws FinderException, EJBException;

  /**
   * pOffset and pLimit select one page. A caller that wants every topology can first take
   * countOfAllTopologies and pass it as the limit with offset 0.
   */
  public Collection findAllTopologies(int pOffset, int pLimit)
    throws FinderException, EJBException;

  public TopologyDef findById(String pId)
    throws FinderException, EJBException;

  public int countOfAllTopologies()
    throws FinderException, EJBException;

  /**
   * findPrimary and findSurrogate each return a single topology, so these finders expect at most
   * one of each.
   */
  public TopologyDef findPrimary()
    throws FinderException, EJBException;

  public TopologyDef findSurrogate()
    throws FinderException, EJBException;

  public Collection wrapRepositoryItems(Collection pItems);

  public TopologyDef wrapRepositoryItem(RepositoryItem pItem);

}
