package org.melrovex.sonarqube.events.api;

/**
 * Describes an {@link Event}; its type selects the handlers that receive it.
 */
public record EventMetadata(String eventType) {
}
