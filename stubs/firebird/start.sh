#!/usr/bin/env bash
# Stand-in server for the shop's ERP database: installs Debian's Firebird 3 server if missing,
# starts it on 127.0.0.1:3050, and loads stubs/firebird/inventory.sql into a fresh database.
# The app reaches it through its settings:
#   firebird_url  = localhost/3050:/var/lib/firebird/3.0/data/inventory.fdb
#   firebird_user = INVENT, firebird_pass = invent
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
db=/var/lib/firebird/3.0/data/inventory.fdb

if ! [ -x /usr/sbin/fbguard ] || ! command -v isql-fb >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server
fi

if ! (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null; then
  su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever"
fi
for _ in $(seq 1 60); do
  (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null && break
  sleep 1
done

# SYSDBA's password is the one Debian wrote at install
. /etc/firebird/3.0/SYSDBA.password
rm -f "$db" /var/lib/firebird/3.0/data/users.fdb
isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD" <<SQL
CREATE DATABASE 'localhost:/var/lib/firebird/3.0/data/users.fdb';
CREATE OR ALTER USER INVENT PASSWORD 'invent' GRANT ADMIN ROLE;
COMMIT;
DROP DATABASE;
SQL
isql-fb -q -user INVENT -password invent <<SQL
CREATE DATABASE 'localhost:$db' ROLE 'RDB\$ADMIN' DEFAULT CHARACTER SET WIN1251;
SQL
isql-fb -q -bail -ch UTF8 -user INVENT -password invent -i "$here/inventory.sql" "localhost:$db"
echo "Firebird stand-in ready: localhost/3050:$db"
