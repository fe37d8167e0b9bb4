package atg.deployment.adapter;

import atg.deployment.DeploymentListener;
import atg.nucleus.GenericService;

import java.util.Comparator;

/**
 * This comparator is used to order a collection of deployment listeners.
 * Order between DistributedDeploymentAdapters (i.e. among themselves) is
 * arbitrary - they are interchangeable.
 * The only constraint is that non-DistributedDeploymentAdapters are ordered
 * before any DistributedDeploymentAdapter. In terms of the comparator
 * contract, when one of the two comparable entities is a DistributedDeploymentAdapter
 * and the other is not, the non-DistributedDeploymentAdapter will be returned as lower
 * than the DistributedDeploymentAdapter.
 * 
 *
 */
public class PublishingDeploymentListenerComparator
  extends GenericService
  implements Comparator<DeploymentListener>
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/PublishingDeploymentListenerComparator.java#3 $$Change: 1174377 $";

  //---------------------------------------
  // Public methods
  //---------------------------------------
  /**
   * Compares two DeploymentListeners for insertion into an ordered list. Two listeners
   * of the same kind (both distributed or both not) compare as equal.
   *
   * @param pListener1 First listener to compare.
   * @param pListener2 Second listener to compare.
   * @return -1, 0 or 1.
   */
  public int compare(DeploymentListener pListener1, DeploymentListener pListener2)
  {
    // Only the kind of listener matters. Null fails instanceof, so a null listener counts as
    // non-distributed. Listeners of the same kind compare as 0, so a stable sort such as
    // Collections.sort keeps their original relative order.
    if (pListener1 instanceof DistributedDeploymentAdapter &&
        pListener2 instanceof DistributedDeploymentAdapter)
      {
        return 0;
      }
    else
      if (! (pListener1 instanceof DistributedDeploymentAdapter) &&
          ! (pListener2 instanceof DistributedDeploymentAdapter))
      {
        return 0;
      }
    else
      if (! (pListener1 instanceof DistributedDeploymentAdapter) &&
          pListener2 instanceof DistributedDeploymentAdapter)
      {
        // Every non-distributed listener sorts before every distributed one.
        return -1;
      }
    else
      if (pListener1 instanceof DistributedDeploymentAdapter &&
          ! (pListener2 instanceof DistributedDeploymentAdapter))
      {
        return 1;
      }

    // The four branches above cover every combination, so this return is reached only in theory.
    return 0;
  }
}
