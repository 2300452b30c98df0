/**
 * Exports the server package; Spring context and JSpecify are optional at runtime (requires
 * static).
 */
module sonar.events.server {
    requires sonar.events.api;
    requires org.slf4j;
    requires static spring.context;
    requires static org.jspecify;

    exports org.melrovex.sonarqube.events.server;
}
