package org.melrovex.sonarqube.events.api;

/**
 * Builds the {@link EventSource} of a domain and a service.
 */
public interface EventSourceBuilder {
  EventSource build(String domain, String service);
}
