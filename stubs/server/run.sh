#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server) in the foreground: compiles it into target/stub-server/classes,
# makes a certificate for every host name in stubs/hosts, writes the trust store the app's JVM uses
# (target/stub-server/truststore.p12, password changeit) and serves HTTPS on 127.0.0.1:443 (or $STUB_PORT).
set -euo pipefail
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
OUT="$ROOT/target/stub-server"
GSON="${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}"
[ -f "$GSON" ] || { echo "stub server: $GSON missing (run any mvn build of the project first)"; exit 2; }

PORT="${STUB_PORT:-443}"
# Checked before the certificate is remade, so a server already running keeps a trust store that matches it.
if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
    echo "stub server: something already listens on 127.0.0.1:$PORT (another stub server?); stop it first."
    exit 3
fi

mkdir -p "$OUT/classes"
javac -encoding UTF-8 -nowarn -d "$OUT/classes" -cp "$GSON" "$ROOT"/stubs/server/*.java

SAN=$(awk '$1 == "127.0.0.1" { printf "%sdns:%s", (n++ ? "," : ""), $2 }' "$ROOT/stubs/hosts")
rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"
keytool -genkeypair -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -alias stub -keyalg RSA -keysize 2048 \
    -validity 825 -dname "CN=stub server" -ext "SAN=$SAN,ip:127.0.0.1" -ext "EKU=serverAuth" >/dev/null 2>&1
keytool -exportcert -rfc -keystore "$OUT/server.p12" -storepass changeit -alias stub -file "$OUT/server.crt" >/dev/null 2>&1
# Certificates stored in the clear, so the trust store loads with or without its password.
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE -importcert -noprompt -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit -alias stub \
    -file "$OUT/server.crt" >/dev/null 2>&1

exec java -Djava.awt.headless=true -cp "$OUT/classes:$GSON" stubserver.StubServer \
    "$ROOT/stubs/server/data.json" "$OUT/server.p12" "$PORT"
