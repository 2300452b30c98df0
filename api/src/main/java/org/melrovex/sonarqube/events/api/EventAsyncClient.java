package org.melrovex.sonarqube.events.api;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

/**
 * Publishes events. Each future completes once the event, or every event of the batch, has been
 * delivered, and fails when delivery fails.
 */
public interface EventAsyncClient {
  <T> CompletableFuture<Void> publishInternalEvent(Event<T> event);

  CompletableFuture<Void> publishInternalEvents(Collection<Event<?>> events);

  <T> CompletableFuture<Void> publishCrossDomainEvent(Event<T> event);

  CompletableFuture<Void> publishCrossDomainEvents(Collection<Event<?>> events);
}
