#!/usr/bin/env bash
# Runs the stub backend alone, on this machine: bash stubs/server/run.sh [seed.json] [port]
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/server.classpath -Dmdep.includeScope=test
exec java -cp "target/test-classes:$(cat target/server.classpath)" stubserver.BackendServer "$@"
