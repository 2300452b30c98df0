/*
 * Tests of ServerEventAsyncClient over a real dispatcher with one SERVER handler for type a and a
 * null forwarder. They check how dispatch failures become failed futures, how a batch handles
 * failures, and that cross-domain publishing delivers like internal publishing.
 */
package org.melrovex.sonarqube.events.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.melrovex.sonarqube.events.api.ExecutingProcess.SERVER;
import static org.melrovex.sonarqube.events.server.RecordingHandler.event;

import java.util.List;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;
import org.melrovex.sonarqube.events.api.Event;

class ServerEventAsyncClientTest {

  private final RecordingHandler handler = new RecordingHandler("a", SERVER);
  private final ServerEventAsyncClient client =
    new ServerEventAsyncClient(new EventDispatcher(SERVER, List.of(handler), null));

  @Test
  void unreadableMetadataGivesAFailedFuture() {
    // Null metadata makes reading the event type throw, and the client must return that as a
    // failed future rather than throw it.
    var future = client.publishInternalEvent(new Event<>(null, "payload"));

    var thrown = assertThrows(CompletionException.class, future::join);
    assertInstanceOf(NullPointerException.class, thrown.getCause());
  }

  @Test
  void batchDispatchesEveryEventAndFailsWithTheFirstException() {
    var good = event("a");
    var future = client.publishInternalEvents(List.of(new Event<>(null, "first"), good,
      new Event<>(null, "second")));

    // The good event between two bad ones still runs, so one failure does not stop the rest of the
    // batch.
    assertEquals(List.of(good), handler.received);
    var first = assertThrows(CompletionException.class, future::join).getCause();
    // The later failure is attached to the first one as a suppressed exception.
    assertEquals(1, first.getSuppressed().length);
    assertInstanceOf(NullPointerException.class, first.getSuppressed()[0]);
    // An empty batch completes with a null result.
    assertNull(client.publishInternalEvents(List.of()).join());
  }

  @Test
  void crossDomainCallsDeliverAsTheInternalOnes() {
    var one = event("a");
    var batched = event("a");

    client.publishCrossDomainEvent(one).join();
    client.publishCrossDomainEvents(List.of(batched)).join();

    assertEquals(List.of(one, batched), handler.received);
  }
}
