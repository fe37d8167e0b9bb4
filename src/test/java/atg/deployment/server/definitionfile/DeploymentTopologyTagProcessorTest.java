package atg.deployment.server.definitionfile;

import static org.junit.Assert.*;

import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.DefaultXMLToolsFactory;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import org.junit.Test;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** The topology XML is read into the definition file beans, validated against the topology DTD. */
public class DeploymentTopologyTagProcessorTest {
  static XMLReader reader() throws SAXException {
    XMLReader reader = DefaultXMLToolsFactory.getInstance().createXMLReader();
    reader.setFeature("http://xml.org/sax/features/validation", true);
    reader.setEntityResolver(new XMLFileEntityResolver());
    return reader;
  }

  @Test
  public void theSampleTopologyBecomesTargetAgentAndTransportBeans() throws Exception {
    InputStream in = new FileInputStream("config/atg/epub/deployment/topology.xml");
    TopologyElem topology;
    try {
      topology = (TopologyElem) DeploymentTopologyTagProcessor.SINGLETON.parse(reader(), in);
    }
    finally {
      in.close();
    }
    TargetElem[] targets = topology.getTargets();
    assertEquals(1, targets.length);
    assertEquals("Production", targets[0].getTargetName());
    assertEquals("WORKFLOW", targets[0].getDeployType());
    AgentElem agent = targets[0].getAgents()[0];
    assertEquals("ProductionAgent", agent.getAgentName());
    assertArrayEquals(new String[] {"REPOSITORY"}, agent.getPrincipalAsset());
    assertEquals("RMI", agent.getTransport().getTransportType());
    assertEquals("rmi://localhost:8860/atg/epub/AgentTransport", agent.getTransport().getRmiURI());
  }

  static final String HEAD = "<?xml version=\"1.0\"?>\n<!DOCTYPE publishing-deployment-topology SYSTEM "
    + "\"http://www.atg.com/dtds/publishing_deployment/publishing_deployment_1.0.dtd\">\n";

  Object parse(String pXml) throws Exception {
    return DeploymentTopologyTagProcessor.SINGLETON.parse(reader(), new ByteArrayInputStream(pXml.getBytes("UTF-8")));
  }

  @Test
  public void aDocumentBreakingTheDtdIsRejected() throws Exception {
    try {
      // an agent needs a transport
      parse(HEAD + "<publishing-deployment-topology><target><target-name>T</target-name>"
            + "<agent><agent-name>A</agent-name></agent></target></publishing-deployment-topology>");
      fail("invalid topology accepted");
    }
    catch (SAXException expected) {
    }
  }

  @Test
  public void anUnknownEnumeratedValueIsRejected() throws Exception {
    try {
      parse(HEAD + "<publishing-deployment-topology><target><target-name>T</target-name>"
            + "<target-deploy-type>SOMETIMES</target-deploy-type></target></publishing-deployment-topology>");
      fail("unknown deploy type accepted");
    }
    catch (SAXException expected) {
      assertTrue(expected.getMessage().contains("SOMETIMES"));
    }
  }
}
