#!/usr/bin/env bash
# Stops what start-servers.sh started, only by the PIDs saved in pid files under $SRV.
# Data (mailbox, database) is kept; start-servers.sh --reset wipes it.
set -uo pipefail
SRV=${SRV:-$PWD/target/servers}

pid_of() { head -1 "$1" 2>/dev/null | tr -dc 0-9; }
gone() { local st; st=$(ps -o stat= -p "$1" 2>/dev/null) || return 0; [ -z "$st" ] || [ "${st#Z}" != "$st" ]; }  # exited or zombie
# stop NAME PIDFILE [SIGNAL [SECONDS]]: signal the saved PID (and the children it had), wait, then SIGKILL leftovers
stop() {
  local name=$1 file=$2 sig=${3:-TERM} secs=${4:-20} pid kids i p
  pid=$(pid_of "$file")
  if [ -z "$pid" ] || gone "$pid"; then echo "$name: not running"; rm -f "$file"; return 0; fi
  kids=$(ps -o pid= --ppid "$pid" 2>/dev/null | tr '\n' ' ')
  kill "-$sig" "$pid" 2>/dev/null
  for ((i = 0; i < secs * 10; i++)); do gone "$pid" && break; sleep 0.1; done
  for p in $pid $kids; do gone "$p" || { echo "$name: SIGKILL $p"; kill -KILL "$p" 2>/dev/null; }; done
  for ((i = 0; i < 50; i++)); do
    local left=0; for p in $pid $kids; do gone "$p" || left=1; done; [ $left = 0 ] && break; sleep 0.1
  done
  echo "$name: stopped (pid $pid${kids:+, children $kids})"
  case $name in memcached | postfix) rm -f "$file";; esac   # files the daemon itself leaves behind
}

stop nginx      "$SRV/nginx/nginx.pid"      QUIT
stop sogod      "$SRV/sogo/sogo.pid"        TERM 3 # watchdog + workers; a worker inside an EAS Ping/Sync loop may need SIGKILL
stop memcached  "$SRV/memcached/pid"        TERM
stop postgresql "$SRV/pg/data/postmaster.pid" INT  # fast shutdown
stop postfix    "$SRV/postfix/spool/pid/master.pid" TERM
stop dovecot    "$SRV/dovecot/run/master.pid" TERM
