package org.melrovex.sonarqube.events.api;

/**
 * Handles the events of one type in one process. Implementations are provided by the programs
 * that use this library.
 *
 * @param <T> the payload type
 */
public interface TaskHandler<T> {
  String getHandledEventName();

  /** By default, only the handled event name itself. */
  default boolean supportsEventName(String eventName) {
    return getHandledEventName().equals(eventName);
  }

  /** The process this handler runs in. */
  ExecutingProcess getServerExecutingProcess();

  void handle(Event<T> event);
}
