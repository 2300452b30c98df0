package org.melrovex.sonarqube.events.server;

import org.melrovex.sonarqube.events.api.Event;

/**
 * Abstraction for forwarding events to another process (SERVER → COMPUTE_ENGINE).
 * Implementations are not part of this module; they are injected into
 * {@link EventDispatcher} via the constructor.
 */
public interface CrossProcessEventForwarder {
  /**
   * Called only after local dispatch has finished. The dispatcher logs any RuntimeException thrown
   * here and does not pass it to the publisher.
   */
  void forward(Event<?> event);
}
