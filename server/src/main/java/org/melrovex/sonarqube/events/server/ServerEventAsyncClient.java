package org.melrovex.sonarqube.events.server;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.melrovex.sonarqube.events.api.Event;
import org.melrovex.sonarqube.events.api.EventAsyncClient;

/**
 * {@link EventAsyncClient} implementation that publishes events synchronously
 * through an {@link EventDispatcher}.
 *
 * <ul>
 *   <li><b>Web</b>: registered as a {@code @Bean} in {@code EventsServerWebConfiguration}.
 *       Uses the web-process {@link EventDispatcher}.</li>
 *   <li><b>CE</b>: registered as a {@code @Bean} in {@code EventsServerCeConfiguration}.
 *       Uses the CE-process {@link EventDispatcher}, which only dispatches to
 *       {@code COMPUTE_ENGINE} handlers.</li>
 * </ul>
 *
 * <h3>Per-Listener Error Isolation</h3>
 * {@link #publishInternalEvent} delegates to {@link EventDispatcher#dispatch},
 * which catches RuntimeExceptions per listener. A failing listener does not
 * prevent other listeners from receiving the event. Any other RuntimeException
 * is returned as a failed future.
 */
public class ServerEventAsyncClient implements EventAsyncClient {

  private final EventDispatcher dispatcher;

  public ServerEventAsyncClient(EventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  /**
   * The returned future is already complete, because all matching listeners have run on the
   * calling thread.
   */
  @Override
  public <T> CompletableFuture<Void> publishInternalEvent(Event<T> event) {
    try {
      dispatcher.dispatch(event);
      return CompletableFuture.completedFuture(null);
    } catch (RuntimeException e) {
      // Only failures outside per-listener handling get here, such as reading the event's
      // metadata.
      return CompletableFuture.failedFuture(e);
    }
  }

  @Override
  public CompletableFuture<Void> publishInternalEvents(Collection<Event<?>> events) {
    // Every event is dispatched even after a failure. The first exception fails the future and
    // later ones are attached to it as suppressed. An empty collection gives a completed future.
    RuntimeException first = null;
    for (Event<?> event : events) {
      try {
        dispatcher.dispatch(event);
      } catch (RuntimeException e) {
        if (first == null) {
          first = e;
        } else {
          first.addSuppressed(e);
        }
      }
    }
    return first == null ? CompletableFuture.completedFuture(null) : CompletableFuture.failedFuture(first);
  }

  /** Delegates to {@link #publishInternalEvent}. */
  @Override
  public <T> CompletableFuture<Void> publishCrossDomainEvent(Event<T> event) {
    return publishInternalEvent(event);
  }

  /** Delegates to {@link #publishInternalEvents}. */
  @Override
  public CompletableFuture<Void> publishCrossDomainEvents(Collection<Event<?>> events) {
    return publishInternalEvents(events);
  }
}
