@NullMarked
package org.melrovex.sonarqube.events.server;

import org.jspecify.annotations.NullMarked;
