package atg.deployment.server.topology;

import atg.deployment.common.DeploymentException;

import java.util.Comparator;
import java.util.List;

class PrimaryTargetOrderComparator
  implements Comparator
{
  /**
   * Orders primary targets by the position of their surrogate targets
   * in the surrogate topology.
   */
  public int compare(Object pObject1, Object pObject2) 
  {
    try 
    { 
      TargetDef targetDef1 = (TargetDef) pObject1;
      TargetDef targetDef2 = (TargetDef) pObject2;
  
      TopologyManager manager = TopologyManager.getTopologyManager();
      // Primary targets are ordered by where their surrogates appear in the surrogate topology's
      // target list, which is fetched again on every comparison.
      List surrogateTargets = manager.getSurrogateTopology().getTargets();
      TargetDef surrogate1 = targetDef1.getSurrogate();
      int index1 = surrogateTargets.indexOf(surrogate1);
      TargetDef surrogate2 = targetDef2.getSurrogate();
      // indexOf gives -1 when a surrogate is missing from the list, so such targets sort ahead of
      // all others.
      int index2 = surrogateTargets.indexOf(surrogate2);
  
      return (new Integer(index1)).compareTo(new Integer(index2));
    }
    catch ( DeploymentException exp )
    {
      // TODO generate warning message
      exp.printStackTrace();
      // On failure the sort is aborted rather than given an arbitrary order.
      throw new IllegalStateException("Unable to order primary targets: " + exp.getMessage(), exp);
    }
    
  }
}
