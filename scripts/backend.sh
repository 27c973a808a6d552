#!/bin/bash
# Starts or stops the backend on this machine: PostgreSQL with PostGIS (Debian's) and Parse Server with its
# LiveQuery server (server/, from npm), on localhost:1337. Installs what is missing first.
#   scripts/backend.sh start | stop
set -e
cd "$(dirname "$0")/.."
log=target/parse-server.log

install() {
    if ! command -v aapt > /dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
            || [ ! -d /usr/lib/postgresql ] || ! ls /usr/share/postgresql/*/extension/postgis.control > /dev/null 2>&1; then
        apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res postgresql postgis
    fi
    if [ ! -d server/node_modules/parse-server ]; then
        (cd server && npm ci --no-audit --no-fund)
    fi
}

start_postgres() {
    if [ -z "$(pg_lsclusters -h)" ]; then
        pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main
    fi
    pg_ctlcluster "$(pg_lsclusters -h | awk 'NR==1{print $1}')" main start 2> /dev/null || true
    for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
    su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='chatl'\"" | grep -q 1 \
        || su postgres -c "psql -qc \"CREATE ROLE chatl LOGIN SUPERUSER PASSWORD 'chatl'\""
    su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='chatl'\"" | grep -q 1 \
        || su postgres -c "createdb -O chatl chatl"
    # Parse Server's geo queries need PostGIS.
    su postgres -c "psql -q -d chatl -c 'CREATE EXTENSION IF NOT EXISTS postgis'"
}

case "$1" in
start)
    install
    start_postgres
    mkdir -p target
    if ! curl -sf http://localhost:1337/parse/health > /dev/null; then
        (cd server && nohup node_modules/.bin/parse-server config.json > "../$log" 2>&1 &)
        for _ in $(seq 60); do
            curl -sf http://localhost:1337/parse/health > /dev/null && break
            sleep 1
        done
    fi
    curl -sf http://localhost:1337/parse/health > /dev/null || { cat "$log"; exit 1; }
    (cd server && node apply-schema.js)
    echo "Parse Server is up on http://localhost:1337/parse"
    ;;
stop)
    pkill -f "parse-server config.json" || true
    pg_ctlcluster "$(pg_lsclusters -h | awk 'NR==1{print $1}')" main stop 2> /dev/null || true
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
