#!/bin/bash
# Makes the TLS key of the backend stand-in (not the real backend's), run at build time by pom.xml:
#   stubs/make-key.sh TARGETDIR
# TARGETDIR/stub-keystore.jks: a self-signed key with every name of stubs/hosts (and 127.0.0.1);
# TARGETDIR/stub-trust.jks: its certificate, for -Djavax.net.ssl.trustStore. Password: changeit.
set -e
out=${1:?usage: make-key.sh TARGETDIR}
hosts=$(dirname "$0")/hosts
key=$out/stub-keystore.jks
trust=$out/stub-trust.jks
if [ "$key" -nt "$hosts" ] && [ "$trust" -nt "$hosts" ]; then
  exit 0
fi
mkdir -p "$out"
rm -f "$key" "$trust"
san=$(awk '$1 !~ /^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$hosts")ip:127.0.0.1
keytool -genkeypair -keystore "$key" -storetype JKS -storepass changeit -keypass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=loyalty backend stand-in" -ext "SAN=$san" 2>/dev/null
keytool -exportcert -keystore "$key" -storepass changeit -alias backend -rfc 2>/dev/null \
  | keytool -importcert -noprompt -keystore "$trust" -storetype JKS -storepass changeit -alias backend >/dev/null 2>&1
echo "make-key.sh: made $key and $trust"
