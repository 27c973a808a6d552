#!/bin/bash
# The start command: starts the backend, then runs the app in Robolectric from its launcher
# activity (src/test/java/com/mirorex/chatl/StartApp.java), printing each activity started and
# saving the last screen to target/last-screen.png. The backend stops afterwards.
set -e
cd "$(dirname "$0")/.."
scripts/backend.sh start
trap 'scripts/backend.sh stop' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
