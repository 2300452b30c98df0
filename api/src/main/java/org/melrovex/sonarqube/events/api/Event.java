package org.melrovex.sonarqube.events.api;

/**
 * An event: its metadata and its payload.
 *
 * @param <T> the payload type
 */
public record Event<T>(EventMetadata metadata, T payload) {
}
