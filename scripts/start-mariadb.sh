#!/usr/bin/env bash
# Starts the MariaDB that the filter and its tests use: 127.0.0.1:3307, data under
# ${TMPDIR:-/tmp}/mws-mariadb, database mws with user mws (password mws), and the USER table from
# src/main/resources/db/schema.sql. Run again while the server runs, it only makes sure that the
# database, the user and the table are there.
set -euo pipefail
cd "$(dirname "$0")/.."
PATH="$PATH:/usr/sbin:/usr/bin"
PORT=3307
DIR="${TMPDIR:-/tmp}/mws-mariadb"
SOCKET="$DIR/mariadbd.sock"

client() { mariadb --no-defaults -u"$(id -un)" --socket="$SOCKET" "$@"; }

if ! client -e 'SELECT 1' >/dev/null 2>&1; then
  if [ ! -d "$DIR/data/mysql" ]; then
    mkdir -p "$DIR/data"
    mariadb-install-db --no-defaults --user="$(id -un)" --datadir="$DIR/data" >"$DIR/install.log" 2>&1
  fi
  setsid mariadbd --no-defaults --user="$(id -un)" --datadir="$DIR/data" --socket="$SOCKET" \
    --pid-file="$DIR/mariadbd.pid" --bind-address=127.0.0.1 --port="$PORT" --skip-name-resolve \
    >"$DIR/mariadbd.log" 2>&1 </dev/null &
  for _ in $(seq 60); do
    client -e 'SELECT 1' >/dev/null 2>&1 && break
    sleep 0.5
  done
  client -e 'SELECT 1' >/dev/null 2>&1 || { tail -n 20 "$DIR/mariadbd.log"; exit 1; }
fi

client <<'SQL'
CREATE DATABASE IF NOT EXISTS mws;
CREATE USER IF NOT EXISTS 'mws'@'127.0.0.1' IDENTIFIED BY 'mws';
GRANT ALL ON mws.* TO 'mws'@'127.0.0.1';
SQL
client mws <src/main/resources/db/schema.sql
echo "MariaDB is listening on 127.0.0.1:$PORT (log: $DIR/mariadbd.log)"
