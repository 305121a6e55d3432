#!/usr/bin/env bash
# Starts a Samba server for the CIFS device tests (CIFSDeviceTest): SMB1 (jcifs 1.3 speaks only
# that) on 127.0.0.1:445 only, the share "backup" for the user "tcdcshare" (password "tcdcshare1"),
# with its configuration, state and files under $SAMBA_DIR (default /tmp/tcdc-samba).
# Run again, it stops the smbd it started before and starts afresh.
set -euo pipefail
DIR=${SAMBA_DIR:-/tmp/tcdc-samba}
command -v smbd >/dev/null || DEBIAN_FRONTEND=noninteractive apt-get install -y -q samba >/dev/null
if [ -f "$DIR/run/smbd.pid" ] && kill -0 "$(cat "$DIR/run/smbd.pid")" 2>/dev/null; then
    kill "$(cat "$DIR/run/smbd.pid")"
    sleep 1
fi
rm -rf "$DIR"
mkdir -p "$DIR"/{private,lock,state,cache,run,ncalrpc,share}
id tcdcshare >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin tcdcshare
chown tcdcshare "$DIR/share"
cat > "$DIR/smb.conf" <<CONF
[global]
    server role = standalone server
    interfaces = 127.0.0.1
    bind interfaces only = yes
    smb ports = 445
    disable netbios = yes
    server min protocol = NT1
    ntlm auth = yes
    map to guest = never
    passdb backend = tdbsam:$DIR/private/passdb.tdb
    private dir = $DIR/private
    lock directory = $DIR/lock
    state directory = $DIR/state
    cache directory = $DIR/cache
    pid directory = $DIR/run
    ncalrpc dir = $DIR/ncalrpc
    log file = $DIR/smbd.log
    load printers = no
    printcap name = /dev/null
    disable spoolss = yes
[backup]
    path = $DIR/share
    read only = no
    valid users = tcdcshare
CONF
printf 'tcdcshare1\ntcdcshare1\n' | smbpasswd -c "$DIR/smb.conf" -s -a tcdcshare >/dev/null
smbd -D -s "$DIR/smb.conf"
for i in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then
        echo "samba: the share //127.0.0.1/backup is up"
        exit 0
    fi
    sleep 0.2
done
echo "samba: smbd did not start, see $DIR/smbd.log" >&2
tail -20 "$DIR/smbd.log" >&2 || true
exit 1
