#!/bin/bash
# The program's start: stands in for a phone with the app installed (stubs.device.Console). It starts the server
# stand-in, then the app under Robolectric, and answers the commands read on standard input until quit:
#   printf 'wait 12\nscreen\nquit\n' | bash stubs/console.sh
# Run it after the build (mvn -B test). The app's own output goes to standard error.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/console.classpath >&2
cd 001_com
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file=../stubs/hosts -Djavax.net.ssl.trustStore=../stubs/garden.p12 -Djavax.net.ssl.trustStorePassword=garden \
    -cp "target/test-classes:target/classes:$(cat target/console.classpath)" stubs.device.Console "$@"
