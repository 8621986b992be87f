#!/usr/bin/env bash
# Builds into one folder take turns (pom.xml): "hold" waits for the folder's lock and leaves it with a watcher, which
# lets go when "release" is called from the same Maven run (whose process both are started by) or when that run ends.
set -euo pipefail
B=$1; mkdir -p "$B"; released="$B/.build-released.$PPID"
if [ "$2" = release ]; then touch "$released"; exit 0; fi
exec 9>"$B/.build.lock"; flock 9; rm -f "$released"
( while kill -0 "$PPID" 2>/dev/null && [ ! -e "$released" ]; do sleep 0.2; done; rm -f "$released" ) </dev/null >/dev/null 2>&1 &
