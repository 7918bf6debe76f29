#!/usr/bin/env bash
# Starts the machine's PostgreSQL 15 cluster and creates the test role and database.
# Safe to run again. Role, password and database can be changed through PGTEST_USER,
# PGTEST_PASSWORD and PGTEST_DB.
set -euo pipefail
user=${PGTEST_USER:-tester}
password=${PGTEST_PASSWORD:-tester}
db=${PGTEST_DB:-testdb}
if ! command -v pg_ctlcluster >/dev/null || [ ! -d /usr/lib/postgresql/15 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 >/dev/null
fi
pg_lsclusters -h | grep -q '^15 *main' || pg_createcluster 15 main
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
for i in $(seq 30); do su postgres -c "psql -qAtc 'select 1'" >/dev/null 2>&1 && break; sleep 1; done
psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -qAt $*"; }
if [ "$(psql_su "-c \"select 1 from pg_roles where rolname='$user'\"")" != 1 ]; then
  psql_su "-c \"create role $user login createdb createrole password '$password'\""
fi
if [ "$(psql_su "-c \"select 1 from pg_database where datname='$db'\"")" != 1 ]; then
  psql_su "-c \"create database $db owner $user\""
fi
echo "PostgreSQL ready: role $user, database $db on 127.0.0.1:5432"
