#!/usr/bin/env bash
# Starts the stand-in server, then the app's launcher under Robolectric with the feed setting pointed at it,
# and prints what the screens show. Usage: bash start.sh [user password]
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8088}
log=$(mktemp)
java stubs/src/StandInServer.java "$port" stubs/data > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$log"' EXIT
for _ in $(seq 100); do grep -q listening "$log" 2>/dev/null && break; sleep 0.2; done
args=(-Dfeed="http://127.0.0.1:$port/feed.json")
[ $# -ge 2 ] && args+=(-Duser="$1" -Dpassword="$2")
mvn -B -ntp -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}"
