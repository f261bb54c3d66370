#!/bin/bash
# Starts the app under Robolectric against the stubs/ server: the server answers as the JVM's HTTP
# proxy, StartExample launches IntroActivity, follows it to MainActivity, prints the main screen's
# texts and saves it as target/screens/main.png.
set -eu
cd "$(dirname "$0")/.."
PORT=${STUB_PORT:-18089}
java stubs/server/StubServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
until (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.2; done
mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false -Dstub.port="$PORT"
