package atg.deployment.server;

/** The head of a topology document (declaration and DOCTYPE), for tests. */
class DeploymentTopologyXml {
  static final String HEAD = "<?xml version=\"1.0\"?>\n<!DOCTYPE publishing-deployment-topology SYSTEM "
    + "\"http://www.atg.com/dtds/publishing_deployment/publishing_deployment_1.0.dtd\">\n";
}
