/*
 * Integration tests that start the Web and Compute Engine Spring configurations and publish
 * through the EventAsyncClient bean each one provides. Handlers record what they receive and the
 * forwarder bean appends to a list, so each test can see which process ran each handler and what
 * left the Web side. The tests cover forwarding from Web, starting Web without a forwarder,
 * Compute Engine delivery that never forwards, and the EventSourceBuilder bean.
 */
package org.melrovex.sonarqube.events.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.melrovex.sonarqube.events.api.ExecutingProcess.COMPUTE_ENGINE;
import static org.melrovex.sonarqube.events.api.ExecutingProcess.SERVER;
import static org.melrovex.sonarqube.events.server.RecordingHandler.event;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.melrovex.sonarqube.events.api.Event;
import org.melrovex.sonarqube.events.api.EventAsyncClient;
import org.melrovex.sonarqube.events.api.EventSourceBuilder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Starts each configuration as its host does, with handler beans and an optional forwarder. */
class EventsServerConfigurationTest {

  /**
   * JUnit makes a new test instance for each test method, so this list starts empty in every test.
   */
  private final List<Event<?>> forwarded = new ArrayList<>();

  private AnnotationConfigApplicationContext start(Class<?> configuration, boolean withForwarder,
    RecordingHandler... handlers) {
    var context = new AnnotationConfigApplicationContext();
    context.register(configuration);
    for (var i = 0; i < handlers.length; i++) {
      var handler = handlers[i];
      // Indexed names keep each handler a separate bean.
      context.registerBean("handler" + i, RecordingHandler.class, () -> handler);
    }
    if (withForwarder) {
      context.registerBean(CrossProcessEventForwarder.class, () -> forwarded::add);
    }
    // Refresh comes after every registration, so all the beans above are part of the started
    // context.
    context.refresh();
    return context;
  }

  @Test
  void webRunsServerHandlersAndForwardsComputeEngineTypes() {
    var server = new RecordingHandler("a", SERVER);
    var ce = new RecordingHandler("a", COMPUTE_ENGINE);
    var event = event("a");
    try (var context = start(EventsServerWebConfiguration.class, true, server, ce)) {
      // join waits for delivery before the context is closed and the lists are checked.
      context.getBean(EventAsyncClient.class).publishInternalEvent(event).join();
    }
    assertEquals(List.of(event), server.received);
    assertEquals(List.of(), ce.received);
    assertEquals(List.of(event), forwarded);
  }

  @Test
  void webStartsWithoutForwarder() {
    // The first run has neither handlers nor a forwarder, so publishing with nothing to do must
    // still complete.
    try (var context = start(EventsServerWebConfiguration.class, false)) {
      context.getBean(EventAsyncClient.class).publishInternalEvent(event("a")).join();
    }
    var server = new RecordingHandler("a", SERVER);
    try (var context = start(EventsServerWebConfiguration.class, false, server,
      new RecordingHandler("a", COMPUTE_ENGINE))) {
      context.getBean(EventAsyncClient.class).publishInternalEvent(event("a")).join();
    }
    assertEquals(1, server.received.size());
  }

  @Test
  void computeEngineRunsOnlyItsHandlersAndNeverForwards() {
    var server = new RecordingHandler("a", SERVER);
    var ce = new RecordingHandler("a", COMPUTE_ENGINE);
    var published = event("a");
    var fromWeb = event("a");
    try (var context = start(EventsServerCeConfiguration.class, true, server, ce)) {
      context.getBean(EventAsyncClient.class).publishInternalEvent(published).join();
      // Hands an event straight to local delivery, which is the path events take when forwarded
      // from the Web side.
      context.getBean(EventDispatcher.class).dispatchLocally(fromWeb);
    }
    assertEquals(List.of(published, fromWeb), ce.received);
    assertEquals(List.of(), server.received);
    // Even with a forwarder bean present, the Compute Engine side forwards nothing.
    assertEquals(List.of(), forwarded);
  }

  @Test
  void eventSourceKeepsDomainAndServiceOnly() {
    try (var context = start(EventsServerCeConfiguration.class, false)) {
      var source = context.getBean(EventSourceBuilder.class).build("domain", "service");
      assertEquals("domain", source.domain());
      assertEquals("service", source.service());
      assertNull(source.environment());
      assertNull(source.region());
      assertNull(source.instance());
    }
  }
}
