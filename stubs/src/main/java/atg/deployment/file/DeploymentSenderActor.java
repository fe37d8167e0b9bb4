// Stand-in for the host platform's DeploymentSenderActor: the sending side of the file deployment
// protocol, told by the protocol how each exchange ended.
package atg.deployment.file;

import atg.nucleus.logging.ApplicationLogging;
import java.util.Map;

public interface DeploymentSenderActor {
  String getDeploymentId();

  Map getDeploymentInfo();

  int getMaximumStringLength();

  long getMaximumFileSize();

  byte[] getBuffer();

  byte[] getBuffer(long pFileSize);

  void registerDeploymentHeaderError(FileDeploymentError pError);

  void registerCommandMessage(DeploymentCommand pCommand, FileDeploymentError pError);

  void registerCommandSuccess(DeploymentCommand pCommand);

  ApplicationLogging getLogger();
}
