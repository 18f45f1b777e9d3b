#!/usr/bin/env python3
"""Builds the app's two prebuilt area databases from the SQL sources in src/main/sql.

Usage: python3 build/make_dbs.py <out-folder>
Writes <out>/corona_area_total.db and <out>/corona_area.db (PRAGMA user_version 1, plus the
android_metadata table with locale 'ko_KR'). Standard library only.
"""
import os
import sqlite3
import sys

SQL_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "sql")
NAMES = ("corona_area_total", "corona_area")


def build(sql_path, db_path):
    if os.path.exists(db_path):
        os.remove(db_path)
    with open(sql_path, encoding="utf-8") as f:
        script = f.read()
    con = sqlite3.connect(db_path)
    try:
        con.executescript(script)
        con.executescript("CREATE TABLE android_metadata (locale TEXT);"
                          "INSERT INTO android_metadata VALUES ('ko_KR');"
                          "PRAGMA user_version = 1;")
        con.commit()
    finally:
        con.close()


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: make_dbs.py <out-folder>")
    out = sys.argv[1]
    os.makedirs(out, exist_ok=True)
    for name in NAMES:
        build(os.path.join(SQL_DIR, name + ".sql"), os.path.join(out, name + ".db"))


if __name__ == "__main__":
    main()
