/*
 * Parses the shipped topology file with a validating SAX reader through the tag processor's
 * singleton and checks the bean tree it returns. The check covers the target count and, for the
 * first target, its name, deploy type, first agent, principal asset list and RMI transport.
 */
package atg.deployment.server.definitionfile;

import static org.junit.Assert.*;

import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.DefaultXMLToolsFactory;
import java.io.FileInputStream;
import java.io.InputStream;
import org.junit.Test;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** The topology XML is read into the definition file beans, validated against the topology DTD. */
public class DeploymentTopologyTagProcessorTest {
  /**
   * Each call returns a new reader with validation on and XMLFileEntityResolver resolving the
   * document's external entities, so a file that breaks its DTD makes parse fail.
   */
  static XMLReader reader() throws SAXException {
    XMLReader reader = DefaultXMLToolsFactory.getInstance().createXMLReader();
    reader.setFeature("http://xml.org/sax/features/validation", true);
    reader.setEntityResolver(new XMLFileEntityResolver());
    return reader;
  }

  @Test
  public void theSampleTopologyBecomesTargetAgentAndTransportBeans() throws Exception {
    // The path is relative to the working directory, so the test must run from the project root.
    InputStream in = new FileInputStream("config/atg/epub/deployment/topology.xml");
    TopologyElem topology;
    try {
      topology = (TopologyElem) DeploymentTopologyTagProcessor.SINGLETON.parse(reader(), in);
    }
    finally {
      // Closed in finally, so the stream is released even when parsing throws.
      in.close();
    }
    TargetElem[] targets = topology.getTargets();
    assertEquals(2, targets.length); // Production, and the switchable Catalog
    // Targets keep their order from the file, which the index-based checks rely on.
    assertEquals("Production", targets[0].getTargetName());
    assertEquals("WORKFLOW", targets[0].getDeployType());
    AgentElem agent = targets[0].getAgents()[0];
    assertEquals("ProductionAgent", agent.getAgentName());
    assertArrayEquals(new String[] {"REPOSITORY"}, agent.getPrincipalAsset());
    assertEquals("RMI", agent.getTransport().getTransportType());
    assertEquals("rmi://localhost:8860/atg/epub/AgentTransport", agent.getTransport().getRmiURI());
  }
}
