// Stand-in for the host platform's DeploymentProtocol: the conversation of the file deployment
// protocol over a socket's streams, from the sender's side (headers, commands, close).
package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface DeploymentProtocol {
  void sendHeaders(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException;

  void sendCommand(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor, DeploymentCommand pCommand)
    throws IOException;

  void sendClose(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException;
}
