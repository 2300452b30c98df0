package org.melrovex.sonarqube.events.server;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.sonarqube.events.api.EventAsyncClient;
import org.melrovex.sonarqube.events.api.EventSourceBuilder;
import org.melrovex.sonarqube.events.api.ExecutingProcess;
import org.melrovex.sonarqube.events.api.TaskHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration for the SonarQube Server <b>Web</b> JVM.
 *
 * <p>The dispatcher runs as {@code ExecutingProcess.SERVER} and uses the optional
 * {@link CrossProcessEventForwarder} to forward events that have a
 * {@code COMPUTE_ENGINE} handler.
 *
 * <ul>
 *   <li>{@link EventSourceBuilder} — builds source with domain/service info</li>
 *   <li>{@link EventDispatcher} (Web) — dispatches to local {@code SERVER} handlers</li>
 *   <li>{@link EventAsyncClient} — sends events through the Web dispatcher</li>
 * </ul>
 *
 * @see EventDispatcher
 */
@Configuration
public class EventsServerWebConfiguration {

  @Bean
  public EventSourceBuilder eventSourceBuilder() {
    return new ServerEventSourceBuilder();
  }

  /**
   * The forwarder may be null. Then SERVER handlers still run, and events with a COMPUTE_ENGINE
   * handler are only logged as not forwarded.
   */
  @Bean
  public EventDispatcher eventDispatcher(List<TaskHandler<?>> listeners,
    @Nullable CrossProcessEventForwarder forwarder) {
    // SERVER handlers are reached locally; COMPUTE_ENGINE handlers are reached only through the
    // forwarder.
    return new EventDispatcher(ExecutingProcess.SERVER, listeners, forwarder);
  }

  @Bean
  public EventAsyncClient eventAsyncClient(EventDispatcher dispatcher) {
    return new ServerEventAsyncClient(dispatcher);
  }
}
