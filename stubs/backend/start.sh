#!/bin/sh
# Starts the stand-in for the app's backend (server.py; the real one cannot be had) on 127.0.0.1:443.
# Usage: start.sh <outdir> [certs]. Makes in <outdir>, if missing, a self-signed certificate for every
# .example host the app names, its JKS trust store (storepass changeit) and a hosts file; starts the
# server in the background (PID in <outdir>/server.pid, requests in <outdir>/requests.log), waits
# until it answers, and prints the JVM flags (also in <outdir>/jvm.args). With certs, only the files.
# BACKEND_DATA=<file> uses another data file. Stop: kill $(cat <outdir>/server.pid)
set -e
DIR=$(cd "$(dirname "$0")" && pwd); mkdir -p "$1"; OUT=$(cd "$1" && pwd)
HOSTS="backend news-service news-api news-host service api.newsportal app media-service api.videoserver media-app cdn channel"
if [ ! -f "$OUT/trust.jks" ]; then
  SAN=$(for h in $HOSTS; do printf 'DNS:%s.example,' "$h"; done)
  openssl req -x509 -newkey rsa:2048 -nodes -keyout "$OUT/key.pem" -out "$OUT/cert.pem" -days 365 \
    -subj "/CN=backend.example" -addext "subjectAltName=${SAN%,}" 2>/dev/null
  keytool -importcert -noprompt -alias backend -file "$OUT/cert.pem" -keystore "$OUT/trust.jks" \
    -storepass changeit -storetype JKS >/dev/null 2>&1
fi
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h.example"; done; } > "$OUT/hosts"
echo "-Djdk.net.hosts.file=$OUT/hosts -Djavax.net.ssl.trustStore=$OUT/trust.jks -Djavax.net.ssl.trustStorePassword=changeit" > "$OUT/jvm.args"
[ "${2:-}" = certs ] && exit 0   # the build makes these files before the test JVM starts
up() { python3 -c "import socket,ssl; ssl.create_default_context(cafile='$OUT/cert.pem').wrap_socket(socket.create_connection(('127.0.0.1', 443)), server_hostname='backend.example').close()" 2>/dev/null; }
if ! up; then
  python3 "$DIR/server.py" "$OUT" "${BACKEND_DATA:-$DIR/data.json}" > "$OUT/server.out" 2>&1 < /dev/null &
  echo $! > "$OUT/server.pid"
fi
i=0
until up; do
  i=$((i + 1)); [ $i -lt 50 ] || { echo "backend did not start, see $OUT/server.out" >&2; exit 1; }; sleep 0.2
done
cat "$OUT/jvm.args"
