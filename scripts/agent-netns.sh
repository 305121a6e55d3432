#!/bin/bash
# Sets up two network namespaces joined by a veth pair, so that a standalone agent runs beside
# the server as another machine: PREFIXsrv (address NET.1) for the server and PREFIXagent
# (NET.2) for the agent. Each gets a hosts file in which this machine's name resolves to its own
# address on the link, as the server and agent take their identity from that name. Needs root.
#   scripts/agent-netns.sh up [PREFIX [NET]]     (defaults: da4 10.212.0)
#   scripts/agent-netns.sh down [PREFIX]
# Then run a program in one with: ip netns exec PREFIXsrv java ...
set -e
prefix=${2:-da4}
net=${3:-10.212.0}
case "$1" in
up)
    ip link add ${prefix}-s type veth peer name ${prefix}-a
    number=1
    for side in srv agent; do
        ns=$prefix$side
        ip netns add $ns
        ip link set $prefix-${side:0:1} netns $ns
        ip -n $ns addr add $net.$number/24 dev $prefix-${side:0:1}
        ip -n $ns link set lo up
        ip -n $ns link set $prefix-${side:0:1} up
        mkdir -p /etc/netns/$ns
        printf '127.0.0.1 localhost\n%s %s\n' $net.$number "$(hostname)" > /etc/netns/$ns/hosts
        number=2
    done
    ;;
down)
    for side in srv agent; do
        ip netns delete $prefix$side 2>/dev/null || true
        rm -rf /etc/netns/$prefix$side
    done
    ;;
*)
    echo "usage: $0 up|down [PREFIX [NET]]" >&2
    exit 1
    ;;
esac
