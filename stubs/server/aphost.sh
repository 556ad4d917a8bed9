#!/usr/bin/env bash
# Test host for the device-in-access-point-mode stand-in (ApModeDevice.java beside this file).
# The app's UdpWiFiClient sends from UDP port 50000 to the device's port 50000, so the device
# needs an address of its own: this script (run as root; needs iproute2) makes a network
# namespace joined to this machine by a veth pair with two private addresses, and starts the
# stand-in inside it. Runs and tests then set the system property soltera.apdevice.ip to
# AP_DEV_IP (see StandInSettings).
#   aphost.sh start <classes dir or class path holding com.soltera.standin.ApModeDevice> [log file]
#   aphost.sh stop
set -euo pipefail

NS=${AP_NS:-standin-ap}
HOST_IF=sap-host
DEV_IF=sap-dev
HOST_IP=${AP_HOST_IP:-10.250.0.1}
DEV_IP=${AP_DEV_IP:-10.250.0.2}
PORT=50000
STATE=/tmp/$NS

case "${1:-}" in
start)
    CP=${2:?class path of ApModeDevice}
    LOG=${3:-$STATE/settings.log}
    mkdir -p "$STATE"
    if ! ip netns list | grep -qw "$NS"; then
        ip netns add "$NS"
        ip link add "$HOST_IF" type veth peer name "$DEV_IF"
        ip link set "$DEV_IF" netns "$NS"
        ip addr add "$HOST_IP/30" dev "$HOST_IF"
        ip link set "$HOST_IF" up
        ip netns exec "$NS" ip addr add "$DEV_IP/30" dev "$DEV_IF"
        ip netns exec "$NS" ip link set "$DEV_IF" up
        ip netns exec "$NS" ip link set lo up
    fi
    if [ -f "$STATE/pid" ] && kill -0 "$(cat "$STATE/pid")" 2>/dev/null; then
        exit 0
    fi
    : > "$STATE/out"
    ip netns exec "$NS" java -cp "$CP" com.soltera.standin.ApModeDevice "$PORT" "$LOG" \
        > "$STATE/out" 2>&1 &
    echo $! > "$STATE/pid"
    for _ in $(seq 50); do
        grep -q listening "$STATE/out" && exit 0
        sleep 0.2
    done
    echo "ApModeDevice did not start:" >&2
    cat "$STATE/out" >&2
    exit 1
    ;;
stop)
    if [ -f "$STATE/pid" ]; then
        kill "$(cat "$STATE/pid")" 2>/dev/null || true
        rm -f "$STATE/pid"
    fi
    if ip netns list | grep -qw "$NS"; then
        ip netns del "$NS"
    fi
    ;;
*)
    echo "usage: $0 start <class path> [log file] | stop" >&2
    exit 2
    ;;
esac
