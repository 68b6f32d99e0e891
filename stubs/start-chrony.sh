#!/usr/bin/env bash
# Stand-in for the NIST time servers: starts Debian's chronyd with chrony.conf beside this file, serving this machine's clock on 127.0.0.1:123 (-x: the system clock is left alone)
set -e
command -v chronyd >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y chrony; }
if [ -f /tmp/chrony-stub.pid ] && kill -0 "$(cat /tmp/chrony-stub.pid)" 2>/dev/null; then
	exit 0
fi
chronyd -x -f "$(cd "$(dirname "$0")" && pwd)/chrony.conf"
