package org.melrovex.sonarqube.events.server;

import org.melrovex.sonarqube.events.api.EventSource;
import org.melrovex.sonarqube.events.api.EventSourceBuilder;

/**
 * Trivial {@link EventSourceBuilder} —
 * constructs an {@link EventSource} with the given domain and service name.
 */
public class ServerEventSourceBuilder implements EventSourceBuilder {

  @Override
  public EventSource build(String domain, String service) {
    // Only the domain and service are set; the other three components are always null.
    return new EventSource(domain, service, null, null, null);
  }
}
