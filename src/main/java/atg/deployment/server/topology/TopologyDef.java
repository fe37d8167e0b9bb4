package atg.deployment.server.topology;

import atg.core.util.ListWrapper;
import atg.deployment.common.DeploymentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

//--------------------------------------------------------------------
/**
 * A Topology Definition. This class serves as a wrapper around the
 * repository topology definition.
 *
 */
public class TopologyDef
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TopologyDef.java#3 $"
      + "$Change: 1174377 $";

  //-------------------------------------
  // members
  //-------------------------------------

  atg.epub.project.TopologyDef mWrapped;

  protected atg.epub.project.TopologyDef getWrapped()
  {
    return mWrapped;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a TopologyDef that wraps the given TopologyDef value.
   */
  protected TopologyDef(atg.epub.project.TopologyDef pWrapped)
  {
    // There is no null check. A null wrapped value makes every method below throw
    // NullPointerException, which is not converted.
    mWrapped = pWrapped;
  }

  /** Protected so no one can use default constructor */
  protected TopologyDef()
  {}

  //-------------------------------------
  // property: Version
  //-------------------------------------
  public int getVersion() throws DeploymentException
  {
    try
    {
      // Each method below wraps an EJBException from the repository object in a
      // DeploymentException.
      return mWrapped.getVersion();
    }
    catch (EJBException exp)
    {
      throw new DeploymentException(exp);
    }
  }

  //-------------------------------------
  // method: copyTo
  //-------------------------------------
  public void copyTo(TopologyDef pDestination) throws DeploymentException
  {
    try
    {
      // The destination is unwrapped to its repository object before copying. A null destination
      // is passed through as null.
      mWrapped.copyTo( (atg.epub.project.TopologyDef) new
        TopologyDefWrapperUnWrapper().unwrap(pDestination));
    }
    catch (EJBException exp)
    {
      throw new DeploymentException(exp);
    }
  }

  /**
   * Method to get the persistent id of this TopologyDef
   *
   * @return String
   */
  public String getID()
     throws DeploymentException
   {
     try {
        return mWrapped.getId();
     }
     catch (EJBException e) {
        throw new DeploymentException(e);
     }
   }


  /**
   * Method to discover if this topology's primary field
   * has been set to  true.
   *
   * @return boolean
   * @exception DeploymentException if there is a problem
   */
  public boolean isPrimary()
    throws DeploymentException
  {
    try
    {
      return mWrapped.isPrimary();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  public void makePrimary()
    throws DeploymentException
  {
    try
    {
      // This sets only this topology's flag. It neither clears the flag on another topology nor
      // writes the change.
      mWrapped.setPrimary(true);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  public void makeSurrogate()
    throws DeploymentException
  {
    try
    {
      mWrapped.setPrimary(false);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }


  /**
   * Returns the assigned targets for this topology, in order of
   * execution.
   *
   * @return List a list of the Target objects contained in this topology
   */
  public List getTargets()
    throws DeploymentException
  {
    try
    {
      // return the results wrapped in our version of a ListWrapper
      // that uses our wrapper class for Unwrapping TargetDefs
      List wrappedList = mWrapped.getTargets();
      return new ListWrapper(wrappedList, new TargetDefWrapperUnWrapper());
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }


  public void prepareInstanceForWrite()
    throws DeploymentException
  {
    try
    {
      mWrapped.prepareInstanceForWrite();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  public void remove()
    throws DeploymentException
  {
    try
    {
      mWrapped.remove();
    }
    catch (EJBException exp)
    {
      throw new DeploymentException(exp);
    }
    catch (RemoveException exp)
    {
      throw new DeploymentException(exp);
    }
  }


  public void setTargets(List pValue)
    throws DeploymentException
  {
    try
    {
      // if the given List is wrapped, use the unwrapped version.
      // otherwise, use the DD unwrapping function.
      if ( pValue instanceof ListWrapper )
      {
        // A null list fails the instanceof test and goes to unwrapCollection.
        mWrapped.setTargets( ( (ListWrapper) pValue).getWrapped());
      }
      else
      {
        mWrapped.setTargets(
          (List) TopologyManager.unwrapCollection(pValue));
     }
    }
    catch (EJBException e)
   {
      throw new DeploymentException(e);
    }
  }


  //-------------------------------------
  // method: addTarget
  //-------------------------------------
  public void addTarget(TargetDef pValue, int pIndex)
    throws DeploymentException
  {
   try
    {
      List targets = mWrapped.getTargets();
      // pIndex must be between 0 and the list size, or List.add throws IndexOutOfBoundsException,
      // which is not converted. This form skips the duplicate check and does not call
      // writeInstance.
      targets.add(pIndex, pValue.mWrapped);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  //-------------------------------------
  // method: addTarget
  //-------------------------------------
  public void addTarget(TargetDef pValue)
    throws DeploymentException
  {
   try
    {
      List targets = mWrapped.getTargets();
      // Adding a target that is already present is a silent no-op. Unlike removeTarget, neither
      // addTarget calls writeInstance.
      if (targets.contains(pValue.mWrapped)) {
         return;
      }
      targets.add(pValue.mWrapped);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  //-------------------------------------
  // method: removeTarget
  //-------------------------------------
  public boolean removeTarget(TargetDef pValue)
    throws DeploymentException
  {
   try
    {
      List targets = mWrapped.getTargets();
      // Only the first occurrence is removed. writeInstance runs even when nothing was removed.
      boolean returnValue = targets.remove(pValue.mWrapped);
      writeInstance();
      return returnValue;
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }


  public void writeInstance()
    throws DeploymentException
  {
    try
    {
      // Every target is written before the topology itself. The first failure stops the loop,
      // leaving later targets and the topology unwritten.
      Collection targets = this.getTargets();
      Iterator iter = targets.iterator();
      while (iter.hasNext()) {
         TargetDef target = (TargetDef) iter.next();
          target.writeInstance();
      }
      mWrapped.writeInstance();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Method to determine if compared topology is functionally identical
   * to this one.
   * The Ids of the topologies are not used.  Note that if the sizes of the
   * topologies are different, we can assume that they are functionally
   * different since we aren't comparing i.e. the distributors or
   * the detail as well.
   *
   * @return true if this topology is functionally equal
   */
  public boolean functionallyEquals(TopologyDef pTopologyDef)
    throws DeploymentException
  {
    // A null argument is never functionally equal.
    if (pTopologyDef == null)
    {
      return false;
    }

    // quick check for real identical equality
    if ( equals(pTopologyDef))
    {
      return true;
    }

    Collection thisTargets = getTargets();
    Collection otherTargets = pTopologyDef.getTargets();

    // get topology manager
    atg.deployment.server.topology.TopologyManager topologyManager =
      atg.deployment.server.topology.TopologyManager.getTopologyManager();

    // quick check for size
    if (thisTargets.size() != otherTargets.size())
      return false;

    // The order check runs only when the manager records no added or deleted targets. Then the
    // primary topology's targets must already be in PrimaryTargetOrderComparator order, or the
    // result is false whatever the two topologies hold.
    if (topologyManager.getTargetsDeleted().size() == 0 &&
      topologyManager.getTargetsAdded().size() == 0)
    {
      // Both lists are copies, so the sort leaves the primary list untouched and can be compared
      // with the unsorted copy.
      List primaryTargets = topologyManager.getPrimaryTopology().getTargets();
      // Get the original order of targets
      List originalOrderList =
        new ArrayList(primaryTargets);
      // Get the targets in primary target order
      List targetOrderList =
        new ArrayList(primaryTargets);
      // sort the list
      Collections.sort(targetOrderList, new PrimaryTargetOrderComparator());

      if (!originalOrderList.equals(targetOrderList))
        return false;
    }

    // Loop through and step through in the topologies one at a time
    // checking to see if they are functionally different
    Iterator thisIterator = thisTargets.iterator();
    Iterator otherIterator = otherTargets.iterator();

    // The sizes already match, so both iterators end together. The targets are compared pair by
    // pair; a primary topology's targets stand in the order of their surrogates.
    while (thisIterator.hasNext() && otherIterator.hasNext())
    {
      TargetDef thisElement = (TargetDef) thisIterator.next();
      TargetDef otherElement = (TargetDef) otherIterator.next();

      if (!thisElement.functionallyEquals(otherElement))
      {
        return false;
      }
    }

    return true;
  }

  public boolean equals(Object pObj)
  {
    if (pObj instanceof TopologyDef)
    {
      // Equality and hash both use the wrapped repository object, so separate wrappers around one
      // object are equal.
      return mWrapped.equals( ( (TopologyDef) pObj).mWrapped);
    }
    else
    {
      return false;
    }
  }

  public int hashCode()
  {
    return mWrapped.hashCode();
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append(getClass().getName());
    buf.append("(");

    buf.append("targets: ");
    Collection targetList = Collections.EMPTY_SET;
    // If getTargets throws, the string shows an empty collection instead of failing.
    try {
      targetList = new ArrayList(getTargets());
    }
    catch(DeploymentException exp) {
      // ignore
    }
    buf.append(targetList);

    buf.append(")");

    return buf.toString();
  }

} // end -- class TopologyDef
