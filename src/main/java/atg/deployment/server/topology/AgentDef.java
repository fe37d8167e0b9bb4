package atg.deployment.server.topology;

import atg.core.util.SetWrapper;
import atg.deployment.common.DeploymentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * Wraps an agent definition of the deployment topology.
 */
public class AgentDef {
  //--------------------------------------------------------------------------
  // constants

  /**
   * Version string for this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/AgentDef.java#3 $$Change: 1174377 $"; 

  //-------------------------------------
  // members
  //-------------------------------------
  /**
   * This object is used to read and write to the database 
   * via Entity EJB
   */

  atg.epub.project.AgentDef mWrapped;

  //--------------------------------------------------------------------------
  // methods

  /**
   * This method returns the wrapped AgentDef object
   */
  protected atg.epub.project.AgentDef getWrapped() {
    // The returned entity is raw, so calls made on it directly do not convert EJBException into
    // DeploymentException.
    return mWrapped;
  }


  /**
   * This is the standard constructor for this object.
   * Create a new AgentDef.
   */
  protected AgentDef(atg.epub.project.AgentDef pDef) {
    // The definition is not checked for null here; every accessor below delegates to it.
    mWrapped = pDef;
  }

  /**
   * Copies this agent definition onto the passed in AgentDef.
   * 
   * @throws DeploymentException if an EJB error occurs while copying.
   */
  public void copyTo(AgentDef pDestination) throws DeploymentException {
    try
    {
      // unwrap turns the destination wrapper back into its raw entity. A null destination reaches
      // the entity as null.
      mWrapped.copyTo((atg.epub.project.AgentDef)new AgentDefWrapperUnWrapper().unwrap(pDestination));
    }
    catch (EJBException e)
    {
      // EJBException is unchecked; converting it keeps callers on the checked DeploymentException
      // contract, as every accessor in this class does.
      throw new DeploymentException(e);
    }
  }

  /**
   * Get the description (in the default locale) corresponding to this 
   * AgentDef.
   */
  public String getDescription() throws DeploymentException {
    try
    {
      return mWrapped.getDescription();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Get the display name (in the default locale) corresponding to this 
   * AgentDef.
   */
  public String getDisplayName() throws DeploymentException {
    try
    {
      return mWrapped.getDisplayName();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  
  /**
   * returns the primary agent this agent is a surrogate for
   * @return AgentDef
   */
  public AgentDef getSurrogateFor() throws DeploymentException 
  {
    try
    {
      // wrap passes a null result through as null, so an agent that stands in for no primary
      // returns null rather than a wrapper around null.
      return (AgentDef)new AgentDefWrapperUnWrapper().wrap(mWrapped.getSurrogateFor());

    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }
  /**
   * Records which primary agent this agent stands in for. The wrapper is unwrapped to its raw
   * entity first, and null passes through as null.
   */
  public void setSurrogateFor(AgentDef pTargetDef) throws DeploymentException 
  {
    try
    {
      mWrapped.setSurrogateFor(
                               (atg.epub.project.AgentDef)new AgentDefWrapperUnWrapper().unwrap(pTargetDef) );
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * returns the parent TargetDef for the this agent 
   * @return TargetDef
   */
  public TargetDef getParentTarget() throws DeploymentException 
  {
    TopologyManager manager = TopologyManager.getTopologyManager();
    // A primary agent is searched for only in the primary topology and any other agent only in the
    // surrogate topology, so an agent listed in the wrong topology is never found.
    if (isPrimary())
    {
      // if primary agent then get its parent from primary topoloogy
      TopologyDef primary = manager.getPrimaryTopology();
      // Either topology may be absent; the method then falls through to null.
      if (primary != null)
      {
        Collection targets = primary.getTargets();
        for (Iterator iter = targets.iterator(); iter.hasNext(); ) 
        {
          TargetDef target = (TargetDef)iter.next() ;
          Collection agents = target.getAgents();
          // contains relies on equals, which compares the wrapped entities, so a different wrapper
          // around the same entity still matches.
          if (agents.contains(this)) 
          {
            return target;
          }        
        }
      }
    }
    else
    {
      // get parent of this agent from surrogate topology
      TopologyDef surrogate = manager.getSurrogateTopology();
      if (surrogate != null)
      {
        Collection targets = surrogate.getTargets();
        for (Iterator iter = targets.iterator(); iter.hasNext(); ) 
        {
          TargetDef target = (TargetDef)iter.next() ;
          Collection agents = target.getAgents();
          if (agents.contains(this)) 
          {
            return target;
          }        
        }
      }
    }
    // Reached when the chosen topology is absent or none of its targets lists this agent.
    return null;
  }
   
  /**
   * Get the set of assets in the destination map that
   * will be excluded from the set of assets that should be
   * deployed by this agent
   */
  public Set getExcludeAssetDestinations() throws DeploymentException {
    try {
      // Returned as stored, without the element wrapping applied to principal assets.
      return mWrapped.getExcludeAssetDestinations();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Get the set of assets in the destination map that
   * will be included in the set of assets that should be
   * deployed by this agent
   */
  public Set getIncludeAssetDestinations() throws DeploymentException {
    try {
      return mWrapped.getIncludeAssetDestinations();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Get the databse ID value for this Entity bean
   */

  public String getID() throws DeploymentException {
    try {
      return mWrapped.getId();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }
  
  /**
   * Return the set of PrincipalAssetEnum values. This property controls whether
   * or not the agent will be responsible for deploying principal assets.
   */
  public Set getPrincipalAssets() throws DeploymentException {
    try {
      // The SetWrapper shows the stored constant names as PrincipalAssetEnum values through
      // PrincipalAssetEnumWrapperUnWrapper, so callers see PrincipalAssetEnum.VFS where the entity
      // holds "VFS".
      return new SetWrapper(mWrapped.getPrincipalAssets(), new PrincipalAssetEnumWrapperUnWrapper());
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Get the map of each destination handle to the query
   * handles mapped to that destination Handle value
   */
  public Map getDestinationMap() throws DeploymentException {
    try {
      return mWrapped.getDestinationMap();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Get the transport definition corresponding to this agent.
   */
  public TransportDef getTransport() throws DeploymentException 
  {
    try {
      return (TransportDef)new TrasportDefWrapperUnWrapper().wrap(mWrapped.getTransport());
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Prepares the wrapped instance for writing.
   * 
   * @throws DeploymentException if an error occurs
   */
  public void prepareInstanceForWrite() throws DeploymentException {
    try
    {
      mWrapped.prepareInstanceForWrite();
    }
    catch (EJBException e)
      {
	throw new DeploymentException(e);
      }
  }

  //--------------------------------------------------------------------------
  /**
   * Method to remove this bean.  This is only used when the EJB is being 
   * removed from persistent storage.
   * 
   * @throws DeploymentException if an error occurs
   */
  public void remove() throws DeploymentException {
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

  //--------------------------------------------------------------------------
  /**
   * Set the description (in the default locale) corresponding to this 
   * agent.
   */
  public void setDescription(java.lang.String pValue) throws DeploymentException {
    try
    {
      mWrapped.setDescription(pValue);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Set the display name (in the default locale) corresponding to this 
   * agent.
   */
  public void setDisplayName(java.lang.String pValue) throws DeploymentException {
    try
    {
      mWrapped.setDisplayName(pValue);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }  
  
  //--------------------------------------------------------------------------
  /**
   * Set the EJB field that contains a set of asset handles
   * that will be excluded when this agent processes the destination map
   */
  public void setExcludeAssetDestinations(Set pValue) throws DeploymentException {
    try
    {
      mWrapped.setExcludeAssetDestinations(pValue);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Set the EJB field that contains a set of asset handles
   * that will be included when this agent processes the destination map
   */
  public void setIncludeAssetDestinations(Set pValue) throws DeploymentException {
    try
    {
      mWrapped.setIncludeAssetDestinations(pValue);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

   //--------------------------------------------------------------------------
  /**
   * Set the EJB field that contains a set of PrincipalAssetEnum values.
   * this property controls whether or not the agent will 
   * be responsible for deploying principal assets.
   */
  public void setPrincipalAssets(Set pValue) throws DeploymentException {
    try
    {
      // A set obtained from getPrincipalAssets hands back its underlying raw set directly. Any
      // other set is passed through TopologyManager.unwrapCollection before it is stored.
      if(pValue instanceof SetWrapper)
      {
        mWrapped.setPrincipalAssets(((SetWrapper)pValue).getWrapped());
      }
      else
      {
        mWrapped.setPrincipalAssets((Set)TopologyManager.unwrapCollection(pValue));
      }
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  
  //--------------------------------------------------------------------------
  /**
   * Set the EJB field that contains the destination map of this agent
   */
  public void setDestinationMap(Map pValue) throws DeploymentException {
    try
    {
      mWrapped.setDestinationMap(pValue);
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  public void setTransport(TransportDef pValue)throws DeploymentException {
    try
    {
      mWrapped.setTransport((atg.epub.project.TransportDef)new TrasportDefWrapperUnWrapper().unwrap(pValue));
    }
    catch ( EJBException e)
    {
      throw new DeploymentException(e);
    }
  }
  //--------------------------------------------------------------------------
  /**
   * returns the surrogate agent for a primary agent
   * expects that this is only called on a primary target
   *
   * @return	Returns the surrogate agent for this primary agent.
   */
  public AgentDef getSurrogate() throws DeploymentException
  {

    TopologyDef surrogate = TopologyManager.getTopologyManager().getSurrogateTopology();
    if (surrogate == null)
    {
      return null;
    }
    // cycle thru all the targets in surrogate topology checking 
    // for agents that are Surrogates for this primary 

    List surrogateAgents   = new ArrayList();
    Collection targets = surrogate.getTargets();
    // a target can have multiple agents
    for (Iterator iter = targets.iterator(); iter.hasNext(); ) 
    {

      TargetDef target = (TargetDef)iter.next() ;
      // cycle all agent to check with the primary agents id
      Iterator iterAgents = target.getAgents().iterator();
      // The first agent found whose surrogate-for matches wins; any later surrogate for the same
      // primary is ignored.
      while (iterAgents.hasNext())
      {
        // get the surrogate agent
        AgentDef surrogateAgent = (AgentDef)iterAgents.next();
        // get its primary agent 
        AgentDef primaryAgent = surrogateAgent.getSurrogateFor();
        // check if the primary's agent id is same as agent under consideration
        if(primaryAgent != null && primaryAgent.getID().equals(getID()))
          // found primary return its surrogate
          return surrogateAgent;
      }
    }
    // No agent in the surrogate topology names this agent as its primary.
    return null;
  }

  //--------------------------------------------------------------------------
  /**
   * Is this a primary agent ?
   *
   * @return		Returns			true	if primary agent
   *				false	if surrogate agent
   */
  public boolean isPrimary() throws DeploymentException 
  {
    try
    {
      // Primary status comes from the topology manager's view of this ID, not from
      // getSurrogateFor.
      return TopologyManager.getTopologyManager().isPrimaryAgent(getID());
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Save any changes to this AgentDef object into the database.
   * @throws DeploymentException if an error occurs while attempting to save this AgentDef object.
   */
  public void writeInstance() throws DeploymentException {
    
    try
    {
      // the transport is written before the agent itself
      if (getTransport() != null) {
	// Each getTransport call builds a new wrapper from the entity's current transport.
	getTransport().writeInstance();
      }
      mWrapped.writeInstance();
    }
    catch (EJBException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Compares configuration rather than identity. ID, description and surrogate-for are not
   * compared, so two distinct agents with the same settings are functionally equal.
   */
  public boolean functionallyEquals(AgentDef pAgentDef) throws DeploymentException {
    // Null doesn't compare
    if ( null == pAgentDef ) {
      return false;
    }
    // Equals implies functional equality
    if ( equals(pAgentDef) ) {
      return true;
    }

    // DisplayName
    if ( null != getDisplayName() && null != pAgentDef.getDisplayName() ) {
      if ( ! getDisplayName().equals(pAgentDef.getDisplayName()) ) {
	return false;
      }
    } else if ( null != getDisplayName() || null != pAgentDef.getDisplayName() ) {
      return false;
    }

    // PrincipalAssets
    if ( ! getPrincipalAssets().equals(pAgentDef.getPrincipalAssets() )) {
      return false;
    }

    // IncludeAssetDestinations
    if ( ! getIncludeAssetDestinations().equals(pAgentDef.getIncludeAssetDestinations() )) {
      return false;
    }

    // ExcludeAssetDestinations
    if ( ! getExcludeAssetDestinations().equals(pAgentDef.getExcludeAssetDestinations() )) {
      return false;
    }

    // DestinationMap
    if ( null == getDestinationMap() && null != pAgentDef.getDestinationMap() ) {
      return false;
    } else if ( null != getDestinationMap() && ! getDestinationMap().equals(pAgentDef.getDestinationMap()) ) {
      return false;
    }

    // Transport
    TransportDef thisTransport  = getTransport();
    TransportDef otherTransport = pAgentDef.getTransport();
    // Transports are compared with TransportDef.functionallyEquals, so two distinct transport
    // entities with the same settings match. Two null transports also match.
    if ( null != thisTransport && null != otherTransport) {
      if ( ! thisTransport.functionallyEquals(otherTransport) ) {
	return false;
      }
    } else if ( null != thisTransport || null != otherTransport ) {
      return false;
    }

    // OK. they're functionally equivalent
    return true;
  }

  /**
   * Two wrappers are equal when they wrap equal entities. getParentTarget relies on this through
   * contains, and hashCode uses the same basis.
   */
  public boolean equals(Object pObj) {
    if ( pObj instanceof AgentDef ) {
      return mWrapped.equals(((AgentDef)pObj).mWrapped);
    } else {
      return false;
    }
  }

  /**
   * Returns the hash code of the wrapped object, consistent with equals.
   */
  public int hashCode() {
    return mWrapped.hashCode();
  }


  /**
   * Returns a String representation of this object
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    // If a getter throws, the fields appended before it are kept and the closing parenthesis is
    // still added.
    try { 
      buf.append("agentName: "+getDisplayName() + "  ");
      buf.append("transport: "+getTransport() + "  ");
      buf.append("principalAssets: ");
      Collection principalAssets = TopologyManager.unwrapCollection(getPrincipalAssets());
      buf.append(principalAssets);
      buf.append(" includeAssetDestinations: ");
      Collection includeAssetDestinations = getIncludeAssetDestinations();
      buf.append(includeAssetDestinations);
      buf.append(" excludeAssetDestinations: ");
      Collection excludeAssetDestinations = getExcludeAssetDestinations();
      buf.append(excludeAssetDestinations);
    } catch ( DeploymentException e ) {
    }
    buf.append(")");
    return buf.toString();
  }
}
