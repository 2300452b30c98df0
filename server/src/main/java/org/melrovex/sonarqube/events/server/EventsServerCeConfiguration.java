package org.melrovex.sonarqube.events.server;

import java.util.List;

import org.melrovex.sonarqube.events.api.EventAsyncClient;
import org.melrovex.sonarqube.events.api.EventSourceBuilder;
import org.melrovex.sonarqube.events.api.ExecutingProcess;
import org.melrovex.sonarqube.events.api.TaskHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration for the SonarQube Server <b>Compute Engine</b> JVM.
 *
 * <p>The CE process only handles events with {@code ExecutingProcess.COMPUTE_ENGINE}
 * filtering. Handlers with {@code ExecutingProcess.SERVER} are filtered out by
 * {@link EventDispatcher#dispatchLocally} and never invoked in CE.
 *
 * <ul>
 *   <li>{@link EventSourceBuilder} — builds source with domain/service info</li>
 *   <li>{@link EventDispatcher} (CE) — dispatches to local {@code COMPUTE_ENGINE} handlers only.
 *       No forwarder.</li>
 *   <li>{@link EventAsyncClient} — sends events through the CE-local dispatcher</li>
 * </ul>
 *
 * @see EventDispatcher#dispatchLocally
 */
@Configuration
public class EventsServerCeConfiguration {

  /**
   * Same builder as the Web JVM; the source carries only the domain and service.
   */
  @Bean
  public EventSourceBuilder eventSourceBuilder() {
    return new ServerEventSourceBuilder();
  }

  // No forwarder: a COMPUTE_ENGINE dispatcher never forwards events
  @Bean
  public EventDispatcher eventDispatcher(List<TaskHandler<?>> listeners) {
    // All handlers are passed in. The COMPUTE_ENGINE filter in dispatchLocally drops SERVER
    // handlers, and hasCeHandlerFor is false outside SERVER.
    return new EventDispatcher(ExecutingProcess.COMPUTE_ENGINE, listeners, null);
  }

  /**
   * Handlers run synchronously on the publishing thread.
   */
  @Bean
  public EventAsyncClient eventAsyncClient(EventDispatcher dispatcher) {
    return new ServerEventAsyncClient(dispatcher);
  }
}
