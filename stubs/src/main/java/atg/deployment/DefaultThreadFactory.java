// Stand-in for the host platform's default ThreadFactory: plain file and repository worker threads.
package atg.deployment;

import atg.deployment.file.FileWorkerThread;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.repository.RepositoryItem;

public class DefaultThreadFactory implements ThreadFactory {
  public FileWorkerThread createFileWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup) {
    return new FileWorkerThread(pPhase, pDeployment, pThreadGroup);
  }
  public FileWorkerThread createFileWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch, ThreadGroup pThreadGroup) {
    return new FileWorkerThread(pPhase, pDeployment, pThreadBatch, pThreadGroup);
  }
  public RepositoryWorkerThread createRepositoryWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup) {
    return new RepositoryWorkerThread(pPhase, pDeployment, pThreadGroup);
  }
  public RepositoryWorkerThread createRepositoryWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch, ThreadGroup pThreadGroup) {
    return new RepositoryWorkerThread(pPhase, pDeployment, pThreadBatch, pThreadGroup);
  }
}
