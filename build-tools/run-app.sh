#!/usr/bin/env bash
# Starts the replacement server and runs the app under Robolectric from its launcher,
# printing each screen that opens with its visible texts. Usage: build-tools/run-app.sh [seconds]
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server/server.py --port 18080 > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
mvn -q -B test -Dtest=AppDriver -Dsurefire.failIfNoSpecifiedTests=false -Ddriver.seconds="${1:-20}" -DtrimStackTrace=true \
  -Dsurefire.useFile=false | grep -v '^\[' || true
