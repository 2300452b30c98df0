package org.melrovex.sonarqube.events.server;

import java.util.Collection;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.melrovex.sonarqube.events.api.Event;
import org.melrovex.sonarqube.events.api.ExecutingProcess;
import org.melrovex.sonarqube.events.api.TaskHandler;

/**
 * Central event dispatcher.
 *
 * <p>Instantiated via {@code @Bean} in {@code EventsServerWebConfiguration} (SERVER,
 * with an optional forwarder) and {@code EventsServerCeConfiguration}
 * (COMPUTE_ENGINE, no forwarder).
 *
 * <h3>Thread Safety</h3>
 * The internal listener list is created once via {@code List.copyOf()} in the
 * constructor and never mutated. Safe for concurrent publishing.
 */
public class EventDispatcher {

  private static final Logger LOGGER = LoggerFactory.getLogger(EventDispatcher.class);

  private final ExecutingProcess currentProcess;
  /**
   * List.copyOf rejects a null collection or null elements, so every entry here is non-null and
   * the list cannot change.
   */
  private final List<TaskHandler<?>> listeners;
  private final @Nullable CrossProcessEventForwarder forwarder;

  /**
   * Creates a dispatcher for the given process context.
   *
   * @param currentProcess the process this dispatcher runs in
   * @param listeners      all registered task handlers
   * @param forwarder      optional cross-process forwarder, may be null
   */
  public EventDispatcher(
    ExecutingProcess currentProcess,
    Collection<? extends TaskHandler<?>> listeners,
    @Nullable CrossProcessEventForwarder forwarder) {
    this.currentProcess = currentProcess;
    this.listeners = List.copyOf(listeners);
    this.forwarder = forwarder;
  }

  /**
   * Publishes an event to the local listeners. If the dispatcher is running on SERVER
   * and a COMPUTE_ENGINE handler exists for the event type, the event is additionally
   * forwarded to CE.
   * Each listener is invoked independently — if one throws, remaining listeners still run.
   */
  public void dispatch(Event<?> event) {
    // Local listeners run first, so forwarding happens only after every local listener has been
    // tried. A failure reading the event's metadata is not caught and reaches the caller.
    dispatchLocally(event);
    if (hasCeHandlerFor(event.metadata().eventType())) {
      forwardToCe(event);
    }
  }

  /**
   * True only on SERVER, and only when some listener's handled event name equals the type exactly
   * and that listener runs on COMPUTE_ENGINE. Local dispatch matches with supportsEventName
   * instead.
   */
  private boolean hasCeHandlerFor(String eventType) {
    if (currentProcess != ExecutingProcess.SERVER) {
      return false;
    }
    for (var l : listeners) {
      try {
        if (eventType.equals(l.getHandledEventName())
          && l.getServerExecutingProcess() == ExecutingProcess.COMPUTE_ENGINE) {
          return true;
        }
      } catch (RuntimeException e) {
        LOGGER.error("Listener '{}' threw an exception during CE handler check for event type '{}', skipping",
          l.getClass().getName(), eventType, e);
      }
    }
    return false;
  }

  /**
   * Forwarding never throws. Without a forwarder the event is not sent to CE, and a warning is
   * logged on every dispatch of that type.
   */
  private void forwardToCe(Event<?> event) {
    if (forwarder != null) {
      try {
        forwarder.forward(event);
      } catch (RuntimeException e) {
        LOGGER.error("Failed to forward event type '{}' to CE", event.metadata().eventType(), e);
      }
    } else {
      LOGGER.warn("CE handler registered for event type '{}' but no CrossProcessEventForwarder "
        + "is configured — event will not be forwarded", event.metadata().eventType());
    }
  }

  /**
   * Dispatches an event to local listeners that support its event type and whose
   * executing process matches the current process. Exceptions are logged per listener.
   */
  public void dispatchLocally(Event<?> event) {
    // Read once, outside the per-listener try, so a failure here propagates to the caller.
    var eventType = event.metadata().eventType();
    for (var l : listeners) {
      try {
        // The checks sit inside the try, so a throwing getter skips only this listener.
        if (l.supportsEventName(eventType)
          && l.getServerExecutingProcess() == currentProcess) {
          invokeListener(l, event);
        }
      } catch (RuntimeException e) {
        LOGGER.error("Listener '{}' threw an exception during dispatch check for event type '{}', skipping",
          l.getClass().getName(), eventType, e);
      }
    }
  }

  /** Calls the listener's {@code handle} method; catches RuntimeExceptions to protect other listeners. */
  private static void invokeListener(TaskHandler<?> listener, Event<?> event) {
    try {
      handleUnchecked(listener, event);
    } catch (RuntimeException e) {
      LOGGER.error("Listener '{}' threw an exception handling event type '{}', skipping",
        listener.getClass().getName(), event.metadata().eventType(), e);
    }
  }

  /**
   * Listeners are matched by event name only, so the payload type is assumed, not checked. A
   * mismatch surfaces inside handle as a ClassCastException, which invokeListener catches.
   */
  @SuppressWarnings("unchecked")
  private static void handleUnchecked(TaskHandler<?> listener, Event<?> event) {
    ((TaskHandler<Object>) listener).handle((Event<Object>) event);
  }
}
