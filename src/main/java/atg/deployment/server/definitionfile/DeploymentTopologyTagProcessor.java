/*
 * Builds the table that tells the ElemHandlerTagProcessor superclass how each element of the
 * deployment topology XML becomes a Java value, and hands it over in the constructor. Leaf
 * elements use ElemToAtom for free String text or ElemToEnum for text limited to a fixed word
 * list. Structured elements use ElemToBean, whose ElemToProperty entries pair a child element name
 * with the bean property it sets. The beans nest: publishing-deployment-topology holds targets, a
 * target holds agents and repository mappings, and an agent holds vfs mappings and a transport.
 * One shared SINGLETON is built when the class loads.
 */
package atg.deployment.server.definitionfile;

import atg.deployment.common.Constants;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToEnum;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

public class DeploymentTopologyTagProcessor extends ElemHandlerTagProcessor 
    implements Constants {

  static public String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/DeploymentTopologyTagProcessor.java#3 $$Change: 1174377 $";

  /**
   * The Singleton instance of the tag processor.
   */
  public static final DeploymentTopologyTagProcessor SINGLETON = new DeploymentTopologyTagProcessor();

  /**
   * Creates the tag processor with the deployment topology element handlers.
   */
  public DeploymentTopologyTagProcessor() {
    // The static createElemHandlers call runs before the superclass constructor, so the table is
    // complete when the superclass receives it. If introspection failed, the null result is passed
    // on as is.
    super(createElemHandlers());
  } // end of constructor

  /**
   * Create all of the element handlers for the deployment topology
   * definition file.
   *
   * @return <code>ElemHandler</code> array containing all of the element
   * handlers, or null if introspection fails.
   */
  static ElemHandler[] createElemHandlers() {
    // The catch covers the whole array literal, so one handler constructor that throws
    // IntrospectionException discards every handler. A partial table is never returned.
    try {
      // Property names on the right must match setters on the named bean class; for example
      // "vfsMappings" on AgentElem goes to setVfsMappings, which takes a DestinationMappingElem[]
      // built from the vfs-mapping handler below. Plural properties such as targets, agents and
      // vfsMappings receive repeated child elements. principal-asset is registered twice, once as
      // an atom and once as an enum whose words map to identical strings. Under
      // repository-table-mapping, both switch-table-mapping and online-table-mapping fill the same
      // tableMapping property, and OnlineTableMappingElem extends TableMappingElem. The enum lists
      // limit transport-type to JNDI or RMI and target-deploy-type to ONE-OFF or WORKFLOW.
      return new ElemHandler[] {
          new ElemToAtom("target-name", String.class),
          new ElemToAtom("description", String.class),
          new ElemToAtom("prefix", String.class),
          new ElemToAtom("first-prefix", String.class),
          new ElemToAtom("first-suffix", String.class),
          new ElemToAtom("suffix", String.class),
          new ElemToAtom("second-prefix", String.class),
          new ElemToAtom("second-suffix", String.class),
          new ElemToAtom("datasource-name", String.class),
          new ElemToAtom("first-datasource-name", String.class),
          new ElemToAtom("second-datasource-name", String.class),
          new ElemToAtom("agent-name", String.class),
          new ElemToAtom("principal-asset", String.class),
          new ElemToAtom("include-asset-destination", String.class),
          new ElemToAtom("exclude-asset-destination", String.class),
          new ElemToAtom("source-vfs", String.class),
          new ElemToAtom("destination-vfs", String.class),
          new ElemToAtom("jndi-name", String.class),
          new ElemToAtom("rmi-uri", String.class),
          new ElemToAtom("source-repository", String.class),
          new ElemToAtom("destination-repository", String.class),
          new ElemToEnum("principal-asset", new String[] {"ALL", "REPOSITORY", "VFS", "NONE"},
                         new Object[] {"ALL", "REPOSITORY", "VFS", "NONE"}),
          new ElemToEnum("target-deploy-type", new String[] {"ONE-OFF", "WORKFLOW"},
                         new Object[] {"ONE-OFF", "WORKFLOW"}),
          new ElemToEnum("transport-type", new String[] {"JNDI", "RMI"},
                         new Object[] {"JNDI", "RMI"}),
          
          new ElemToBean("publishing-deployment-topology", TopologyElem.class,
            new ElemToProperty[] {
              new ElemToProperty("target", "targets"),
              }),
          new ElemToBean("target", TargetElem.class,
            new ElemToProperty[] {
              new ElemToProperty("target-name", "targetName"),
              new ElemToProperty("description", "description"),
              new ElemToProperty("target-deploy-type", "deployType"),
              new ElemToProperty("agent", "agents"),
              new ElemToProperty("repository-mapping", "repositoryMappings"),
              new ElemToProperty("repository-table-mapping", "repositoryTableMappings"),
            }),
          new ElemToBean("repository-mapping", RepositoryMappingElem.class,
           new ElemToProperty[] {
              new ElemToProperty("source-repository", "sourceRepository"),
              new ElemToProperty("destination-repository", "destinationRepository"),
            }),
          new ElemToBean("repository-table-mapping", RepositoryTableMappingElem.class,
           new ElemToProperty[] {              
              new ElemToProperty("source-repository", "sourceRepository"),
              new ElemToProperty("switch-table-mapping", "tableMapping"),
              new ElemToProperty("online-table-mapping", "tableMapping"),
            }),
          new ElemToBean("online-table-mapping", OnlineTableMappingElem.class,
           new ElemToProperty[] {              
              new ElemToProperty("prefix", "prefix"),
              new ElemToProperty("suffix", "suffix"),
            }),
          new ElemToBean("switch-table-mapping", SwitchTableMappingElem.class,
           new ElemToProperty[] {              
              new ElemToProperty("first-datasource-name", "firstDatasourceName"),
              new ElemToProperty("first-prefix", "firstPrefix"),
              new ElemToProperty("first-suffix", "firstSuffix"),
              new ElemToProperty("second-datasource-name", "secondDatasourceName"),
              new ElemToProperty("second-prefix", "secondPrefix"),
              new ElemToProperty("second-suffix", "secondSuffix"),
             }),
          new ElemToBean("agent", AgentElem.class,
            new ElemToProperty[] {
              new ElemToProperty("agent-name", "agentName"),
              new ElemToProperty("principal-asset", "principalAsset"),
              new ElemToProperty("include-asset-destination", "includeAssetDestination"),
              new ElemToProperty("exclude-asset-destination", "excludeAssetDestination"),
              new ElemToProperty("vfs-mapping", "vfsMappings"),
              new ElemToProperty("transport", "transport"),
            }),
          new ElemToBean("vfs-mapping", DestinationMappingElem.class,
            new ElemToProperty[] {
              new ElemToProperty("source-vfs", "sourceVFS"),
              new ElemToProperty("destination-vfs", "destinationVFS"),
            }),
          new ElemToBean("transport", TransportElem.class,
            new ElemToProperty[] {
              new ElemToProperty("transport-type", "transportType"),
              new ElemToProperty("jndi-name", "jndiName"),
              new ElemToProperty("rmi-uri", "rmiURI"),
            }),
      };      
    } catch (IntrospectionException ie) {
      // The failure is only printed, not rethrown, so control falls through to return null and
      // construction of SINGLETON still completes.
      ie.printStackTrace();
    }

    // Only reached when introspection failed.
    return null;
  } // end of createElemHandlers method

} // end of class DeploymentTopologyTagProcessor
