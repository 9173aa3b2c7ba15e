#!/usr/bin/env bash
# Starts and stops a local Apache Cassandra server (org.apache.cassandra:cassandra-all from Maven
# Central) in its own JVM, for the handler's runs and tests.
#   cassandra.sh start   fresh data under var/, returns when logins as cassandra/cassandra work
#   cassandra.sh stop    ends the server this script started
set -euo pipefail
cd "$(dirname "$0")"
VAR=var
PIDFILE=$VAR/cassandra.pid

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

start() {
  if running; then echo "Cassandra is already running (pid $(cat "$PIDFILE"))."; return 0; fi
  if [ ! -s target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
    mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
  fi
  rm -rf "$VAR" && mkdir -p "$VAR"
  # The server's TLS key, and a trust store with its certificate for clients.
  keytool -genkeypair -alias cassandra -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
    -keystore "$VAR/keystore.jks" -storetype JKS -storepass cassandra -keypass cassandra -noprompt 2>/dev/null
  keytool -exportcert -alias cassandra -keystore "$VAR/keystore.jks" -storepass cassandra -file "$VAR/cassandra.crt" 2>/dev/null
  keytool -importcert -alias cassandra -file "$VAR/cassandra.crt" -keystore "$VAR/truststore.jks" \
    -storetype JKS -storepass cassandra -noprompt 2>/dev/null
  # The module flags are those that Cassandra's own options for Java 17 give.
  nohup java -Xms1G -Xmx1G -Xss512k -XX:+UseG1GC \
    -Djdk.attach.allowAttachSelf=true \
    --add-exports java.base/jdk.internal.misc=ALL-UNNAMED \
    --add-exports java.base/jdk.internal.ref=ALL-UNNAMED \
    --add-exports java.base/sun.nio.ch=ALL-UNNAMED \
    --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED \
    --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED \
    --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED \
    --add-exports java.sql/java.sql=ALL-UNNAMED \
    --add-exports java.base/java.lang.ref=ALL-UNNAMED \
    --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED \
    --add-opens java.base/java.lang.module=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.loader=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.ref=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.math=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.module=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED \
    --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED \
    --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
    --add-opens java.base/java.io=ALL-UNNAMED \
    --add-opens java.base/java.nio=ALL-UNNAMED \
    --add-opens java.base/java.util.concurrent=ALL-UNNAMED \
    --add-opens java.base/java.util=ALL-UNNAMED \
    --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED \
    --add-opens java.base/java.math=ALL-UNNAMED \
    --add-opens java.base/java.lang.reflect=ALL-UNNAMED \
    --add-opens java.base/java.net=ALL-UNNAMED \
    -Dcassandra.config="file://$PWD/cassandra.yaml" \
    -Dlogback.configurationFile=logback.xml \
    -Dcassandra.storagedir="$PWD/$VAR" \
    -Dcassandra.logdir="$PWD/$VAR" \
    -Dcassandra.superuser_setup_delay_ms=0 \
    -Dcassandra.skip_wait_for_gossip_to_settle=0 \
    -Dcassandra-foreground=yes \
    -cp "$(cat target/classpath.txt)" org.apache.cassandra.service.CassandraDaemon \
    > "$VAR/stdout.log" 2>&1 < /dev/null &
  echo $! > "$PIDFILE"
  for _ in $(seq 1 240); do
    if ! running; then
      echo "Cassandra failed to start:"; tail -n 30 "$VAR/system.log" "$VAR/stdout.log" 2>/dev/null; rm -f "$PIDFILE"; return 1
    fi
    if grep -q "Starting listening for CQL clients" "$VAR/system.log" 2>/dev/null \
       && grep -q "Created default superuser role" "$VAR/system.log" 2>/dev/null; then
      echo "Cassandra is up on 127.0.0.1:9042 (pid $(cat "$PIDFILE"))."; return 0
    fi
    sleep 0.5
  done
  echo "Cassandra did not accept logins in time; see cassandra/$VAR/system.log"; stop; return 1
}

stop() {
  if ! running; then echo "Cassandra is not running."; rm -f "$PIDFILE"; return 0; fi
  local pid; pid=$(cat "$PIDFILE")
  kill "$pid"
  for _ in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
  kill -9 "$pid" 2>/dev/null || true
  rm -f "$PIDFILE"
  echo "Cassandra stopped."
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop"; exit 2 ;;
esac
