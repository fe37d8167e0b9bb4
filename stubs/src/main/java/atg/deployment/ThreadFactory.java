// Stand-in for the host platform's ThreadFactory: creates the engine's worker threads that apply a deployment's file and repository data.
package atg.deployment;

import atg.deployment.file.FileWorkerThread;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.repository.RepositoryItem;

public interface ThreadFactory {
  FileWorkerThread createFileWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup);
  FileWorkerThread createFileWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch, ThreadGroup pThreadGroup);
  RepositoryWorkerThread createRepositoryWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup);
  RepositoryWorkerThread createRepositoryWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch, ThreadGroup pThreadGroup);
}
