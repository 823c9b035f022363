#!/usr/bin/env python3
"""Stand-in for the app's backend, which cannot be had (standard library only).

Serves on 127.0.0.1:443 with TLS every endpoint the app calls under https://<host>.example/App-V2/,
computing each answer from the request and the data file (lists, paging, search, serial episodes,
items by id, view counts, home settings, programme), plus its own placeholder images, media files
(Content-Length, Range) and HLS playlists. Started by start.sh: server.py <outdir> <data.json>.
Each request is logged to <outdir>/requests.log as "METHOD https://host/path?query [POST body]".
"""
import base64, datetime, http.server, json, re, ssl, struct, sys, time, zlib
from urllib.parse import parse_qs, unquote_plus, urlsplit

OUT, DATA = sys.argv[1], json.load(open(sys.argv[2], encoding="utf-8"))
LOG = open(OUT + "/requests.log", "w", encoding="utf-8", buffering=1)
FMT = "%Y-%m-%d %H:%M:%S"
SEARCH = {"news": "3", "porsesh": "5", "video": "5"}
TABLES = {"getnews.php": "news", "getporsesh.php": "porsesh", "getvideo.php": "video",
          "get_news_notif.php": "news", "get_video_notif.php": "video"}
FIELDS = ("ID", "Model", "View", "Name", "Artist", "Link", "NamesAlbum", "Date", "Img")


def png(rgb, w=320, h=180):
    def chunk(t, d): return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    rows = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


# Plain solid-colour placeholders, one per colour, picked by the image's name.
IMAGES = [png(c) for c in ((21, 101, 192), (46, 125, 50), (198, 40, 40), (106, 27, 154), (239, 108, 0), (0, 131, 143))]
MEDIA = bytes(range(256)) * 1200  # 307200 bytes; byte i is i % 256, so a resumed download can be checked
TS = (b"\x47\x1f\xff\x10" + b"\xff" * 184) * 100  # MPEG-TS null packets: a valid, empty segment

items = []
for b in DATA["bulk"]:
    start = datetime.datetime.strptime(b["start"], FMT)
    for n in range(1, b["count"] + 1):
        items.append({k: (v.format(n=n) if isinstance(v, str) else v) for k, v in b["item"].items()}
                     | {"ID": b["first_id"] + n - 1, "Date": (start - datetime.timedelta(hours=b["step_hours"] * n)).strftime(FMT)})
items += DATA["items"]
for it in items:
    it.setdefault("Model", 0); it.setdefault("View", 0); it.setdefault("Link", ""); it.setdefault("NamesAlbum", "")
    it.setdefault("Img", "https://backend.example/App-V2/pic/item_%d.jpg" % it["ID"])
items.sort(key=lambda it: (it["Date"], it["ID"]), reverse=True)


def out(rows): return [{k: it[k] for k in FIELDS} for it in rows]


def api(name, q, form):
    table = TABLES.get(name)
    if name == "android.php":
        b64 = lambda s: base64.b64encode(s.encode()).decode()
        h = DATA["home"]
        return [{k: b64(h[k]) for k in ("low", "mid", "high", "audio", "news", "sat")} | {"version": h["version"]}]
    if name == "get_program.php":
        return program(q)
    if name == "addnews.php":
        for it in items:
            if str(it["ID"]) == form.get("idb"):
                it["View"] += 1
                return {"ID": it["ID"], "View": it["View"]}
        return {}
    if table is None:
        return None
    rows = [it for it in items if it["list"].startswith(table)]
    cat, arg = q.get("id", ""), q.get("authorz", "")
    if name.endswith("_notif.php"):
        return out(it for it in rows if str(it["ID"]) in cat.split(","))
    if table == "video" and cat == "11":
        rows = [it for it in rows if it["NamesAlbum"] == arg and it["Model"] != 8]
    elif cat == SEARCH[table]:
        rows = [it for it in rows if arg.casefold() in (it["Name"] + " " + it["Artist"]).casefold()]
    else:
        rows = [it for it in rows if it["list"] == table + cat]
    limit, page = int(q.get("limit", 0)), int(q.get("page", 0))
    if limit:
        rows = rows[page * limit:(page + 1) * limit]
    return out(rows) if rows or page == 0 else ""  # past the end: a zero-length body


def program(q):
    # The week is laid out from today (day 0) and repeats every 7 days, so any range finds it.
    now = datetime.datetime.utcnow()
    start = datetime.datetime.strptime(q.get("startdate") or now.strftime(FMT), FMT)
    end = datetime.datetime.strptime(q.get("enddate") or (now + datetime.timedelta(days=7)).strftime(FMT), FMT)
    rows, day = [], start.date()
    while day <= end.date():
        for p in DATA["program"]:
            at = datetime.datetime.combine(day, datetime.time.fromisoformat(p["time"]))
            if (day - now.date()).days % 7 == p["day"] and start <= at <= end:
                rows.append({"id": p["id"], "title": p["title"], "content": p["content"], "time": p["time"],
                             "live": p.get("live"), "date": at.strftime(FMT),
                             "pic": "https://backend.example/App-V2/pic/program_%d.jpg" % p["id"]})
        day += datetime.timedelta(days=1)
    return rows


def playlist(name):
    # Live playlists slide with the clock (4 s segments); the others are short VOD playlists.
    live = name in ("low", "mid", "high", "audio")
    seq = int(time.time() // 4) if live else 0
    segs = "".join("#EXTINF:4.0,\n%s_%d.ts\n" % (name, n) for n in range(seq, seq + 3))
    return ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:%d\n%s%s"
            % (seq, segs, "" if live else "#EXT-X-ENDLIST\n")).encode()


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def parse_request(self):
        # The app's URLs carry raw spaces (get_program.php dates, serial album names): keep them in the path.
        method, _, rest = self.raw_requestline.rstrip(b"\r\n").partition(b" ")
        target, _, version = rest.rpartition(b" ")
        if target:
            self.raw_requestline = method + b" " + target.replace(b" ", b"%20") + b" " + version + b"\r\n"
        return super().parse_request()

    def do_GET(self): self.handle_any()
    def do_POST(self): self.handle_any()
    def do_HEAD(self): self.handle_any()

    def handle_any(self):
        raw = self.path.encode("latin-1").decode("utf-8", "replace")  # raw non-ASCII bytes are UTF-8
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        LOG.write("%s https://%s%s%s\n" % (self.command, self.headers.get("Host", ""), unquote_plus(raw), " " + unquote_plus(body) if body else ""))
        url = urlsplit(raw)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        path, name = url.path, url.path.rsplit("/", 1)[-1]
        if path.endswith(".php"):
            res = api(name, q, form)
            if res is None:
                return self.send(404, b"", "application/json; charset=utf-8")
            data = b"" if res == "" else json.dumps(res, ensure_ascii=False).encode()
            return self.send(200, data, "application/json; charset=utf-8")
        if "/pic/" in path:
            n = re.search(r"\d+", name)  # numbered names (pakhsh_1, item_101) take neighbouring colours
            return self.send(200, IMAGES[(int(n[0]) if n else zlib.crc32(name.encode())) % len(IMAGES)], "image/png")
        if path.endswith(".m3u8"):
            return self.send(200, playlist(name[:-5]), "application/vnd.apple.mpegurl")
        types = {".mp4": "video/mp4", ".mp3": "audio/mpeg", ".ts": "video/mp2t"}
        ext = name[name.rfind("."):]
        if ext in types:
            return self.send(200, TS if ext == ".ts" else MEDIA, types[ext], ranged=True)
        self.send(404, b"", "text/plain")

    def send(self, status, data, ctype, ranged=False):
        size, first, last = len(data), 0, len(data) - 1
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", "")) if ranged else None
        if m and (m[1] or m[2]):
            first = int(m[1]) if m[1] else max(0, size - int(m[2]))
            last = min(int(m[2]), size - 1) if m[1] and m[2] else size - 1
            if first >= size:
                self.send_response(416); self.send_header("Content-Range", "bytes */%d" % size)
                self.send_header("Content-Length", "0"); self.end_headers(); return
            status = 206
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(last + 1 - first))
        if ranged:
            self.send_header("Accept-Ranges", "bytes")
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (first, last, size))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data[first:last + 1])


srv = http.server.ThreadingHTTPServer(("127.0.0.1", 443), Handler)
ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
ctx.load_cert_chain(OUT + "/cert.pem", OUT + "/key.pem")
srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
srv.serve_forever()
