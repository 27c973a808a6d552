#!/bin/bash
# The test command: installs what is missing, starts the backend, builds the app and runs every
# test against the backend, then stops it.
set -e
cd "$(dirname "$0")/.."
scripts/backend.sh start
trap 'scripts/backend.sh stop' EXIT
mvn -B test
