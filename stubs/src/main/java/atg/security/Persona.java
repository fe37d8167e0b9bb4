// Stand-in for the host platform's Persona: an identity (user, role, group) that rights are granted to.
package atg.security;

public interface Persona {
  String getName();
}
