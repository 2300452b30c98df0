/*
 * Unit tests of EventDispatcher, built directly with a process, a handler list and a forwarder
 * that either records into a list or throws. They check three things. A handler that throws from
 * handle or from getServerExecutingProcess does not stop the other handlers. A throwing forwarder
 * still leaves the publish future successful. Forwarding and local delivery match event names in
 * different ways.
 */
package org.melrovex.sonarqube.events.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.melrovex.sonarqube.events.api.ExecutingProcess.COMPUTE_ENGINE;
import static org.melrovex.sonarqube.events.api.ExecutingProcess.SERVER;
import static org.melrovex.sonarqube.events.server.RecordingHandler.event;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.melrovex.sonarqube.events.api.Event;
import org.melrovex.sonarqube.events.api.ExecutingProcess;

class EventDispatcherTest {

  @Test
  void throwingHandlerIsSkippedAndTheOthersStillRun() {
    var failingHandle = new RecordingHandler("a", SERVER) {
      @Override
      public void handle(Event<String> event) {
        throw new IllegalStateException("handle");
      }
    };
    var failingGetter = new RecordingHandler("a", SERVER) {
      @Override
      public ExecutingProcess getServerExecutingProcess() {
        throw new IllegalStateException("getter");
      }
    };
    var ce = new RecordingHandler("a", COMPUTE_ENGINE);
    var last = new RecordingHandler("a", SERVER);
    var forwarded = new ArrayList<Event<?>>();

    // Handlers are listed so that the two failing ones come before the handlers whose results are
    // checked.
    new EventDispatcher(SERVER, List.of(failingHandle, failingGetter, ce, last), forwarded::add)
      .dispatch(event("a"));

    assertEquals(1, last.received.size());
    // The COMPUTE_ENGINE handler does not run here, but it makes the event get forwarded once.
    assertEquals(1, forwarded.size());
  }

  @Test
  void throwingForwarderDoesNotFailThePublish() {
    var server = new RecordingHandler("a", SERVER);
    var dispatcher = new EventDispatcher(SERVER, List.of(server, new RecordingHandler("a", COMPUTE_ENGINE)),
      event -> {
        throw new IllegalStateException("forward");
      });

    // join would throw if the forwarder's exception reached the future.
    new ServerEventAsyncClient(dispatcher).publishInternalEvent(event("a")).join();

    assertEquals(1, server.received.size());
  }

  @Test
  void forwardingNeedsTheExactNameAndLocalDispatchGoesBySupportsEventName() {
    class PrefixHandler extends RecordingHandler {
      PrefixHandler(ExecutingProcess process) {
        super("a", process);
      }

      @Override
      public boolean supportsEventName(String eventName) {
        return eventName.startsWith("a");
      }
    }
    var server = new PrefixHandler(SERVER);
    var ce = new PrefixHandler(COMPUTE_ENGINE);
    var forwarded = new ArrayList<Event<?>>();
    var dispatcher = new EventDispatcher(SERVER, List.of(server, ce), forwarded::add);

    // a.more reaches the local handler through its prefix check, but it is not forwarded because
    // the COMPUTE_ENGINE handler's own name, a, differs.
    dispatcher.dispatch(event("a.more"));
    assertEquals(1, server.received.size());
    assertEquals(List.of(), forwarded);

    var exact = event("a");
    dispatcher.dispatch(exact);
    assertEquals(List.of(exact), forwarded);
  }
}
