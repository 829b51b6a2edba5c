#!/usr/bin/env bash
# Makes the server stand-in's self-signed certificate for the app's server names (server.p12) and
# a trust store holding it (truststore.p12), in the folder given. Not committed; made at build time.
set -euo pipefail
OUT=$1
[ -f "$OUT/truststore.p12" ] && exit 0
mkdir -p "$OUT"
HOSTS=$(grep -v '^#' "$(dirname "$0")/hosts" | awk 'NF {print "dns:" $2}' | paste -sd, -)
keytool -genkeypair -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=data.resortapp.example" -ext "SAN=$HOSTS,ip:127.0.0.1" >/dev/null 2>&1
keytool -exportcert -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -alias server -file "$OUT/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit -alias server -file "$OUT/server.cer" >/dev/null 2>&1
