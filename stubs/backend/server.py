#!/usr/bin/env python3
"""Stand-in for the app's backend (the server RetrofitModel talks to). Standard library only.

Start:  python3 stubs/backend/server.py [--port 18380] [--db PATH]
  Binds 127.0.0.1. State (tokens, user settings, click counters, auth codes, uploads, billing
  requests) lives in the SQLite file PATH; without --db a fresh temp file is used on every start.

Wire format: POST /api (or any path whose last segment is the action name), body
application/x-www-form-urlencoded or multipart/form-data (file part "file"), fields = the call's
params plus action=<name>. The answer is UTF-8 JSON with at least "result": true/false.

Answers come from data/*.json, from the area table in src/main/sql/corona_area_total.sql (names and
coordinates used to resolve depth1..3 / lat,lng) and from what was sent and stored.

GET endpoints: /images/<file>.png (banner images, drawn on request) and
/debug/last_code?phone=010-1234-5678 (the last SMS code issued for that phone; SMS cannot be sent,
so the code is also logged to stderr), /debug/user_config?u_no=U (U's stored config) and
/debug/notice_click?idx=N (notice N's click count).
"""
import argparse
import datetime
import email.parser
import email.policy
import hashlib
import json
import math
import os
import re
import secrets
import sqlite3
import struct
import sys
import tempfile
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_DIR = os.path.join(HERE, "data")
AREA_SQL = os.path.join(HERE, "..", "..", "src", "main", "sql", "corona_area_total.sql")

BILLING_ACTIONS = ("pay.card", "pay.phone", "pay.culture", "auto.pay", "pay.bank.post",
                   "inapp.pay.verify", "tstore.inapp.pay.verify")
SIDO_ALIASES = {"충북": "충청북도", "충남": "충청남도", "전북": "전라북도", "전남": "전라남도",
                "경북": "경상북도", "경남": "경상남도"}

SCHEMA = """
CREATE TABLE IF NOT EXISTS gcm (u_no TEXT PRIMARY KEY, token TEXT, device_os TEXT, ver TEXT, updated TEXT);
CREATE TABLE IF NOT EXISTS user_config (u_no TEXT PRIMARY KEY, config TEXT, updated TEXT);
CREATE TABLE IF NOT EXISTS banner_click (idx INTEGER PRIMARY KEY, cnt INTEGER);
CREATE TABLE IF NOT EXISTS notice_click (idx INTEGER PRIMARY KEY, cnt INTEGER);
CREATE TABLE IF NOT EXISTS auth_code (mem_no TEXT, phone TEXT, mobile_no TEXT, code TEXT, created TEXT,
                                      PRIMARY KEY (mem_no, phone));
CREATE TABLE IF NOT EXISTS auth_done (mem_no TEXT, phone TEXT, str_key TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS passwd (mem_no TEXT PRIMARY KEY, pw_sha256 TEXT, str_key TEXT, updated TEXT);
CREATE TABLE IF NOT EXISTS billing_request (id INTEGER PRIMARY KEY, action TEXT, params TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS upload (id INTEGER PRIMARY KEY, filename TEXT, size INTEGER, data BLOB, created TEXT);
CREATE TABLE IF NOT EXISTS inflow (advertising_id TEXT PRIMARY KEY, path_inflow TEXT, updated TEXT);
"""


def load_json(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


def load_areas():
    mem = sqlite3.connect(":memory:")
    with open(AREA_SQL, encoding="utf-8") as f:
        mem.executescript(f.read())
    rows = mem.execute("SELECT area1, area2, area3, lat, lng FROM corona_area ORDER BY idx").fetchall()
    mem.close()
    return [dict(area1=a1, area2=a2, area3=a3, lat=la, lng=lo) for a1, a2, a3, la, lo in rows]


def now_text():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def clean(v):
    """A param value, or None for absent / empty / the text "null" (the app sends ""+null)."""
    if v is None:
        return None
    v = v.strip()
    return None if v in ("", "null") else v


def coord(v):
    try:
        f = float(v)
    except (TypeError, ValueError):
        return None
    return f if math.isfinite(f) and f > 0 else None


def digits(phone):
    return re.sub(r"\D", "", phone or "")


def png(width, height, rgb):
    """A plain PNG: the colour, with a lighter band across the lower third."""
    light = tuple(min(255, c + (255 - c) // 2) for c in rgb)
    dark_row = b"\x00" + bytes(rgb) * width
    light_row = b"\x00" + bytes(light) * width
    raw = b"".join(light_row if 2 * height // 3 <= y < 2 * height // 3 + height // 8 else dark_row
                   for y in range(height))

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


class Backend:
    def __init__(self, db_path):
        self.areas = load_areas()
        self.config = load_json("app_config.json")
        self.air = {(s["area1"], s["area2"]): s for s in load_json("air_quality.json")["stations"]}
        self.weather = {(s["area1"], s["area2"]): s for s in load_json("weather.json")["stations"]}
        self.forecast = load_json("forecast.json")["regions"]
        self.local = load_json("local_info.json")
        self.banners = load_json("banners.json")["banners"]
        self.notices = sorted(load_json("notices.json")["notices"],
                              key=lambda n: (n["wdate"], n["idx"]), reverse=True)
        self.members = {str(m["mem_no"]): m for m in load_json("members.json")["members"]}
        self.lock = threading.Lock()
        self.db = sqlite3.connect(db_path, check_same_thread=False)
        self.db.executescript(SCHEMA)
        self.images = {}

    def sql(self, query, args=()):
        with self.lock:
            rows = self.db.execute(query, args).fetchall()
            self.db.commit()
            return rows

    # ---- areas -------------------------------------------------------------------------------
    def nearest(self, rows, lat, lng):
        k = math.cos(math.radians(lat))
        return min(rows, key=lambda r: (r["lat"] - lat) ** 2 + ((r["lng"] - lng) * k) ** 2)

    def resolve(self, p):
        """Place for depth1..3 (names win), else the nearest area to lat/lng, else the 시도 alone."""
        d1, d2, d3 = clean(p.get("depth1")), clean(p.get("depth2")), clean(p.get("depth3"))
        lat, lng = coord(p.get("lat")), coord(p.get("lng"))
        in_sido = []
        if d1 and len(d1) >= 2:
            in_sido = [r for r in self.areas if r["area1"] == d1 or r["area1"].startswith(d1)
                       or SIDO_ALIASES.get(d1) == r["area1"]]
        in_sgg = [r for r in in_sido if r["area2"] == d2] if d2 else []
        if in_sgg:
            exact = [r for r in in_sgg if r["area3"] == d3]
            if exact:
                return exact[0]
            base = self.nearest(in_sgg, lat, lng) if lat and lng else in_sgg[0]
            return dict(base, area3=d3 or base["area3"])
        if lat and lng:
            return self.nearest(self.areas, lat, lng)
        if in_sido:
            return in_sido[0]
        return None

    def station(self, table, place):
        key = (place["area1"], place["area2"])
        if key in table:
            return table[key]
        same_sido = [s for (a1, _), s in sorted(table.items()) if a1 == place["area1"]]
        return same_sido[0] if same_sido else None

    # ---- answers built from the area data ----------------------------------------------------
    def pm_new(self, place):
        s = self.station(self.air, place)
        if s is None:
            return None
        t = datetime.datetime.now()
        return {"str_date": "%d-%d-%d" % (t.year, t.month, t.day), "hour": str(t.hour),
                "pm10Value": str(s["pm10"]), "pm25Value": str(s["pm25"]), "o3Value": str(s["o3"]),
                "no2Value": str(s["no2"]), "coValue": str(s["co"]), "so2Value": str(s["so2"])}

    def weather_total(self, p):
        place = self.resolve(p)
        if place is None:
            return {"result": False, "errmsg": "지역 정보를 찾을 수 없습니다."}
        pm = self.pm_new(place)
        w = self.station(self.weather, place)
        if pm is None or w is None:
            return {"result": False, "errmsg": "측정 자료가 없습니다."}
        out = {"result": True,
               "weather": {"T1H": str(w["T1H"]), "SKY": str(w["SKY"]), "PTY": str(w["PTY"]),
                           "village_name": place["area3"]},
               "pm_new": pm}
        fc = self.forecast.get(place["area1"])
        today = datetime.date.today()
        for i in range(3):
            day = today + datetime.timedelta(days=i)
            g10, g25 = (fc["pm10"][i], fc["pm25"][i]) if fc else (-1, -1)
            out["day%d" % (i + 1)] = {"str_date": "%d-%d-%d" % (day.year, day.month, day.day),
                                      "day_pm10": g10, "day_pm25": g25, "day_pm": max(g10, g25)}
        return out

    # ---- actions -----------------------------------------------------------------------------
    def handle(self, action, p, files, base_url):
        if action in BILLING_ACTIONS:
            self.sql("INSERT INTO billing_request (action, params, created) VALUES (?, ?, ?)",
                     (action, json.dumps({k: v for k, v in p.items() if k != "action"}, ensure_ascii=False), now_text()))
            return {"result": False, "errmsg": "이 서버에서는 결제를 처리하지 않습니다."}
        method = getattr(self, "a_" + action.replace(".", "_"), None)
        if method is None:
            return {"result": False, "errmsg": "unknown action"}
        return method(p, files, base_url)

    def a_chk_app_ver(self, p, files, base_url):
        app = self.config["apps"].get(p.get("app_name", ""))
        if app is None:
            return {"result": False, "errmsg": "등록되지 않은 앱입니다."}
        return {"result": True, "info": {"ver": app["ver"], "type": app["type"],
                                         "app_name2": app.get("app_name2") or ""}}

    def a_get_app_config(self, p, files, base_url):
        return {"result": True, "ver_chk": self.config["ver_chk"], "weather_pop": self.config["weather_pop"]}

    def a_set_gcm(self, p, files, base_url):
        u_no, token = clean(p.get("u_no")), clean(p.get("token"))
        if not u_no or not token:
            return {"result": False, "errmsg": "u_no and token required"}
        self.sql("INSERT OR REPLACE INTO gcm VALUES (?, ?, ?, ?, ?)",
                 (u_no, token, p.get("device_os"), p.get("ver"), now_text()))
        return {"result": True}

    def a_set_user_config(self, p, files, base_url):
        u_no = clean(p.get("u_no"))
        if not u_no:
            return {"result": False, "errmsg": "u_no required"}
        config = {k: v for k, v in p.items() if k not in ("action", "u_no")}
        place = self.resolve(p)
        if place is not None and not (coord(p.get("lat")) and coord(p.get("lng"))):
            config["lat"], config["lng"] = str(place["lat"]), str(place["lng"])
        self.sql("INSERT OR REPLACE INTO user_config VALUES (?, ?, ?)",
                 (u_no, json.dumps(config, ensure_ascii=False), now_text()))
        return {"result": True}

    def a_get_local_info(self, p, files, base_url):
        place = self.resolve(p)
        if place is None:
            return {"result": False, "errmsg": "지역 정보를 찾을 수 없습니다."}
        area = self.local["areas"].get(place["area1"] + " " + place["area2"], {})
        sido = self.local["sido"].get(place["area1"], {})
        out = {"result": True}
        for key in ("definite_route", "mask", "clinic", "gift_card"):
            out[key] = area.get(key)
        for key in ("news", "disaster_sms"):
            out[key] = sido.get(key)
        return out

    def a_get_banner_list(self, p, files, base_url):
        counts = dict(self.sql("SELECT idx, cnt FROM banner_click"))
        out = []
        for b in sorted(self.banners, key=lambda b: b["num"]):
            if b["yn_use"] != "Y":
                continue
            out.append({"idx": b["idx"], "num": b["num"], "title": b["title"],
                        "image_l": base_url + "/images/" + b["image_l"],
                        "image_v": base_url + "/images/" + b["image_v"],
                        "yn_use": b["yn_use"], "l_kind": b["l_kind"], "l_type": b["l_type"],
                        "click_cnt": counts.get(b["idx"], 0), "l_url": b["l_url"], "reg_date": b["reg_date"]})
        return {"result": True, "banner_list": out}

    def count_click(self, table, ids, p):
        try:
            idx = int(p.get("idx", ""))
        except ValueError:
            idx = None
        if idx not in ids:
            return {"result": False, "errmsg": "idx not found"}
        self.sql("INSERT INTO %s VALUES (?, 1) ON CONFLICT(idx) DO UPDATE SET cnt = cnt + 1" % table, (idx,))
        return {"result": True}

    def a_click_banner_main(self, p, files, base_url):
        return self.count_click("banner_click", {b["idx"] for b in self.banners}, p)

    def a_get_notice_list(self, p, files, base_url):
        try:
            page = max(1, int(p.get("page", "1")))
        except ValueError:
            page = 1
        rows = self.notices[(page - 1) * 20: page * 20]
        return {"result": True, "list": [{k: n[k] for k in ("idx", "title", "content", "wdate")} for n in rows]}

    def a_set_notice_click(self, p, files, base_url):
        return self.count_click("notice_click", {n["idx"] for n in self.notices}, p)

    def a_get_weather_total_v2(self, p, files, base_url):
        return self.weather_total(p)

    def a_get_weather_total(self, p, files, base_url):
        return self.weather_total(p)

    def a_pm_value(self, p, files, base_url):
        place = self.resolve(p)
        pm = self.pm_new(place) if place else None
        if pm is None:
            return {"result": False, "errmsg": "측정 자료가 없습니다."}
        return {"result": True, "weather": {"pm10Value": pm["pm10Value"], "pm25Value": pm["pm25Value"]}}

    def a_pm_value_v2(self, p, files, base_url):
        place = self.resolve(p)
        pm = self.pm_new(place) if place else None
        if pm is None:
            return {"result": False, "errmsg": "측정 자료가 없습니다."}
        return {"result": True, "pm_new": pm}

    def member(self, p):
        return self.members.get((p.get("mem_no") or "").strip())

    def a_protect_send_mobile_v2(self, p, files, base_url):
        m, mobile = self.member(p), (p.get("mobile_no") or "").strip()
        if m is None:
            return {"result": False, "errmsg": "회원 정보를 찾을 수 없습니다."}
        if not re.fullmatch(r"01\d-\d{3,4}-\d{4}", mobile):
            return {"result": False, "errmsg": "휴대폰 번호를 확인해주세요."}
        if digits(m["mobile_no"]) != digits(mobile):
            return {"result": False, "errmsg": "등록된 휴대폰 번호와 일치하지 않습니다."}
        code = "%06d" % secrets.randbelow(1000000)
        self.sql("INSERT OR REPLACE INTO auth_code VALUES (?, ?, ?, ?, ?)",
                 (str(m["mem_no"]), digits(mobile), mobile, code, now_text()))
        print("[sms] mem_no=%s mobile_no=%s code=%s" % (m["mem_no"], mobile, code), file=sys.stderr, flush=True)
        return {"result": True}

    def a_protect_yn_auth_v2(self, p, files, base_url):
        m = self.member(p)
        if m is None:
            return {"result": False, "errmsg": "회원 정보를 찾을 수 없습니다."}
        phone = digits(p.get("mobile_no"))
        row = self.sql("SELECT code FROM auth_code WHERE mem_no = ? AND phone = ?", (str(m["mem_no"]), phone))
        if not row:
            return {"result": False, "errmsg": "인증번호를 먼저 요청해주세요."}
        if row[0][0] != (p.get("auth_key") or "").strip():
            return {"result": False, "errmsg": "인증번호가 일치하지 않습니다."}
        self.sql("DELETE FROM auth_code WHERE mem_no = ? AND phone = ?", (str(m["mem_no"]), phone))
        self.sql("INSERT INTO auth_done VALUES (?, ?, ?, ?)", (str(m["mem_no"]), phone, p.get("str_key"), now_text()))
        return {"result": True}

    def a_protect_passwd_post(self, p, files, base_url):
        m = self.member(p)
        pw1, pw2 = p.get("pw1") or "", p.get("pw2") or ""
        if m is None:
            return {"result": False, "errmsg": "회원 정보를 찾을 수 없습니다."}
        if pw1 != pw2:
            return {"result": False, "errmsg": "비밀번호가 일치하지 않습니다."}
        if not 4 <= len(pw1) <= 16:
            return {"result": False, "errmsg": "비밀번호는 4~16자로 입력해주세요."}
        self.sql("INSERT OR REPLACE INTO passwd VALUES (?, ?, ?, ?)",
                 (str(m["mem_no"]), hashlib.sha256(pw1.encode("utf-8")).hexdigest(), p.get("str_key"), now_text()))
        return {"result": True}

    def a_protect_key_check(self, p, files, base_url):
        m = self.member(p)
        if m is None:
            return {"result": False, "errmsg": "회원 정보를 찾을 수 없습니다."}
        if (p.get("auth_key") or "").strip() != m["policy_key"]:
            return {"result": False, "errmsg": "인증키가 일치하지 않습니다."}
        return {"result": True}

    def a_upload_log(self, p, files, base_url):
        if not files:
            return {"result": False, "errmsg": "file required"}
        name, data = files.get("file") or next(iter(files.values()))
        self.sql("INSERT INTO upload (filename, size, data, created) VALUES (?, ?, ?, ?)",
                 (name, len(data), data, now_text()))
        return {"result": True}

    def a_set_path_inflow(self, p, files, base_url):
        device = clean(p.get("advertising_id"))
        if not device:
            return {"result": False, "errmsg": "advertising_id required"}
        self.sql("INSERT OR REPLACE INTO inflow VALUES (?, ?, ?)", (device, p.get("path_inflow"), now_text()))
        return {"result": True}

    # ---- GET ---------------------------------------------------------------------------------
    def image(self, name):
        for b in self.banners:
            if name in (b["image_l"], b["image_v"]):
                if name not in self.images:
                    rgb = tuple(int(b["color"][i:i + 2], 16) for i in (1, 3, 5))
                    w, h = (720, 200) if name == b["image_l"] else (720, 1080)
                    self.images[name] = png(w, h, rgb)
                return self.images[name]
        return None

    def stored(self, table, q):
        """Read-back for tests: the stored user config of u_no, or the click count of notice idx."""
        if table == "user_config":
            row = self.sql("SELECT config FROM user_config WHERE u_no = ?", (q.get("u_no", [""])[0],))
            return {"result": bool(row), "config": json.loads(row[0][0]) if row else None}
        row = self.sql("SELECT cnt FROM notice_click WHERE idx = ?", (q.get("idx", [""])[0],))
        return {"result": True, "cnt": row[0][0] if row else 0}

    def last_code(self, phone):
        row = self.sql("SELECT code, mem_no, mobile_no FROM auth_code WHERE phone = ? ORDER BY created DESC, rowid DESC",
                       (digits(phone),))
        if not row:
            return {"result": False, "errmsg": "no code"}
        return {"result": True, "code": row[0][0], "mem_no": row[0][1], "mobile_no": row[0][2]}


class Handler(BaseHTTPRequestHandler):
    backend = None

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def read_form(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        fields, files = {}, {}
        if ctype.startswith("multipart/form-data"):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition")
                data = part.get_payload(decode=True) or b""
                if part.get_filename() is not None:
                    files[name] = (part.get_filename(), data)
                else:
                    fields[name] = data.decode("utf-8")
        else:
            fields = dict(parse_qsl(body.decode("utf-8"), keep_blank_values=True))
        return fields, files

    def do_POST(self):
        fields, files = self.read_form()
        action = fields.get("action") or urlparse(self.path).path.rstrip("/").rsplit("/", 1)[-1]
        base_url = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        self.send_json(self.backend.handle(action, fields, files, base_url))

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/images/"):
            data = self.backend.image(url.path[len("/images/"):])
            if data is not None:
                return self.send(200, data, "image/png")
        elif url.path == "/debug/last_code":
            phone = parse_qs(url.query).get("phone", [""])[0]
            return self.send_json(self.backend.last_code(phone))
        elif url.path in ("/debug/user_config", "/debug/notice_click"):
            return self.send_json(self.backend.stored(url.path[len("/debug/"):], parse_qs(url.query)))
        self.send_json({"result": False, "errmsg": "not found"}, 404)


def main():
    ap = argparse.ArgumentParser(description="Stand-in backend for the app")
    ap.add_argument("--port", type=int, default=18380)
    ap.add_argument("--db", help="SQLite state file (default: a fresh temp file)")
    args = ap.parse_args()
    db_path = args.db
    if not db_path:
        fd, db_path = tempfile.mkstemp(prefix="handa-backend-", suffix=".db")
        os.close(fd)
    Handler.backend = Backend(db_path)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("backend stand-in on http://127.0.0.1:%d/api (state %s)" % (args.port, db_path), file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
