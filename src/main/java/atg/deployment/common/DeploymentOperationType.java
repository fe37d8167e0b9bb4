package atg.deployment.common;

/**
 * What a deployment does to an asset on the target: add it, update it or delete it.
 */
public enum DeploymentOperationType {
  ADD,
  UPDATE,
  DELETE
}
