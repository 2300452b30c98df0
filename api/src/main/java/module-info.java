/**
 * Exposes only the events API package to other modules.
 */
module sonar.events.api {
  exports org.melrovex.sonarqube.events.api;
}
