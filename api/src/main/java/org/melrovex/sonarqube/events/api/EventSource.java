package org.melrovex.sonarqube.events.api;

/**
 * Where an event comes from. Only the domain and service are required; the other components may
 * be null.
 */
public record EventSource(String domain, String service, String environment, String region,
  String instance) {
}
