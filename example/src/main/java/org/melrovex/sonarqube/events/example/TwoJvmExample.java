/*
 * Example start: does the part of the two host programs, the Web JVM and the Compute Engine JVM,
 * in one JVM. The CrossProcessEventForwarder registered below is an in-process stand-in for the
 * hop between the JVMs: it hands the event to the Compute Engine context's dispatcher.
 */
package org.melrovex.sonarqube.events.example;

import org.melrovex.sonarqube.events.api.Event;
import org.melrovex.sonarqube.events.api.EventAsyncClient;
import org.melrovex.sonarqube.events.api.EventMetadata;
import org.melrovex.sonarqube.events.api.ExecutingProcess;
import org.melrovex.sonarqube.events.api.TaskHandler;
import org.melrovex.sonarqube.events.server.CrossProcessEventForwarder;
import org.melrovex.sonarqube.events.server.EventDispatcher;
import org.melrovex.sonarqube.events.server.EventsServerCeConfiguration;
import org.melrovex.sonarqube.events.server.EventsServerWebConfiguration;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Publishes each argument {@code type=payload} through the Web JVM's {@link EventAsyncClient}.
 * Both contexts get the same handlers: {@code user.created} runs on SERVER, {@code report.requested}
 * on COMPUTE_ENGINE.
 */
public final class TwoJvmExample {

  private TwoJvmExample() {
  }

  public static void main(String[] args) {
    try (var ce = new AnnotationConfigApplicationContext();
      var web = new AnnotationConfigApplicationContext()) {
      ce.register(EventsServerCeConfiguration.class);
      registerHandlers(ce, "Compute Engine JVM");
      ce.refresh();

      web.register(EventsServerWebConfiguration.class);
      registerHandlers(web, "Web JVM");
      var ceDispatcher = ce.getBean(EventDispatcher.class);
      web.registerBean(CrossProcessEventForwarder.class, () -> ceDispatcher::dispatchLocally);
      web.refresh();

      var client = web.getBean(EventAsyncClient.class);
      for (var arg : args) {
        var parts = arg.split("=", 2);
        var payload = parts.length > 1 ? parts[1] : "";
        client.publishInternalEvent(new Event<>(new EventMetadata(parts[0]), payload)).join();
      }
    }
  }

  private static void registerHandlers(AnnotationConfigApplicationContext context, String jvm) {
    context.registerBean("userCreatedHandler", PrintingHandler.class,
      () -> new PrintingHandler("user.created", ExecutingProcess.SERVER, jvm));
    context.registerBean("reportRequestedHandler", PrintingHandler.class,
      () -> new PrintingHandler("report.requested", ExecutingProcess.COMPUTE_ENGINE, jvm));
  }

  /** Prints the JVM and process it ran in, the event type and the payload. */
  record PrintingHandler(String eventName, ExecutingProcess process, String jvm)
    implements TaskHandler<String> {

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
      System.out.printf("[%s] %s handler: %s %s%n", jvm, process, event.metadata().eventType(),
        event.payload());
    }
  }
}
