#!/bin/sh
# Builds the MIDlet and starts it in MicroEmulator's window.
# Where there is no display, run it under Xvfb: xvfb-run -a ./run.sh
# Extra JVM options (Bluetooth emulator, score server proxy) come in JAVA_OPTS.
set -e
cd "$(dirname "$0")"
if [ ! -f target/stalingrad.jad ] || [ -z "$SKIP_BUILD" ]; then
  mvn -q package -DskipTests
  mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
# target/test-classes holds the stand-ins of stubs/java: they come before the emulator's own
exec java $JAVA_OPTS -cp "target/test-classes:$(cat target/classpath.txt)" \
  org.microemu.app.Main target/stalingrad.jad
