#!/usr/bin/env bash
# The README's launch command: builds, then runs com.priveria.fr.Launch under Robolectric against
# the stub API server on 127.0.0.1:8000, which is also the HTTP proxy for ip-api.com.
# OFFLINE=true launches with no network. Lines typed on the standard input press buttons.
set -eu
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.io.tmpdir=target -Dhttp.proxyHost=127.0.0.1 \
    -Dhttp.proxyPort=8000 -Doffline="${OFFLINE:-false}" -cp "target/test-classes:target/classes:$(cat target/classpath)" \
    org.junit.runner.JUnitCore com.priveria.fr.Launch
