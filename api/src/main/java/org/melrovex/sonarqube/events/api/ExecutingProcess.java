package org.melrovex.sonarqube.events.api;

/**
 * The JVM a {@link TaskHandler} runs in: the Web JVM ({@code SERVER}) or the Compute Engine JVM.
 */
public enum ExecutingProcess {
  SERVER,
  COMPUTE_ENGINE
}
