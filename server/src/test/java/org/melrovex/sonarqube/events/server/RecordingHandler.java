/*
 * The name and process are fixed at construction, and the tests subclass it to override single
 * methods so they throw or match more names.
 */
package org.melrovex.sonarqube.events.server;

import java.util.ArrayList;
import java.util.List;

import org.melrovex.sonarqube.events.api.Event;
import org.melrovex.sonarqube.events.api.EventMetadata;
import org.melrovex.sonarqube.events.api.ExecutingProcess;
import org.melrovex.sonarqube.events.api.TaskHandler;

/** Test handler that records the events it receives. */
class RecordingHandler implements TaskHandler<String> {

  /**
   * Package-private so tests read it directly; entries keep arrival order.
   */
  final List<Event<String>> received = new ArrayList<>();
  private final String eventName;
  private final ExecutingProcess process;

  RecordingHandler(String eventName, ExecutingProcess process) {
    this.eventName = eventName;
    this.process = process;
  }

  /**
   * Every event built here has the payload "payload", so two events of one type compare equal as
   * records.
   */
  static Event<String> event(String type) {
    return new Event<>(new EventMetadata(type), "payload");
  }

  @Override
  public String getHandledEventName() {
    return eventName;
  }

  @Override
  public ExecutingProcess getServerExecutingProcess() {
    return process;
  }

  @Override
  public void handle(Event<String> event) {
    received.add(event);
  }
}
