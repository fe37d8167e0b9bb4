package atg.deployment.common;

/**
 *  Simple Enumeration designating container
 *  type - Repository or File System.
 */
public enum ContainerType {
  /**
   * toString returns a display label. Use name() to get "REPOSITORY" or "FILE_SYSTEM", for example
   * for valueOf.
   */
  REPOSITORY {
     @Override
     public String toString() {
       return "Repository";
     }
  },
  FILE_SYSTEM {
     @Override
     public String toString() {
       return "File System";
     }
  }
}
