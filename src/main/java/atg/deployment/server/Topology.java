package atg.deployment.server;

import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.topology.AgentDef;
import atg.deployment.server.topology.TargetDef;
import atg.deployment.server.topology.TopologyDef;
import atg.deployment.server.topology.TransportDef;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Topology represents a collection of targets and transports defined by the user.
 * 
 */
class Topology implements Constants
{
	//-------------------------------------
	/** Class version string **/
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/Topology.java#3 $$Change: 1174377 $";

	//-------------------------------------
	/** Array of target definitions for the topology **/
	static TargetDef[] sTargetDefArray = new TargetDef[0];
	/** Array of agent definitions for a target **/
	static AgentDef[] sAgentDefArray = new AgentDef[0];

	//-------------------------------------
	// Members
	//-------------------------------------
	/** The deployment server **/
	DeploymentServer mServer;
	/** The targets for this topology **/
	Target[] mTargets;
	/** The current topology element **/
	TopologyDef mTopologyElement;
	/** The current topology version */
	int mVersion;

	   /**
    * Constructor
    */
   Topology(DeploymentServer pServer) throws DeploymentException
   {
      // mServer must be set before instantiate() runs, since it is dereferenced at once; the
      // no-argument constructor leaves it null and loads nothing.
      mServer = pServer;
      instantiate();
   }
       
       
	   /**
	 * Add a default empty No Argument Constructor
	 */
	   Topology()
	  {
	  }

   /**
    * Initialize the topology information
    */
   public void instantiate() throws DeploymentException
   {
      // get the topology def
		if( mServer.getTopologyManager() == null )
		{
			// Without a topology manager there is no primary topology to read targets from.
			ResourceUtil.exception( "NO_TOPOLOGY_MANAGER" );
		}   	
		TopologyDef element  = mServer.getTopologyManager().getPrimaryTopology();
		
      // With no primary topology, mTargets stays null and the version stays 0. The lookup methods
      // below accept a null target array.
      if (element == null)
      {
         // if there is no topology information then thats ok.. no targets to initialize
         return;
      }

		// The element and version are stored before the targets are built. If createTargets
		// throws, these two fields are already updated while mTargets keeps its earlier value.
		mTopologyElement = element;
		setVersion( element.getVersion() );
      // get the targets
      mTargets = createTargets(element);
   }

   /*
	* Get the topology version
	*/
	public int getVersion()
	{
		// This is 0 until a primary topology has been loaded.
		return mVersion;
	}

	/*
	* Set the version
	*/
	private void setVersion( int pVersion )
	{
		mVersion = pVersion;
	}

   /**
    * Get the list of targets in this topology
    * 
    * @return the array of targets in this topology
    */
   public Target[] getTargets()
   {
      return mTargets;
   }


   /**
   * Get the target corresponding to the given name.
   *
   * @param pTargetName is the name of the target to lookup.
   * @return the corresponding target, or null if none exists.
   */
   public Target getTargetByName( String pTargetName )
   {
		Target[] targets = getTargets();
		// The null check covers a topology with no primary definition or no targets. A null name
		// never matches, so null is returned.
		for( int tIdx = 0; targets != null && tIdx < targets.length; tIdx++ )
		{
			if( targets[tIdx].getName().equals(pTargetName) )
			{
				return targets[tIdx];
			}
		}
		return null;
   } // end, getTargetByName()



   /**
   * Get the target corresponding to the given id.
   *
   * @param pTargetID is the id of the target to lookup.
   * @return the corresponding target, or null if none exists.
   */
   public Target getTargetByID( String pTargetID )
   {
		Target[] targets = getTargets();
		// Targets are matched by ID, not display name. The first match wins.
		for( int tIdx = 0; targets != null && tIdx < targets.length; tIdx++ )
		{
			if( targets[tIdx].getID().equals(pTargetID) )
			{
				return targets[tIdx];
			}
		}
		return null;
	}
   

   //-------------------------------------
   // Object creation helpers
   //-------------------------------------
   /**
    * Create the Target objects as defined by the given topoology element
    *
	 * @param pTopologyElement is the topology definition
	 * @post extract target information
    * @return an array of Target objects or null
    */
   Target[] createTargets(TopologyDef pTopologyElement) throws DeploymentException
   {
	  // extract the targets
	  TargetDef[] targets = getTargetElements(pTopologyElement);
	  // A missing or empty target list is passed on as null, not as an empty array, so
	  // getTargets() can return null.
	  if( targets == null )
		{
	     return null;
		}

	  // create the Target instances
      Target[] returnTargets = new Target[targets.length];
	  // One Target is built per TargetDef, in the order the definition lists them. An exception
	  // for any target aborts the whole array.
	  for( int tIdx = 0; tIdx < targets.length; tIdx++ )
	  {
			// get the target name
		 String targetName = targets[tIdx].getDisplayName();
			Vector targetAgents = new Vector();
			
			// get its agents
			AgentDef[] agents = getAgentElements( targetName, targets[tIdx] );
			insurePrincipal(targetName, agents);

			// iterater through the agents
			for( int aIdx = 0; aIdx < agents.length; aIdx++ )
			{
				// create the reference for this agent
				 AgentRef  ref = createAgentRef(targetName, agents[aIdx]);
				 
				 targetAgents.add(ref);
			}

			// convert vector of agent references to array
			AgentRef[] agentRefs = new AgentRef[targetAgents.size()];
			// Agent references keep the order of the array taken from the agent set.
			targetAgents.copyInto(agentRefs);
	      
		  // create the new target object
		  returnTargets[tIdx] = new Target(mServer, targets[tIdx], agentRefs);
	  }
	  return returnTargets;
   } // end, createTargets()


   /**
    * Get the topology definitions.
    *
	* @param pTopologyElement is the topology element to retrieve targets for
    */
   TargetDef[] getTargetElements(TopologyDef pTopologyElement) throws DeploymentException
   {
	  List targets = pTopologyElement.getTargets();
	  // Having no targets is not an error. It is logged at info level and reported as null.
	  if( targets == null || targets.size() <= 0 )
	  {
			if( mServer.isLoggingInfo() )
			{
			 mServer.logInfo( RConstants.NO_TARGETS_DEFINED );
			}
	     return null;
		}
		// The shared zero-length array only supplies the element type. List.toArray allocates a
		// new TargetDef[] of the right size whenever the list is not empty, so the static array is
		// never written to.
		return (TargetDef[])targets.toArray( sTargetDefArray );
   } // end, getTargetElements()


   /**
    * Get the TargetDef's agent definitions
    *
	 * @param pTargetName is the target name
	 * @param pTargetElement is the target element to retrieve
    */
   AgentDef[] getAgentElements(String pTargetName, 
										    TargetDef       pTargetElement) throws DeploymentException
   {
		Set agents = pTargetElement.getAgents();
		// Unlike a topology with no targets, a target with no agents is reported as an error
		// naming the target.
		if( agents == null || agents.size() <= 0 )
		{
	     ResourceUtil.exception( "NO_AGENTS_DEFINED", pTargetName );
		}

		// return the array
		return (AgentDef[])agents.toArray( sAgentDefArray );
   } // end, getAgentElements()    

	
	   /**
	 * Make sure there is a principal defined.
	 */
	void insurePrincipal( String   pTargetName, 
							     AgentDef[] pAgents )
	   throws DeploymentException
	  {
	  }
	

   /**
    * Create the AgentRef as defined by the AgentDef
    *
	 * @param pTargetName is the target name
	 * @param pAgentElement is the agent element for that target
    * @return an AgentRef for the given AgentDef.
    */
   AgentRef createAgentRef(String pTargetName,
			     							  AgentDef       pAgentElement) throws DeploymentException
   {
	  
	  // create the agent reference
	  AgentRef agent = new AgentRef( mServer, pAgentElement, null );
	  return agent;
   } // end, createAgentRef()
   

   /**
    * Create the AgentTransport as defined by the AgentDef
    *
	 * @param pAgentElement is the agent element to create an agent transport for
	 * @param pThrowInstantiationErrors is true if errors thrown while instantiating should throw an exception
    * @return an AgentTransport for the given AgentDef.
    */
   AgentTransport createAgentTransport(AgentDef pAgentElement, 
									boolean pThrowInstantiationErrors) throws DeploymentException
   {
		// get the transport definition
		TransportDef transport = pAgentElement.getTransport();
		if( transport == null )
		{
			ResourceUtil.exception( "NO_TRANSPORT_DEFINED", pAgentElement.getDisplayName() );
		}

		String transportType = transport.getTransportTypeAsConstant();
		if( transportType == null )
		{
		 ResourceUtil.exception( "NO_TRANSPORT_TYPE_DEFINED", pAgentElement.getDisplayName() );
		}
			
		// Only the JNDI and RMI transport types are handled. Any other constant falls through to
		// the UNKNOWN_TRANSPORT_TYPE exception.
		if( transportType == "JNDI" )
		{
			return createJNDIAgentTransport( pAgentElement, transport, pThrowInstantiationErrors );
		}
		else if( transportType == "RMI" )
		{
			return createRMIAgentTransport( pAgentElement, transport, pThrowInstantiationErrors );
		}
		
		// else throw an error
		ResourceUtil.exception( "UNKNOWN_TRANSPORT_TYPE", transportType );
		// This is reached only if the exception call above returns normally. The caller then gets
		// null.
		return null;
	} // end, createAgentTransport()   
   

   /**
    * Create the AgentTransport as defined by the AgentDef
    *
	 * @param pAgentElement is the agent element to create an agent transport for
	 * @param pTransportElement is the transport element defined by the user
	 * @param pThrowInstantiationErrors is true if errors thrown while instantiating should throw an exception
    * @return an AgentTransport definied by a JNDI tag.
    */
   AgentTransport createJNDIAgentTransport( AgentDef      pAgentElement, 
															 TransportDef  pTransportElement,
															 boolean       pThrowInstantiationErrors )
	   throws DeploymentException
	{
	   AgentTransport transport = null;
		String jndiName = pTransportElement.getJndiName();
		if( jndiName == null )
		{
			ResourceUtil.exception( "MISSING_JNDI_TRANSPORT", pAgentElement.getDisplayName() );
		}

		
		// try to lookup the JNDI name
		InitialContext ctx = null;
		try 
		{
			// lookup the jndi transport
		 ctx = new InitialContext();
			transport = (AgentTransport)ctx.lookup( jndiName );
			// A lookup that finds nothing is only logged, whatever pThrowInstantiationErrors says,
			// and null is returned.
			if( transport == null )
			{
				if( mServer.isLoggingError() )
				{
					mServer.logError( ResourceUtil.format( RConstants.JNDI_TRANSPORT_NOT_FOUND, jndiName ) );
				}
			}
	    }
		catch( NamingException ne )
		{
			// The flag decides whether a naming failure is raised or only logged. In the logged
			// case the method returns null.
			if( pThrowInstantiationErrors == true )
			{
	        ResourceUtil.exception( ne, "JNDI_TRANSPORT_LOOKUP", jndiName );
			}
			else  // just log the error
			{
				if( mServer.isLoggingError() )
				{
		   	  mServer.logError( ResourceUtil.format( RConstants.JNDI_TRANSPORT_LOOKUP, jndiName ), ne );
				}
			}
		}
		finally
		{
			if( ctx != null )
			{
				try { ctx.close(); } catch( NamingException ce ) {}
			}
		}
		return transport;
   } // end, createJNDIAgentTransport()   


   /**
    * Create the RMI AgentTransport as defined by the AgentDef
    *
	 * @param pAgentElement is the agent element to create an agent transport for
	 * @param pTransportElement is the transport element defined by the user
	 * @param pThrowInstantiationErrors is true if errors thrown while instantiating should throw an exception
    * @return an AgentTransport defined by an RMI URI, or null.
    */
   AgentTransport createRMIAgentTransport( AgentDef      pAgentElement, 
													        TransportDef  pTransportElement,
															  boolean       pThrowInstantiationErrors )
	   throws DeploymentException
	{
		String uri = pTransportElement.getRmiURI();
		if( uri == null )
		{
			ResourceUtil.exception( "NO_URI_DEFINED", pAgentElement.getDisplayName() );
		}

		try 
		{
			// Any exception from the constructor is caught here, including runtime exceptions, and
			// handled according to pThrowInstantiationErrors.
			return new RMIServerAgentTransport( mServer, pAgentElement.getDisplayName(), uri );
	    }
		catch( Exception e )
		{
			if( pThrowInstantiationErrors == true )
			{
				ResourceUtil.exception( e, "RMI_INSTANTIATION", uri );
			}
			else  // just log the error
			{
				if( mServer.isLoggingError() )
				{
		 	   mServer.logError( ResourceUtil.format( RConstants.RMI_INSTANTIATION, uri ), e  );
				}
			}
		 // Null is returned only when instantiation errors are logged instead of thrown.
		 return null;
		}
	} // end, createRMIAgentTransport()   

} // end, Topology()
